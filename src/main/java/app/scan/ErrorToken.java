/*
 * Token type that stores no text, since only the implicit constructor exists.
 */
package app.scan;

final class ErrorToken extends Token {
}
