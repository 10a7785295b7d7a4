/*
 * Token type with no stored text: its text field stays null.
 */
package app.scan;

final class WhitespaceToken extends Token {
}
