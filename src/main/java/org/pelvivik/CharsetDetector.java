/*
 * Guesses a byte stream's charset incrementally: feed is called with successive chunks, and
 * pickBestCharset is called once input ends. The first chunk is checked for a byte order mark.
 * After that, a small state machine moves from pure ASCII either to an escape-sequence state or to
 * a high-byte state. It hands each chunk to an escape prober or to three group and single-charset
 * probers. Once a mark is found or any prober reports FOUND_IT, finished is set and later feed
 * calls return at once.
 */
package org.pelvivik;

import org.mozilla.universalchardet.prober.CharsetProber;
import org.mozilla.universalchardet.prober.EscCharsetProber;
import org.mozilla.universalchardet.prober.MBCSGroupProber;
import org.mozilla.universalchardet.prober.SBCSGroupProber;
import org.mozilla.universalchardet.prober.Latin1Prober;

/**
 * Detects the character set of a byte stream from its byte order mark,
 * from escape sequences or with multi-byte probers.
 */
public final class CharsetDetector {
    public boolean finished;
    /**
     * Stays null until a mark or a prober yields a name; pickBestCharset can fill it without
     * setting finished.
     */
    public String charset;
    private int state;
    private boolean atStart;
    /**
     * Set by any non-empty feed regardless of byte values; pickBestCharset does nothing while it
     * is false.
     */
    private boolean hasHighBytes;

    private CharsetInfo previousState = null;
    /**
     * Holds the last byte below 0x80 or equal to 160, and is kept across feed calls so a '~'
     * ending one chunk pairs with a '{' starting the next.
     */
    private byte lastByte;

    private CharsetProber escapeProber = null;
    /**
     * The slots are filled lazily on the first high byte: the multi-byte group prober, then the
     * single-byte group prober, then the Latin-1 prober.
     */
    private CharsetProber[] multiByteProbers = new CharsetProber[3];

    /**
     * Creates a new CharsetDetector object.
     */
    public CharsetDetector() {
    	for (int i = 0; i < multiByteProbers.length; i++) {
    		multiByteProbers[i] = null;
    	}
        reset();
    }

    /**
     * Only the constructor calls it; probers created earlier are reset rather than discarded.
     */
    private void reset() {
        finished = false;
        atStart = true;
        charset = null;
        hasHighBytes = false;
        state = DetectState.PURE_ASCII;
        lastByte = 0;

        if (escapeProber != null) {
        	escapeProber.reset();
        }

        for (int i = 0; i < multiByteProbers.length; i++) {
        	if (multiByteProbers[i] != null) {
        		multiByteProbers[i].reset();
        	}
        }
    }

    /**
     * Ends the detection: marks it finished if a charset is already known,
     * otherwise picks the most confident multi-byte prober's charset.
     */
    public final void pickBestCharset() {
        float bestConf = 0.0F;

        if (hasHighBytes) {
            if (charset != null){
            	finished = true;
            }
            
            else if (state == DetectState.HIGH_BYTE) {
                // The strict > keeps the earlier prober on ties, and a prober at 0 confidence is
                // never chosen. Example: confidences of 0.1, 0.5 and 0.5 pick index 1, whose name
                // is used because 0.5 exceeds 0.20. This branch sets charset but not finished.
                int i = 0;
                int candidate = 0;
                for (i = 0; i < multiByteProbers.length; i++) {
                	
                	float proberConf = multiByteProbers[i].getConfidence();
                    if (proberConf > bestConf) {
                        bestConf = proberConf;
                        candidate = i;
                    }
                }

                if (bestConf > 0.20f) {
                	charset = multiByteProbers[candidate].getCharSetName();
                }
            } else if (state == DetectState.ESC_ASCII) {
            	// nothing to pick for escape-based input
            }
        }
    }

