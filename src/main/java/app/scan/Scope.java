package app.scan;

/**
 * The scope a lexer reads in; name, class and list tokens keep the scope they were read in.
 */
final class Scope {
}
