/*
 * Token type that keeps its text and also holds the Scope it was read in.
 */
package app.scan;

final class NameToken extends Token {
    final Scope scope;

    NameToken(String text, Scope scope) {
        super(text);
        this.scope = scope;
    }
}
