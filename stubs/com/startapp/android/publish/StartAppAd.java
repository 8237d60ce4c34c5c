/*
 * Stand-in for the StartApp ad SDK, which no registry serves: an interstitial ad that never
 * loads or shows; ScreenMain forwards its lifecycle to it.
 */
package com.startapp.android.publish;

import android.content.Context;

/**
 * The constructor and lifecycle calls do nothing here.
 */
public class StartAppAd
{
	public StartAppAd(Context context)
	{
	}

	public void onResume()
	{
	}

	public void onPause()
	{
	}
}
