/*
 * Token type that keeps the text it is built from in Token.text.
 */
package app.scan;

final class BlockToken extends Token {
    BlockToken(String text) {
        super(text);
    }
}
