package app.scan;

import app.Options;
import java.io.IOException;
import java.io.Reader;

final class StreamLexer {
    private static final char[] charClasses;

    private static final int[] tokenTypes;

    private static final int[] stateOffsets;

    private static final int[] transitions;

    private static final String[] messages;

    private static final int[] acceptFlags;

    int offset;
    Scope scope;
    Options options;
    private int state;
    private int mode = 0;
    private char[] buffer = new char[16384];
    private int bufferLimit;
    private int markPos;
    private int cursor;
    private int tokenStart;
    private int tokenEnd;
    private boolean atStart = true;
    private int line;

    private boolean expectingEmpty;

    private Reader reader;

    private boolean atEof;

    // the tables are stored run-length encoded as (count, value) pairs
    static {
        int position = 0;
        char[] c = new char[65536];
        int offset = 0;
        String packed0 = "";
        int i1 = 0;
        int i2 = 0;
        while (i1 < 100) {
            i2 = packed0.charAt(i1++);
            char value = packed0.charAt(i1++);
            do c[offset++] = value; while (--i2 > 0);
        }
        charClasses = c;
        int[] t = new int[94];
        position = 0;
        String packed1 = "";
        i1 = 0;
        i2 = packed1.length();
        while (i1 < i2) {
            int count = packed1.charAt(i1++);
            char value = packed1.charAt(i1++);
            do t[position++] = value; while (--count > 0);
        }
        tokenTypes = t;
        int[] trans = new int[94];
        position = 0;
        String packed2 = "";
        i1 = 0;
        i2 = packed2.length();
        while (i1 < i2) {
            char highBits = packed2.charAt(i1++);
            char lowBits = packed2.charAt(i1++);
            trans[position++] = (highBits << 16) | lowBits;
        }
        stateOffsets = trans;
        int[] next = new int[2627];
        position = 0;
        String string2 = "";
        i1 = 0;
        i2 = string2.length();
        while (i1 < i2) {
            int count = string2.charAt(i1++);
            int value = string2.charAt(i1++) - 1;
            do next[position++] = value; while (--count > 0);
        }
        transitions = next;
        messages = new String[]{"", "",
                ""};
        int[] status = new int[94];
        position = 0;
        String string3 = "";
        i1 = 0;
        i2 = string3.length();
        while (i1 < i2) {
            int count = string3.charAt(i1++);
            char value = string3.charAt(i1++);
            do status[position++] = value; while (--count > 0);
        }
        acceptFlags = status;
    }

    StreamLexer(Reader reader) {
        this.reader = reader;
    }

    private boolean fillBuffer() throws IOException {
        if (tokenStart > 0) {
            System.arraycopy(buffer, tokenStart, buffer, 0, bufferLimit - tokenStart);
            bufferLimit -= tokenStart;
            cursor -= tokenStart;
            tokenEnd -= tokenStart;
            markPos -= tokenStart;
            tokenStart = 0;
        }
        if (cursor >= buffer.length) {
            char[] next = new char[cursor * 2];
            System.arraycopy(buffer, 0, next, 0, buffer.length);
            buffer = next;

        }
        int count = reader.read(buffer, bufferLimit, buffer.length - bufferLimit);
        if (count < 0) {
            return true;
        } else {
            bufferLimit += count;
            return false;
        }
    }
    
    private String tokenText() {
        return new String(buffer, tokenStart, tokenEnd - tokenStart);
    }

