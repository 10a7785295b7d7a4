/*
 * Token type that keeps the text it is built from in Token.text.
 */
package app.scan;

final class NumberToken extends Token {
    NumberToken(String text) {
        super(text);
    }
}
