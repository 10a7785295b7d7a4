package app.scan;

/**
 * A token read by {@link StreamLexer}, with the text it was read from (null for tokens that
 * keep none).
 */
abstract class Token {
    final String text;

    Token() {
        this(null);
    }

    Token(String text) {
        this.text = text;
    }
}