    public final Token nextToken() throws LexException, IOException {
        int limit = bufferLimit;
        char[] current = buffer;
        char[] c = charClasses;
        int[] next = transitions;
        int[] offsets = stateOffsets;
        int[] status = acceptFlags;
        do {
            offset += tokenEnd - tokenStart;
            boolean newline = false;
            for (int i = tokenStart; i < tokenEnd; i++) {
                switch (current[i]) {
                    case '\n':
                        if (!newline) line++;
                        newline = false;
                        break;
                    case '\u000B':
                    case '\u000C':
                    case '\u0085':
                    case '\u2028':
                    case '\u2029':
                        line++;
                        newline = false;
                        break;
                    case '\r':
                        line++;
                        newline = true;
                        break;
                    default:
                        newline = false;
                        break;
                }
            }
            // a "\r\n" pair split across tokens counts as one line break
            if (newline) {
                if (tokenEnd < limit) {
                    if (current[tokenEnd] == '\n') {
                        line--;
                    }
                } else if (!atEof) {
                    boolean eof = fillBuffer();
                    limit = bufferLimit;
                    current = buffer;
                    if (!eof && current[tokenEnd] == '\n') {
                        line--;
                    }
                }
            }
            tokenStart = tokenEnd;
            cursor = tokenEnd;

            int mk = -1;
            int pos = cursor;
            int marked = pos;
            int ch = 0;

            state = mode;

            while (true) {
                if (pos >= limit) {
                    if (atEof) {
                        ch = -1;
                        break;
                    }
                    cursor = pos;
                    tokenEnd = marked;
                    boolean eof = fillBuffer();
                    pos = cursor;
                    marked = tokenEnd;
                    current = buffer;
                    limit = bufferLimit;
                    if (eof) {
                        ch = -1;
                        break;
                    }
                }
                ch = current[pos++];
                int i = next[offsets[state] + c[ch]];
                if (i == -1) break;
                state = i;
                int status0 = status[state];
                if ((status0 & 1) == 1) {
                    mk = state;
                    marked = pos;
                    if ((status0 & 8) == 8) break;
                }
            }

            tokenEnd = marked;

            int n = mk >= 0 ? tokenTypes[mk] : -1;
            switch (n) {
                case 1: {
                    expectingEmpty = false;
                    return new TextToken(tokenText());
                }
                case 2: {
                    return new StringToken(tokenText(), options);
                }
                case 3: {
                    return new NumberToken(tokenText());
                }
                case 4: {
                    return new BoolToken();
                }
                case 5: {
                    return new NullToken();
                }
                case 6: {
                    return new ArrayStartToken();
                }
                case 7: {
                    return new ArrayEndToken();
                }
                
                case 8: {
                    expectingEmpty = true;
                    mode = 1;
                    break;
                }
                // matched input that produces no token
                case 9:
                case 31:
                case 32:
                case 33:
                case 34:
                case 35:
                case 36:
                case 37:
                case 38:
                case 39:
                case 40:
                case 41:
                case 42:
                case 43:
                case 44:
                case 45:
                case 46:
                case 47:
                case 48:
                case 49:
                case 50:
                case 51:
                case 52:
                case 53:
                case 54:
                case 55:
                case 56:
                case 57:
                case 58:
                case 59:
                case 60: {
                    break;
                }
                case 10: {
                    return new ObjectStartToken();
                }
                case 11: {
                    return new ObjectEndToken();
                }
                case 12: {
                    return new CommaToken();
                }
                case 13: {
                    return new ColonToken();
                }
                case 14: {
                    return new WhitespaceToken();
                }
                case 15: {
                    return new CommentToken();
                }
                
                case 16: {
                    return new EofToken();
                }

                case 17: {
                    mode = 0;
                    if (expectingEmpty) {
                        return new TextToken("");
                    }
                    break;
                }
                case 18: {
                    return new IdentToken(tokenText());
                }
                case 19: {
                    return new KeywordToken(tokenText());
                }
                case 20: {
                    return new ErrorToken();
                }
                case 21: {
                    return new ValueToken();
                }
                case 22: {
                    return new SpecialToken();
                }
                case 23: {
                    return new EscapeToken(tokenText());
                }
                case 24: {
                    return new PathToken(tokenText());
                }
                case 25: {
                    return new ListToken(tokenText(), scope);
                }
                case 26: {
                    return new GroupToken(tokenText());
                }
                case 27: {
                    return new BlockToken(tokenText());
                }
                case 28: {
                    return new SectionToken(tokenText());
                }
                case 29: {
                    return new NameToken(tokenText(), scope);
                }
                case 30: {
                    return new ClassToken(tokenText(), scope);
                }
                default:
                    if (ch == -1 && tokenStart == cursor) {
                        atEof = true;
                        return null;
                    } else {
                        try {
                            throw new Error(messages[1]);
                        } catch (ArrayIndexOutOfBoundsException _ae) {
                            throw new Error(messages[0]);
                        }
                    }
            }
        } while (true);
    }
}
