package app.scan;

/**
 * Thrown when the input cannot be split into tokens.
 */
final class LexException extends Exception {
}
