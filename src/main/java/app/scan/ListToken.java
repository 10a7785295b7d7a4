/*
 * Token type that stores its text and the Scope it was read in.
 */
package app.scan;

final class ListToken extends Token {
    final Scope scope;

    ListToken(String text, Scope scope) {
        super(text);
        this.scope = scope;
    }
}
