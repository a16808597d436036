/*
 * TextView that scrolls its single line of text as a marquee without needing real focus.
 */
package com.xm.widgets;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.ViewDebug;
import android.widget.TextView;

public class XMAutoMarqueeTextView extends TextView
{
	public XMAutoMarqueeTextView(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
		initView();
	}

	public XMAutoMarqueeTextView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		initView();
	}

	public XMAutoMarqueeTextView(Context context)
	{
		super(context);
		initView();
	}

	private void initView()
	{
		// A marquee needs a single line and a focused view, and a repeat limit of -1 makes it
		// scroll forever.
		setEllipsize(TextUtils.TruncateAt.MARQUEE);
		setSingleLine();
		setFocusable(true);
		setFocusableInTouchMode(true);
		setMarqueeRepeatLimit(-1);
	}

	// Always report focus so the marquee keeps scrolling
	@Override
	@ViewDebug.ExportedProperty(category = "focus")
	public boolean isFocused()
	{
		return true;
	}
}
