/*
 * Tests the player screen under Robolectric, reaching it the way the app does. Setup tells the
 * shadow media player that the bundled track lasts DURATION ms, builds Settings, clicks done, then
 * builds the player from the intent Settings started, so the player gets real extras. Each test
 * drives the screen through clicks, menu items and lifecycle calls on the shared controller. It
 * then checks the shadow state of the private player, which controls are visible, and which
 * intents were started. Time moves only when a test idles the main looper, and tear-down destroys
 * the activity unless the test already did.
 */
package com.garterio.andrewjohnson.energyboostfree;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowMediaPlayer.State.END;
import static org.robolectric.shadows.ShadowMediaPlayer.State.PAUSED;
import static org.robolectric.shadows.ShadowMediaPlayer.State.STARTED;
import static org.robolectric.shadows.ShadowMediaPlayer.State.STOPPED;

import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Looper;
import android.view.Menu;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.Timer;
import java.util.TimerTask;

@RunWith(RobolectricTestRunner.class)
public class ScreenSizeTestActivityTest {
	/**
	 * Registered track length in ms. The seek assertions make one progress step worth DURATION/100
	 * = 100 ms, so progress 40 means 4000 ms and 5000 ms shows as progress 50.
	 */
	private static final int DURATION = 10000;
	/**
	 * assertShown checks only these controls. The settings, feedback and more buttons are outside
	 * the list and are checked on their own.
	 */
	private static final int[] CONTROLS =
			{R.id.begin, R.id.button1, R.id.button2, R.id.seekBar1, R.id.textView1};

	private ActivityController<ScreenSizeTestActivity> controller;
	private ScreenSizeTestActivity player;

