/*
 * Exercises the main pad screen under Robolectric against the real BeatApplication, whose shared
 * state the tests read directly: m_Plays holds one pick per group, alongside m_Generator,
 * m_Recorder, m_Playing and the SoundPool read from m_Pool by reflection. Each test gets a fresh
 * ScreenMain from setUp, then drives it with clicks, menu rows and key events and checks the pad's
 * views. Playback, generation, recording and connectivity polling run off the test thread, so
 * checks that depend on them go through waitFor. resId and browserFor are also used by
 * ScreenAdvert2Test.
 */
package com.ralterel.beatboxtechno1;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.media.SoundPool;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Arrays;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSoundPool;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** The app's jobs, from the launcher activity with BeatApplication as the manifest starts them. */
@RunWith(RobolectricTestRunner.class)
public class ScreenMainTest
{
	/**
	 * Kept so tests can drive later lifecycle steps such as pause, stop and restart.
	 */
	private ActivityController<ScreenMain> controller;
	private ScreenMain activity;
	private BeatApplication app;

	@Before
	public void setUp()
	{
		// The cast holds only while the manifest names BeatApplication as the application class.
		app = (BeatApplication)RuntimeEnvironment.getApplication();
		controller = Robolectric.buildActivity(ScreenMain.class).setup();
		activity = controller.get();
	}

	/**
	 * Polls the condition on the test thread, idling the main looper between tries so that posted
	 * UI work runs, and sleeping 20 ms so background threads can progress; the test fails after
	 * ten seconds.
	 */
	static void waitFor(String what, BooleanSupplier condition)
	{
		long end = System.currentTimeMillis() + 10000;
		while (!condition.getAsBoolean())
		{
			assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
			shadowOf(Looper.getMainLooper()).idle();
			try
			{
				Thread.sleep(20);
			} catch (InterruptedException e)
			{
				throw new AssertionError(e);
			}
		}
	}

	static int resId(View view)
	{
		return shadowOf(view.getBackground()).getCreatedFromResId();
	}

	static int imageId(ImageView view)
	{
		return shadowOf(view.getDrawable()).getCreatedFromResId();
	}

	/**
	 * The app's private pool is reached by reflection so its shadow can report which sample
	 * resources were played.
	 */
	private ShadowSoundPool pool()
	{
		return shadowOf((SoundPool)ReflectionHelpers.getField(app, "m_Pool"));
	}

	/**
	 * Pads sit in llHost rows of three, two rows per group, so this mapping fits only the portrait
	 * layout: group 2, position 4 gives row 2*2+4/3 = 5 and child 4%3 = 1.
	 */
	private View pad(int group, int position)
	{
		LinearLayout host = activity.findViewById(R.id.llHost);
		ViewGroup row = (ViewGroup)host.getChildAt(group * 2 + position / 3);
		return row.getChildAt(position % 3);
	}

	/** The connectivity poll threads that this screen started and that still run. */
	private long pollThreads()
	{
		// Counts threads whose class is nested in ScreenMain and whose outer instance, held in the
		// synthetic this$0 field, is the current activity, so threads of other activity instances
		// are left out.
		return Thread.getAllStackTraces().keySet().stream()
				.filter(t -> t.getClass().getEnclosingClass() == ScreenMain.class
						&& ReflectionHelpers.getField(t, "this$0") == activity)
				.count();
	}

	private Dialog menu(int row)
	{
		activity.findViewById(R.id.imgSettings).performClick();
		return click(row);
	}

	/**
	 * Idling after the click lets the work the click posts finish before the test checks its
	 * effects.
	 */
	private Dialog click(int row)
	{
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		ListView list = dialog.findViewById(R.id.lvMenu);
		list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
		shadowOf(Looper.getMainLooper()).idle();
		return dialog;
	}

