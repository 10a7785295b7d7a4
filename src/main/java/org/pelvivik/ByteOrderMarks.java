package org.pelvivik;

import org.mozilla.universalchardet.Constants;

/**
 * The charset that each byte order mark at the start of a stream stands for, named by its bytes
 * in the order they appear.
 */
public final class ByteOrderMarks {
    public static final String BOM_EF_BB_BF = Constants.CHARSET_UTF_8;
    public static final String BOM_FE_FF_00_00 = Constants.CHARSET_X_ISO_10646_UCS_4_3412;
    public static final String BOM_FE_FF = Constants.CHARSET_UTF_16BE;
    public static final String BOM_00_00_FE_FF = Constants.CHARSET_UTF_32BE;
    public static final String BOM_00_00_FF_FE = Constants.CHARSET_X_ISO_10646_UCS_4_2143;
    public static final String BOM_FF_FE_00_00 = Constants.CHARSET_UTF_32LE;
    public static final String BOM_FF_FE = Constants.CHARSET_UTF_16LE;

    private ByteOrderMarks() {
    }
}
