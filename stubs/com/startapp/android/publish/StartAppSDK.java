/*
 * Stand-in for the StartApp ad SDK, which no registry serves: it keeps the call that ScreenMain
 * makes and contacts no ad service.
 */
package com.startapp.android.publish;

import android.content.Context;

/**
 * init ignores all its arguments.
 */
public class StartAppSDK
{
	public static void init(Context context, String appId, boolean returnAds)
	{
	}
}
