/*
 * Token type with no text of its own: its inherited text stays null.
 */
package app.scan;

final class BoolToken extends Token {
}
