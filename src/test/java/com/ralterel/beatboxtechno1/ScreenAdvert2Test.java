/*
 * Checks the advert screen under Robolectric: its title, an eight-row app list with alternating
 * row backgrounds, the store link that a row click starts, the web link used when only a browser
 * can take it, and the back button finishing the activity.
 */
package com.ralterel.beatboxtechno1;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ScreenAdvert2Test
{
	@Test
	public void listsEightAppsOpensTheirLinksAndGoesBack()
	{
		ScreenAdvert2 activity = Robolectric.buildActivity(ScreenAdvert2.class).setup().get();
		assertEquals(activity.getString(R.string.txtDlgApp), ((TextView)activity.findViewById(R.id.txtMain)).getText().toString());
		ListView list = activity.findViewById(R.id.lvNew);
		assertEquals(8, list.getAdapter().getCount());
		assertEquals(activity.getString(R.string.txtAdvSocionic),
				((TextView)list.getAdapter().getView(0, null, list).findViewById(R.id.txtName)).getText().toString());
		// Rows alternate between two selector backgrounds, starting with lineselector1.
		assertEquals(R.drawable.lineselector1, ScreenMainTest.resId(list.getAdapter().getView(0, null, list)));
		assertEquals(R.drawable.lineselector2, ScreenMainTest.resId(list.getAdapter().getView(1, null, list)));

		// With activity checks off, the shadow records a started intent even when nothing resolves
		// it, so row 4's market link can be read back.
		list.performItemClick(list.getAdapter().getView(4, null, list), 4, 4);
		Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		assertEquals("market://details?id=com.sampledevstudio.currency.widget", intent.getDataString());

		// With checks on, an unresolvable market link fails to start, so row 6 must fall back to
		// the web link that browserFor registers.
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		ScreenMainTest.browserFor("https://play.google.com/store/apps/details?id=com.examplestudio.hexlive");
		list.performItemClick(list.getAdapter().getView(6, null, list), 6, 6);
		intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals("https://play.google.com/store/apps/details?id=com.examplestudio.hexlive", intent.getDataString());

		activity.findViewById(R.id.imgBack).performClick();
		assertTrue(activity.isFinishing());
	}
}
