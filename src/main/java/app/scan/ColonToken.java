/*
 * Token type with no stored text: the implicit constructor chains to Token(null).
 */
package app.scan;

final class ColonToken extends Token {
}