    /**
     * Feed the detector some data from the stream.
     * 
     * @param buf
     *            the data
     * @param len
     *            the number of bytes to use
     */
    public final void feed(byte[] buf, int len) {
        if (finished) {
            return;
        }

        if (len > 0) {
            hasHighBytes = true;
        }

        // The mark is looked for only in the first chunk, and only if that chunk holds at least
        // four bytes; a shorter first chunk clears atStart and skips the check for good.
        if (atStart) {
            atStart = false;

            if (len > 3) {
                int b1 = buf[0] & 0xFF;
                int b2 = buf[1] & 0xFF;
                int b3 = buf[2] & 0xFF;
                int b4 = buf[3] & 0xFF;
                switch (b1) {
                case 239:
                    if (b2 == 187 && b3 == 191) {
                        charset = ByteOrderMarks.BOM_EF_BB_BF;
                    }
                    break;
                case 254:
                    if (b2 == 255 && b3 == 0 && b4 == 0) {
                        charset = ByteOrderMarks.BOM_FE_FF_00_00;
                    } else if (b2 == 255) {
                        charset = ByteOrderMarks.BOM_FE_FF;
                    }
                    break;
                case 0:
                    if (b2 == 0 && b3 == 254 && b4 == 255) {
                        charset = ByteOrderMarks.BOM_00_00_FE_FF;
                    } else if (b2 == 0 && b3 == 255 && b4 == 254) {
                        charset = ByteOrderMarks.BOM_00_00_FF_FE;
                    }
                    break;
                case 255:
                    if (b2 == 254 && b3 == 0 && b4 == 0) {
                        charset = ByteOrderMarks.BOM_FF_FE_00_00;
                    } else if (b2 == 254) {
                        charset = ByteOrderMarks.BOM_FF_FE;
                    }
                    break;
                default:
                    break;
                }

                // A recognized mark settles the charset before any prober sees data.
                if (charset != null) {
                    finished = true;
                    return;
                }
            }
        }

        for (int i = 0; i < len; i++) {
            int c = buf[i] & 0xFF;
            // Byte 160 is handled like an ASCII byte even though its high bit is set.
            if ((c & 0x80) != 0 && c != 160) {
                // we got a high bit set byte, so it must NOT be pure 7-bit
                // ascii; switch to the multi-byte probers
                if (state != DetectState.HIGH_BYTE) {
                    // Switching to HIGH_BYTE is one-way until reset and drops any escape prober,
                    // so escape detection stops once a high byte appears.
                    state = DetectState.HIGH_BYTE;
                    if (escapeProber != null) {
                        escapeProber = null;
                    }

                    if (multiByteProbers[0] == null) {
                        multiByteProbers[0] = new MBCSGroupProber();
                    }

                    if (multiByteProbers[1] == null) {
                        multiByteProbers[1] = new SBCSGroupProber();
                    }
                    
                    if (multiByteProbers[2] == null) {
                        multiByteProbers[2] = new Latin1Prober();
                    }
                }
            } else {
                if (state == DetectState.PURE_ASCII) {
                    // no high bit set byte yet, so it could be pure ascii
                    // unless we change our mind later
                    if (c == 27 || c == 123 && lastByte == 126) {
                        // ESC, or '{' after '~', marks an escape-based
                        // encoding
                        state = DetectState.ESC_ASCII;
                    }
                }

                lastByte = buf[i];
            }
        }

        // The whole chunk, not only the bytes after a state change, goes to the active prober or
        // probers.
        if (state == DetectState.ESC_ASCII) {
            if (escapeProber == null) {
                escapeProber = new EscCharsetProber();
            }

            if (escapeProber.handleData(buf, 0, len) == CharsetProber.ProbingState.FOUND_IT) {
                finished = true;
                charset = escapeProber.getCharSetName();
            }
        } else if (state == DetectState.HIGH_BYTE) {
            // Probers are tried in slot order and the first FOUND_IT wins; the remaining probers
            // skip this chunk.
            for (int i = 0; i < multiByteProbers.length; i++) {
                if (multiByteProbers[i].handleData(buf, 0, len) == CharsetProber.ProbingState.FOUND_IT) {
                    finished = true;
                    charset = multiByteProbers[i].getCharSetName();
                    return;
                }
            }
        }
    }
    
    /**
     * The states of the detector.
     */
    public static final class DetectState {
        /**
         * These numeric states are the values taken by the detector's int state field.
         */
        public static final int PURE_ASCII = 1;
        public static final int ESC_ASCII = 2;
        public static final int HIGH_BYTE = 3;

        private static final int[] allStates = { PURE_ASCII, ESC_ASCII, HIGH_BYTE };
    }
}
