/*
 * Token type that carries no text, since Token() sets text to null.
 */
package app.scan;

final class ArrayStartToken extends Token {
}
