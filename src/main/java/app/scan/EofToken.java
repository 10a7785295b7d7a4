/*
 * Token type with no text: its inherited text field is always null.
 */
package app.scan;

final class EofToken extends Token {
}
