/*
 * Token type that stores the text it is read from in Token.text.
 */
package app.scan;

final class IdentToken extends Token {
    IdentToken(String text) {
        super(text);
    }
}
