/*
 * Token type with no stored text: Token() sets text to null.
 */
package app.scan;

final class ObjectStartToken extends Token {
}
