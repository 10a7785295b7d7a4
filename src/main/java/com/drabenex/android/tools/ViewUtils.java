package com.drabenex.android.tools;

import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;

/**
 * View helpers: a background setter that works on every API level, measuring of views before the
 * first layout pass, and the style shared by the scroll views of the student table.
 */
public final class ViewUtils
{
	private ViewUtils() {
	}

	/**
	 * Sets the drawable (null clears it) as the view's background; setBackground exists only from
	 * API 16, older devices need the deprecated call.
	 */
	@SuppressWarnings("deprecation")
	public static void setBackground(View view, Drawable background) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
			view.setBackground(background);
		} else {
			view.setBackgroundDrawable(background);
		}
	}

	/**
	 * Measures the view as it would be laid out: a fixed layout width is kept, so that text that
	 * wraps in that width gives its full height; the height itself is unconstrained.
	 */
	public static int measureHeight(View view) {
		ViewGroup.LayoutParams params = view.getLayoutParams();
		int widthSpec = (params != null && params.width > 0)
				? View.MeasureSpec.makeMeasureSpec(params.width, View.MeasureSpec.EXACTLY)
				: View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
		view.measure(widthSpec, View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
		return view.getMeasuredHeight();
	}

	/**
	 * Measures the width the view wants when nothing constrains it.
	 */
	public static int measureWidth(View view) {
		view.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
				View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
		return view.getMeasuredWidth();
	}

	/**
	 * The style of the two vertically synchronised scroll views of the student table: they fill
	 * their viewport and have no over-scroll, which the other part could not follow.
	 */
	public static void styleScrollView(ScrollView scrollView) {
		scrollView.setFillViewport(true);
		scrollView.setOverScrollMode(View.OVER_SCROLL_NEVER);
		scrollView.setVerticalFadingEdgeEnabled(false);
		scrollView.setScrollbarFadingEnabled(true);
	}
}
