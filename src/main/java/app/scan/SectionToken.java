/*
 * Token type that keeps the text it is given in Token.text.
 */
package app.scan;

final class SectionToken extends Token {
    SectionToken(String text) {
        super(text);
    }
}