	/**
	 * Each group shows a green indicator at its picked position and red elsewhere, and a pick of
	 * -1 leaves the whole group red; for example, plays[2] = 4 turns pad index 16 green. The play
	 * icon and text turn green only when some group has a pick.
	 */
	private void assertPimps(int[] plays)
	{
		boolean any = false;
		for (int i = 0; i < 36; i++)
		{
			boolean on = plays[i / 6] == i % 6;
			any |= on;
			assertEquals("pimp " + i, on ? R.drawable.pimpgreen : R.drawable.pimpred,
					resId(pad(i / 6, i % 6).findViewById(R.id.llPimp)));
		}
		assertEquals(any ? R.drawable.sgnplay : R.drawable.sgnplaynot,
				imageId(activity.findViewById(R.id.imgPlay)));
		assertEquals(any ? Color.GREEN : Color.RED,
				((TextView)activity.findViewById(R.id.txtPlay)).getCurrentTextColor());
	}

	@Test
	public void startShowsTheDisabledPadInTwoRowsAGroup()
	{
		assertTrue(activity.getApplication() instanceof BeatApplication);
		for (int id : new int[] {R.id.imgBack, R.id.imgSettings, R.id.imgPlay, R.id.txtPlay,
				R.id.imgRecord, R.id.txtRec, R.id.startAppBanner1})
			assertEquals(View.VISIBLE, activity.findViewById(id).getVisibility());
		LinearLayout host = activity.findViewById(R.id.llHost);
		// Portrait lays out six groups in two rows each, giving twelve rows.
		assertEquals(12, host.getChildCount());
		String[] names = {"Drum", "Clap", "Bass", "Hihat", "Acid", "Speech"};
		for (int i = 0; i < 36; i++)
		{
			View button = pad(i / 6, i % 6);
			assertEquals(names[i / 6] + " #" + i % 6,
					((TextView)button.findViewById(R.id.txtName)).getText().toString());
			// This relies on fxcol1 through fxcol6 having consecutive resource ids, one per group.
			assertEquals(R.drawable.fxcol1 + i / 6, resId(button));
			// Pads stay disabled until every sample has loaded.
			assertFalse(button.isEnabled());
		}
		assertPimps(new int[] {-1, -1, -1, -1, -1, -1});
	}

	@Test
	@Config(qualifiers = "land")
	public void landscapePutsAGroupInOneRow()
	{
		LinearLayout host = activity.findViewById(R.id.llHost);
		assertEquals(6, host.getChildCount());
		assertEquals(6, ((ViewGroup)host.getChildAt(5)).getChildCount());
	}

	@Test
	public void loadCompleteEnablesThePad()
	{
		int[] sounds = ReflectionHelpers.getField(app, "m_Sounds");
		// The wait ends once the last of the 36 sample slots has received an id.
		waitFor("the samples to load", () -> sounds[35] != 0);
		// sample ids count from 1: id 36 is the last load, speech06
		pool().notifyResourceLoaded(R.raw.speech06, true);
		// LoadComplete is set as soon as the callback returns, but the pad is enabled later, hence
		// the wait that follows.
		assertTrue(app.LoadComplete);
		waitFor("the pad", () -> pad(5, 5).isEnabled());
		for (int i = 0; i < 36; i++)
			assertTrue(pad(i / 6, i % 6).isEnabled());
	}

	@Test
	public void tapSelectsReplacesAndMutes()
	{
		// A tap picks the pad for its group, a tap on another pad of that group replaces the pick,
		// and a second tap on the picked pad clears the group to -1.
		pad(2, 4).performClick();
		assertArrayEquals(new int[] {-1, -1, 4, -1, -1, -1}, app.m_Plays);
		assertPimps(app.m_Plays);
		pad(2, 1).performClick();
		assertArrayEquals(new int[] {-1, -1, 1, -1, -1, -1}, app.m_Plays);
		pad(2, 1).performClick();
		assertArrayEquals(new int[] {-1, -1, -1, -1, -1, -1}, app.m_Plays);
		assertPimps(app.m_Plays);
	}

