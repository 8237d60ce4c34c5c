/*
 * Stand-in for the StartApp ad SDK, which no registry serves: an empty banner view that a layout
 * inflates and that hides and shows like the real one, with no ad in it.
 */
package com.startapp.android.publish.banner;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * Only visibility changes; nothing is drawn.
 */
public class Banner extends View
{
	public Banner(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	public void hideBanner()
	{
		setVisibility(View.GONE);
	}

	public void showBanner()
	{
		setVisibility(View.VISIBLE);
	}
}
