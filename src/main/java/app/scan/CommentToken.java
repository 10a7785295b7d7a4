/*
 * Token type without text: built through Token(), which leaves text null.
 */
package app.scan;

final class CommentToken extends Token {
}
