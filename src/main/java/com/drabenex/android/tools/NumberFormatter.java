package com.drabenex.android.tools;

import android.content.Context;
import android.os.Build;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

/**
 * Formats marks and other values for display: at most two decimals, no useless ".0" and no
 * grouping, so 15.0 gives "15" and 13.333 gives "13.33".
 */
public final class NumberFormatter
{
	private static final String PATTERN = "0.##";

	private NumberFormatter() {
	}

	/**
	 * Formats with a '.' decimal separator, so the text can be read back with Float.parseFloat.
	 */
	public static String format(float value) {
		return new DecimalFormat(PATTERN, DecimalFormatSymbols.getInstance(Locale.US)).format(value);
	}

	/**
	 * Formats with the decimal separator of the app's locale.
	 */
	public static String format(Context context, float value) {
		return new DecimalFormat(PATTERN, DecimalFormatSymbols.getInstance(getLocale(context))).format(value);
	}

	/**
	 * The locale the app's resources are shown in.
	 */
	@SuppressWarnings("deprecation")
	public static Locale getLocale(Context context) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
			return context.getResources().getConfiguration().getLocales().get(0);
		}
		return context.getResources().getConfiguration().locale;
	}
}
