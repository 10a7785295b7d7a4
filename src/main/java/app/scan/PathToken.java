/*
 * Token type that passes the text it is built from to Token.
 */
package app.scan;

final class PathToken extends Token {
    PathToken(String text) {
        super(text);
    }
}
