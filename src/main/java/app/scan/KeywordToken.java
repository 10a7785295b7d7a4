/*
 * Token type that keeps its text, the only value it stores.
 */
package app.scan;

final class KeywordToken extends Token {
    KeywordToken(String text) {
        super(text);
    }
}
