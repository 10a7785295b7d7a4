/*
 * Token type that keeps the text it is given in Token.text.
 */
package app.scan;

final class EscapeToken extends Token {
    EscapeToken(String text) {
        super(text);
    }
}