	@Before
	public void openFromSettings() {
		// The host's decoder: the bundled track is known to last DURATION ms.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://"
				+ "com.garterio.andrewjohnson.energyboostfree/" + R.raw.powernap),
				new ShadowMediaPlayer.MediaInfo(DURATION, 0));
		// Clicking done is what produces the intent with the extras the player reads; building the
		// player with a bare intent would skip them.
		Settings settings = Robolectric.buildActivity(Settings.class).setup().get();
		settings.findViewById(R.id.doneButton).performClick();
		controller = Robolectric.buildActivity(ScreenSizeTestActivity.class,
				shadowOf(settings).getNextStartedActivity()).setup();
		player = controller.get();
	}

	@After
	public void leave() {
		// Some tests destroy the activity themselves, so tear-down skips it then instead of
		// driving the lifecycle past destroy again.
		if (!player.isDestroyed()) {
			controller.pause().stop().destroy();
		}
	}

	private void click(int id) {
		player.findViewById(id).performClick();
	}

	private MediaPlayer mp() {
		// Reads the activity's private field named "mp" by reflection, so renaming that field
		// breaks every test that uses this.
		return ReflectionHelpers.getField(player, "mp");
	}

	private ShadowMediaPlayer.State state() {
		return shadowOf(mp()).getState();
	}

	private void play(long millis) {
		// Advances Robolectric's clock and runs main-looper tasks that fall due. The shadow
		// player's position moves with this clock, so play(0) runs only work already due without
		// moving playback.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	/**
	 * A control must be VISIBLE exactly when its id is among the arguments. For example,
	 * assertShown(R.id.begin) requires the other four controls to be INVISIBLE or GONE.
	 */
	private void assertShown(int... shown) {
		for (int id : CONTROLS) {
			boolean expected = false;
			for (int s : shown) {
				expected |= s == id;
			}
			assertEquals(expected, player.findViewById(id).getVisibility() == View.VISIBLE);
		}
	}

	private String label() {
		return ((TextView) player.findViewById(R.id.textView1)).getText().toString();
	}

	private Intent nextStarted() {
		return shadowOf(player).getNextStartedActivity();
	}

	private void menu(int id) {
		player.onOptionsItemSelected(shadowOf(player).getOptionsMenu().findItem(id));
	}

	@Test
	public void beginPlaysPowerNapFromTheStart() {
		assertShown(R.id.begin);
		// These three buttons are not in CONTROLS, so their visibility is asserted separately.
		for (int id : new int[] {R.id.settingsButton, R.id.button3, R.id.moreButton}) {
			assertEquals(View.VISIBLE, player.findViewById(id).getVisibility());
		}
		click(R.id.begin);
		assertEquals(R.raw.powernap, shadowOf(mp()).getSourceResId());
		assertEquals(STARTED, state());
		// Position 0 shows playback started fresh, not from a leftover position.
		assertEquals(0, mp().getCurrentPosition());
		assertShown(R.id.button1, R.id.button2, R.id.seekBar1, R.id.textView1);
		assertEquals("Power Nap", label());
	}

	@Test
	public void pauseThenBeginResumesTheSamePlayer() {
		click(R.id.begin);
		MediaPlayer first = mp();
		play(2000);
		click(R.id.button2);
		assertEquals(PAUSED, state());
		assertShown(R.id.begin, R.id.button1, R.id.seekBar1, R.id.textView1);
		// A second passes while paused; the position must not absorb it.
		play(1000);
		click(R.id.begin);
		assertSame(first, mp());
		assertEquals(STARTED, state());
		// On from the 2000 ms where it paused; the second spent paused does not count.
		int position = mp().getCurrentPosition();
		// If the paused second were counted, the position would reach 3000 or more.
		assertTrue(position >= 2000 && position < 3000);
		assertShown(R.id.button1, R.id.button2, R.id.seekBar1, R.id.textView1);
	}

	@Test
	public void stopReleasesThePlayerAndBeginBuildsANewOne() {
		click(R.id.begin);
		MediaPlayer first = mp();
		click(R.id.button1);
		assertEquals(END, shadowOf(first).getState());
		assertShown(R.id.begin);
		click(R.id.begin);
		assertNotSame(first, mp());
		assertEquals(STARTED, state());
		assertEquals(0, mp().getCurrentPosition());
	}

	@Test
	public void seekBarSeeksByDragAndFollowsThePlayingPosition() throws InterruptedException {
		click(R.id.begin);
		SeekBar bar = (SeekBar) player.findViewById(R.id.seekBar1);
		SeekBar.OnSeekBarChangeListener listener = shadowOf(bar).getOnSeekBarChangeListener();
		// With fromUser true the drag seeks: 40 steps of 100 ms gives 4000 ms.
		listener.onProgressChanged(bar, 40, true);
		play(0);
		assertEquals(4000, mp().getCurrentPosition());
		// With fromUser false the change counts as programmatic and must not seek, so the position
		// stays at 4000.
		listener.onProgressChanged(bar, 90, false);
		play(0);
		assertEquals(4000, mp().getCurrentPosition());
		// After one more second of play the position is 5000 ms, which the timer should show as
		// progress 50.
		play(1000);
		// The timer runs on its own thread: give it real time to move the thumb to 5000 ms.
		for (int i = 0; i < 100 && bar.getProgress() != 50; i++) {
			Thread.sleep(20);
			play(0);
		}
		assertEquals(50, bar.getProgress());
		// java.util.Timer.schedule throws IllegalStateException once the timer is cancelled, so
		// the throw proves destroy cancelled it.
		controller.pause().stop().destroy();
		Timer timer = ReflectionHelpers.getField(player, "theTimer");
		assertThrows(IllegalStateException.class, () -> timer.schedule(new TimerTask() {
			public void run() {
			}
		}, 0));
	}

	@Test
	public void endOfTrackReleasesThePlayerAndShowsOnlyBegin() {
		click(R.id.begin);
		MediaPlayer first = mp();
		// Idling 100 ms past the track's end makes sure completion has fired.
		play(DURATION + 100);
		assertEquals(END, shadowOf(first).getState());
		assertEquals("Stopped", label());
		assertShown(R.id.begin);
		click(R.id.begin);
		assertNotSame(first, mp());
		assertEquals(STARTED, state());
	}

	@Test
	public void backAndLeavingPauseAPlayingTrackForBeginToResume() {
		click(R.id.begin);
		MediaPlayer first = mp();
		// Leaving the screen pauses a playing track rather than stopping it.
		controller.pause().stop();
		assertEquals(PAUSED, state());
		controller.restart().resume();
		click(R.id.begin);
		assertEquals(STARTED, state());
		// Back pauses the same way, and the same player must resume on begin.
		player.onBackPressed();
		assertEquals(PAUSED, state());
		assertShown(R.id.begin, R.id.button1, R.id.seekBar1, R.id.textView1);
		click(R.id.begin);
		assertSame(first, mp());
		assertEquals(STARTED, state());
	}

	@Test
	public void backAndLeavingBeforeBeginTouchNoPlayer() {
		// A full leave-and-return cycle and back with no player ever built must not fail, and back
		// still finishes the activity.
		controller.pause().stop().restart().resume();
		player.onBackPressed();
		assertShown(R.id.begin);
		assertTrue(player.isFinishing());
	}

	@Test
	public void settingsButtonStopsAPlayingTrackAndFinishes() {
		click(R.id.begin);
		click(R.id.settingsButton);
		// STOPPED, not END: here the player is stopped but not released.
		assertEquals(STOPPED, state());
		assertTrue(player.isFinishing());
	}

	@Test
	public void menuQuitStopsAPlayingTrackAndFinishes() {
		assertEquals("Quit", shadowOf(player).getOptionsMenu().findItem(Menu.FIRST).getTitle());
		click(R.id.begin);
		menu(Menu.FIRST);
		assertEquals(STOPPED, state());
		assertTrue(player.isFinishing());
	}

	@Test
	public void settingsButtonAndQuitLeaveAPausedTrackAlone() {
		click(R.id.begin);
		click(R.id.button2);
		click(R.id.settingsButton);
		assertEquals(PAUSED, state());
		menu(Menu.FIRST);
		assertEquals(PAUSED, state());
		assertTrue(player.isFinishing());
	}

	@Test
	public void feedbackOpensAnEmailChooser() {
		click(R.id.button3);
		Intent chooser = nextStarted();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		// The chooser carries the actual send intent in its EXTRA_INTENT extra.
		Intent email = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, email.getAction());
		assertEquals("feedback@app-support.example", email.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
		assertEquals("Deep Relax App Feedback", email.getStringExtra(Intent.EXTRA_SUBJECT));
	}

	@Test
	public void moreButtonOpensTheStoreSearch() {
		click(R.id.moreButton);
		Intent web = nextStarted();
		assertEquals(Intent.ACTION_VIEW, web.getAction());
		assertEquals("http://market.android.com/search?q=ExampleDeveloper", web.getDataString());
	}

	@Test
	public void menuMoreAppsOpensTheMoreLinkBeforeAndAfterPlaying() {
		assertEquals("More Apps", shadowOf(player).getOptionsMenu().findItem(Menu.FIRST + 1).getTitle());
		click(R.id.moreButton);
		// The link the more button opens is the reference that the menu item must match both
		// before any playback and after a play-stop cycle.
		String more = nextStarted().getDataString();
		menu(Menu.FIRST + 1);
		assertEquals(more, nextStarted().getDataString());
		click(R.id.begin);
		click(R.id.button1);
		menu(Menu.FIRST + 1);
		assertEquals(more, nextStarted().getDataString());
	}
}
