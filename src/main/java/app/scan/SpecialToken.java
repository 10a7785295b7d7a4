/*
 * Token type with no text: it can only be made through Token(), which sets text to null.
 */
package app.scan;

final class SpecialToken extends Token {
}
