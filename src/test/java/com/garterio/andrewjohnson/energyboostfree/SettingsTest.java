/*
 * Tests the Settings screen on its own: that it is the launcher entry, how its toggles and repeat
 * spinner start out, and which extras its done button puts on the intent for the player. Each test
 * gets a fresh, fully set up activity from launch(). done() clicks the button and reads back the
 * intent that Settings started.
 */
package com.garterio.andrewjohnson.energyboostfree;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.Spinner;
import android.widget.ToggleButton;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
	private Settings settings;

	@Before
	public void launch() {
		settings = Robolectric.buildActivity(Settings.class).setup().get();
	}

	private Intent done() {
		settings.findViewById(R.id.doneButton).performClick();
		// Takes the started intent off the shadow's record, so each test calls done() once.
		return shadowOf(settings).getNextStartedActivity();
	}

	@Test
	public void launcherOpensSettingsWithItsTogglesAndRepeatChoices() {
		Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setPackage(settings.getPackageName());
		// The first activity that resolves for MAIN with the LAUNCHER category in this package
		// must be Settings.
		assertEquals(Settings.class.getName(), settings.getPackageManager()
				.queryIntentActivities(main, 0).get(0).activityInfo.name);
		for (int id : new int[] {R.id.ToggleButton03, R.id.ToggleButton02, R.id.toggleButton1}) {
			// All three toggles start unchecked.
			assertEquals(false, ((ToggleButton) settings.findViewById(id)).isChecked());
		}
		Spinner spinner = (Spinner) settings.findViewById(R.id.spinner1);
		String[] repeat = settings.getResources().getStringArray(R.array.repeat);
		// Copies the spinner's items in order so they can be compared one to one with the repeat
		// string array.
		String[] shown = new String[spinner.getCount()];
		for (int i = 0; i < shown.length; i++) {
			shown[i] = (String) spinner.getItemAtPosition(i);
		}
		assertEquals(Arrays.asList(repeat), Arrays.asList(shown));
	}

	@Test
	public void doneStartsThePlayerWithTheCheckedWordsAndRepeatPosition() {
		((ToggleButton) settings.findViewById(R.id.ToggleButton03)).setChecked(true);
		((ToggleButton) settings.findViewById(R.id.ToggleButton02)).setChecked(true);
		((ToggleButton) settings.findViewById(R.id.toggleButton1)).setChecked(true);
		((Spinner) settings.findViewById(R.id.spinner1)).setSelection(2);
		// Each toggle maps to a pair of words: checked gives Yes, Long and Wake. The spinner's
		// selected position, here 2, travels as the int extra "repeat".
		Intent intent = done();
		assertEquals(ScreenSizeTestActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals("Yes", intent.getStringExtra("instructions"));
		assertEquals("Long", intent.getStringExtra("length"));
		assertEquals("Wake", intent.getStringExtra("wake_option"));
		assertEquals(2, intent.getIntExtra("repeat", -1));
	}

	@Test
	public void togglesLeftOffGiveTheSecondWords() {
		Intent intent = done();
		assertEquals("No", intent.getStringExtra("instructions"));
		assertEquals("Short", intent.getStringExtra("length"));
		assertEquals("Sleep", intent.getStringExtra("wake_option"));
		// An untouched spinner leaves position 0. The -1 default would show if the extra were
		// missing.
		assertEquals(0, intent.getIntExtra("repeat", -1));
	}
}
