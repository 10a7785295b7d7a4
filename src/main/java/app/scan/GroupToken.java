/*
 * Token type that passes its text to Token to be stored there.
 */
package app.scan;

final class GroupToken extends Token {
    GroupToken(String text) {
        super(text);
    }
}
