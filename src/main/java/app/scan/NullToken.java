/*
 * Token type with no text: its only constructor is the implicit one, which calls Token().
 */
package app.scan;

final class NullToken extends Token {
}