	@Test
	public void selectedSamplesArePlayedEachStep()
	{
		// Pad (1,2) maps to clap03 and pad (4,5) to acid06, and unpicked drum01 must stay silent.
		pad(1, 2).performClick();
		pad(4, 5).performClick();
		waitFor("the clap", () -> pool().wasResourcePlayed(R.raw.clap03));
		waitFor("the acid", () -> pool().wasResourcePlayed(R.raw.acid06));
		assertFalse(pool().wasResourcePlayed(R.raw.drum01));
	}

	@Test
	public void menuListsItsEntriesFromButtonAndKey()
	{
		activity.findViewById(R.id.imgSettings).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		assertEquals(activity.getString(R.string.app_name), shadowOf(dialog).getTitle());
		ListView list = dialog.findViewById(R.id.lvMenu);
		// The menu(row) helper indexes rows in this order: Generate, Rate, other apps, Record.
		int[] names = {R.string.txtDlgGenerate, R.string.txtDlgRate, R.string.txtDlgApp, R.string.txtDlgRecord1};
		assertEquals(names.length, list.getAdapter().getCount());
		for (int i = 0; i < names.length; i++)
		{
			View row = list.getAdapter().getView(i, null, list);
			assertEquals(activity.getString(names[i]), ((TextView)row.findViewById(R.id.txtName)).getText().toString());
		}
		dialog.dismiss();

		// The hardware menu key opens the same dialog.
		activity.onKeyDown(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		assertNotNull(((ListView)ShadowDialog.getLatestDialog().findViewById(R.id.lvMenu)).getAdapter());
	}

	@Test
	public void generateFillsTheGroupsUntilCalledAgain()
	{
		// The first Generate click starts a generator that sets picks at once, and the second
		// click stops it.
		menu(0);
		assertNotNull(app.m_Generator);
		boolean any = false;
		for (int p : app.m_Plays)
			any |= p >= 0;
		assertTrue(any);
		// pressChanged shows each step's picks on the pad
		waitFor("a step to show", () -> {
			try
			{
				// A clone is checked because the generator may change picks while the pad is being
				// read, so the check retries until the pad matches one step.
				assertPimps(app.m_Plays.clone());
				return true;
			} catch (AssertionError e)
			{
				return false;
			}
		});
		menu(0);
		assertNull(app.m_Generator);
		// Once the generator is gone, the picks must stay the same across a whole step.
		int[] kept = app.m_Plays.clone();
		sleepSteps(1);
		assertArrayEquals(kept, app.m_Plays);
	}

	private static void sleepSteps(int steps)
	{
		try
		{
			// Sleeps 1713 ms for each step plus 300 ms of slack, so sleepSteps(1) sleeps 2013 ms.
			Thread.sleep(1713L * steps + 300);
		} catch (InterruptedException e)
		{
			throw new AssertionError(e);
		}
	}

	/** Only a browser is installed: market links find no app. */
	static void browserFor(String url)
	{
		ResolveInfo browser = new ResolveInfo();
		browser.activityInfo = new ActivityInfo();
		browser.activityInfo.packageName = "browser";
		browser.activityInfo.name = "Browser";
		// Only this exact view intent resolves, so the market URL still finds no app.
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
				.addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(url)), browser);
	}

	@Test
	public void rateOpensTheStoreAndFallsBackToTheWeb()
	{
		menu(1);
		Intent intent = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		assertEquals("market://details?id=com.examplestudio.beatboxtechno1", intent.getDataString());

		// From here on, a start that nothing resolves fails, so the second Rate click must fall
		// back to the web store link.
		shadowOf(app).checkActivities(true);
		browserFor("https://play.google.com/store/apps/details?id=com.examplestudio.beatboxtechno1");
		menu(1);
		intent = shadowOf(app).getNextStartedActivity();
		assertEquals("https://play.google.com/store/apps/details?id=com.examplestudio.beatboxtechno1", intent.getDataString());
	}

	@Test
	public void otherAppsOpensTheAdvertScreen()
	{
		menu(2);
		Intent intent = shadowOf(app).getNextStartedActivity();
		assertEquals(ScreenAdvert2.class.getName(), intent.getComponent().getClassName());
	}

	/** Gives what a 44.1 kHz 16-bit stereo input would give in the time asked, and counts it. */
	static class PacedSource implements ShadowAudioRecord.AudioRecordSource
	{
		final AtomicInteger given = new AtomicInteger();

		@Override
		public int readInByteArray(byte[] audioData, int offsetInBytes, int sizeInBytes, boolean isBlocking)
		{
			// The cap is 4410*4/10 = 1764 bytes, that is 441 stereo 16-bit frames, or 10 ms at
			// 44.1 kHz, matching the sleep.
			int size = Math.min(sizeInBytes, 4410 * 4 / 10);
			try
			{
				Thread.sleep(10);
			} catch (InterruptedException e)
			{
				return 0;
			}
			for (int i = 0; i < size; i++)
				audioData[offsetInBytes + i] = (byte)(given.get() + i);
			given.addAndGet(size);
			return size;
		}
	}

	/** Starts recording from the menu and waits for the first sound. */
	private PacedSource startRecording()
	{
		PacedSource source = new PacedSource();
		// From now on the shadow's AudioRecord reads from this source.
		ShadowAudioRecord.setSource(source);
		menu(3);
		waitFor("some sound", () -> source.given.get() > 0);
		return source;
	}

	static File waitForWav()
	{
		File[] found = new File[1];
		waitFor("the wav file", () -> {
			// the temp file is gone once the wav is complete
			File[] files = Environment.getExternalStorageDirectory().listFiles();
			// The name must be a timestamp followed by Acid.wav, and the file must hold more than
			// the 44-byte header.
			if (files.length == 1 && files[0].getName().matches("\\d{4}-\\d\\d-\\d\\d \\d+-\\d+-\\d+ Acid\\.wav")
					&& files[0].length() > 44)
				found[0] = files[0];
			return found[0] != null;
		});
		return found[0];
	}

	static void assertWav(File wav, int given) throws IOException
	{
		byte[] all;
		try (FileInputStream in = new FileInputStream(wav))
		{
			all = in.readAllBytes();
		}
		// Expects a 44-byte little-endian header: the RIFF size is the file length minus 8, 2
		// channels at 44100 Hz, a byte rate of 44100*2*2 = 176400, 16 bits per sample, and a data
		// size that equals both the bytes given and the bytes after the header.
		ByteBuffer header = ByteBuffer.wrap(all, 0, 44).order(ByteOrder.LITTLE_ENDIAN);
		assertEquals("RIFF", new String(all, 0, 4, "US-ASCII"));
		assertEquals(all.length - 8, header.getInt(4));
		assertEquals("WAVEfmt ", new String(all, 8, 8, "US-ASCII"));
		assertEquals(2, header.getShort(22));
		assertEquals(44100, header.getInt(24));
		assertEquals(176400, header.getInt(28));
		assertEquals(16, header.getShort(34));
		assertEquals("data", new String(all, 36, 4, "US-ASCII"));
		assertEquals(given, header.getInt(40));
		assertEquals(given, all.length - 44);
		for (int i = 0; i < given; i++)
			assertEquals((byte)i, all[44 + i]);
	}

	@Test
	public void recordWritesTheWavOnTheSecondCall() throws IOException
	{
		PacedSource source = startRecording();
		assertTrue(app.m_Recorder.IsRecording());
		assertEquals(R.drawable.sgnrecord, imageId(activity.findViewById(R.id.imgRecord)));
		assertEquals(Color.GREEN, ((TextView)activity.findViewById(R.id.txtRec)).getCurrentTextColor());
		// Records more than 44100 bytes, about a quarter second at 176400 bytes per second, before
		// stopping.
		waitFor("more sound", () -> source.given.get() > 44100);
		activity.findViewById(R.id.imgSettings).performClick();
		ListView list = ShadowDialog.getLatestDialog().findViewById(R.id.lvMenu);
		assertEquals(activity.getString(R.string.txtDlgRecord2),
				((TextView)list.getAdapter().getView(3, null, list).findViewById(R.id.txtName)).getText().toString());
		click(3);
		assertFalse(app.m_Recorder.IsRecording());
		assertEquals(R.drawable.sgnrecordnot, imageId(activity.findViewById(R.id.imgRecord)));
		assertEquals(Color.RED, ((TextView)activity.findViewById(R.id.txtRec)).getCurrentTextColor());
		File wav = waitForWav();
		assertWav(wav, source.given.get());
	}

	@Test
	public void recordThatCannotStartToastsAndKeepsTheIndicator()
	{
		// Closing the recorder first makes the start from the menu fail with a toast.
		app.m_Recorder.Close();
		menu(3);
		assertEquals("Recoding not started", ShadowToast.getTextOfLatestToast());
		assertFalse(app.m_Recorder.IsRecording());
		assertEquals(R.drawable.sgnrecordnot, imageId(activity.findViewById(R.id.imgRecord)));
	}

	@Test
	public void collapseKeepsThePicksAndPausesWhileStopped()
	{
		pad(0, 1).performClick();
		activity.findViewById(R.id.imgBack).performClick();
		// Row 0 of the back dialog finishes the screen but leaves playback running.
		click(0);
		assertTrue(activity.isFinishing());
		controller.pause().stop();
		assertTrue(app.m_Playing);
		// Clearing after one step drops anything played before the stop took effect, so a silent
		// next step shows that a stopped screen pauses playback while m_Playing stays true.
		sleepSteps(1);
		pool().clearPlayed();
		sleepSteps(1);
		assertFalse(pool().wasResourcePlayed(R.raw.drum02));

		// A new ScreenMain shows the kept pick and plays it again.
		activity = Robolectric.buildActivity(ScreenMain.class).setup().get();
		assertEquals(R.drawable.pimpgreen, resId(pad(0, 1).findViewById(R.id.llPimp)));
		waitFor("the kept pick", () -> pool().wasResourcePlayed(R.raw.drum02));
	}

	@Test
	public void exitStopsRecordingAndPlayback()
	{
		startRecording();
		menu(0);
		// Row 1 of the back-key dialog exits: it stops playback, recording and the generator,
		// mutes every group, and the recording is still written out as a wav.
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		click(1);
		assertTrue(activity.isFinishing());
		assertFalse(app.m_Playing);
		assertFalse(app.m_Recorder.IsRecording());
		waitFor("every group muted", () -> app.m_Generator == null
				&& Arrays.equals(app.m_Plays, new int[] {-1, -1, -1, -1, -1, -1}));
		waitForWav();
	}

	@Test
	public void bannerHidesOfflineAndShowsOnline()
	{
		View banner = activity.findViewById(R.id.startAppBanner1);
		ConnectivityManager connectivity = activity.getSystemService(ConnectivityManager.class);
		NetworkInfo online = connectivity.getActiveNetworkInfo();
		controller.pause().stop();
		// Each restart starts a connectivity poll that hides the banner when there is no active
		// network and shows it again once there is one.
		shadowOf(connectivity).setActiveNetworkInfo(null);
		controller.restart().resume();
		waitFor("the banner to hide", () -> banner.getVisibility() == View.GONE);
		controller.pause().stop();
		shadowOf(connectivity).setActiveNetworkInfo(online);
		controller.restart().resume();
		waitFor("the banner to show", () -> banner.getVisibility() == View.VISIBLE);
		// Stopping the activity ends its polls, so exactly one poll for this activity is left
		// running.
		waitFor("the stopped polls to end", () -> pollThreads() == 1);
	}

	@Test
	public void terminateStopsTheRecorder() throws IOException
	{
		PacedSource source = startRecording();
		// Terminating the application stops the recorder, and the wav is still completed.
		app.onTerminate();
		assertFalse(app.m_Recorder.IsRecording());
		assertWav(waitForWav(), source.given.get());
	}
}
