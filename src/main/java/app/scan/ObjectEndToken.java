/*
 * Token type that carries no text: text stays null.
 */
package app.scan;

final class ObjectEndToken extends Token {
}
