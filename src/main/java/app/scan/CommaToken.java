/*
 * Token type that carries no text, so its text field is null.
 */
package app.scan;

final class CommaToken extends Token {
}
