package com.sina.shiye.ui.views;

import android.content.Context;
import android.text.Layout;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * A multi-line TextView whose end ellipsis always shows: when the laid-out text runs past
 * maxLines, it is cut after the last visible line and ends in "…".
 */
public class TextViewEllipseEndFixed extends TextView {

	private static final String ELLIPSIS = "…";

	public TextViewEllipseEndFixed(Context context) {
		super(context);
	}

	public TextViewEllipseEndFixed(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		Layout layout = getLayout();
		int maxLines = getMaxLines();
		if (layout == null || getEllipsize() != TextUtils.TruncateAt.END || maxLines < 1
				|| layout.getLineCount() <= maxLines) {
			return;
		}
		CharSequence text = getText();
		int end = layout.getLineEnd(maxLines - 1);
		// One character gives way to the ellipsis, so the last line keeps its width.
		setText(TextUtils.concat(text.subSequence(0, Math.max(0, end - 1)), ELLIPSIS));
	}
}
