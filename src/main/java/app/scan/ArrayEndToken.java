/*
 * Token type with no text of its own: the implicit constructor leaves text null.
 */
package app.scan;

final class ArrayEndToken extends Token {
}
