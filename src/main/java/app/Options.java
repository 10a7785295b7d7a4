package app;

/**
 * Options of a scan; the lexer passes them on to the string tokens it makes.
 */
public final class Options {
}
