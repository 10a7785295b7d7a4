/*
 * Token type that carries no text, so its inherited text is null.
 */
package app.scan;

final class ValueToken extends Token {
}
