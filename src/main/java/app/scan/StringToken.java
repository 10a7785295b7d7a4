/*
 * Token type that keeps its text and the Options passed in when it is made.
 */
package app.scan;

import app.Options;

final class StringToken extends Token {
    final Options options;

    StringToken(String text, Options options) {
        super(text);
        this.options = options;
    }
}
