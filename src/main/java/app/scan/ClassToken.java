/*
 * Token type that keeps its text and the Scope it was read in.
 */
package app.scan;

final class ClassToken extends Token {
    final Scope scope;

    ClassToken(String text, Scope scope) {
        super(text);
        this.scope = scope;
    }
}
