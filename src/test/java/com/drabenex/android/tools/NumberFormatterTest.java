/*
 * Runs under a French locale. It checks that NumberFormatter.format with a context uses the
 * decimal comma, keeps at most two decimals and adds no grouping separator. It also checks that
 * the one-argument form writes a dot.
 */
package com.drabenex.android.tools;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
public class NumberFormatterTest {

	@Test
	@Config(qualifiers = "fr-rFR")
	public void valuesShowAtMostTwoDecimalsInTheAppsLocale() {
		Context context = RuntimeEnvironment.getApplication();
		assertEquals("12,5", NumberFormatter.format(context, 12.5f));
		// 13.333 becomes 13,33, with two decimals.
		assertEquals("13,33", NumberFormatter.format(context, 13.333f));
		// A whole value shows no decimals and no thousands separator.
		assertEquals("1500", NumberFormatter.format(context, 1500f));
		// The entry dialog's text is read back with Float.parseFloat, whatever the locale.
		assertEquals("12.5", NumberFormatter.format(12.5f));
	}
}
