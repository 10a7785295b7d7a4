/*
 * Token type that keeps the text it was read from in Token.text.
 */
package app.scan;

final class TextToken extends Token {
    TextToken(String text) {
        super(text);
    }
}
