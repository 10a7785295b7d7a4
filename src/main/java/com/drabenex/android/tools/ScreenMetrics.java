package com.drabenex.android.tools;

import android.content.Context;

/**
 * Screen sizes in pixels.
 */
public final class ScreenMetrics
{
	private ScreenMetrics() {
	}

	/**
	 * The width of the screen in pixels, in its current orientation.
	 */
	public static int getScreenWidth(Context context) {
		return context.getResources().getDisplayMetrics().widthPixels;
	}
}
