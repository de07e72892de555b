/*
 * Opens the settings activity under Robolectric and checks the preference screen. The first test
 * checks the checkbox defaults and the icon colour list. The second checks that the last two
 * entries each launch an activity that opens a mail chooser with its own subject.
 */
package preferences;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.PreferenceScreen;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class EditPreferencesTest {

	@Test
	public void settingsListTheirEntriesWithTheDefaultsThatTheCodeReads() {
		EditPreferences settings = Robolectric.setupActivity(EditPreferences.class);

		// As loaded from the XML, chargingIcon is the only checkbox that starts checked.
		assertFalse(((CheckBoxPreference) settings.findPreference("startOnBoot")).isChecked());
		assertTrue(((CheckBoxPreference) settings.findPreference("chargingIcon")).isChecked());
		assertFalse(((CheckBoxPreference) settings.findPreference("textOnly")).isChecked());
		assertFalse(((CheckBoxPreference) settings.findPreference("ColourChange")).isChecked());
		ListPreference colour = (ListPreference) settings.findPreference("IconColour");
		// The stored values are the index strings "0" to "2", matched by position to the names, so
		// the default "0" is Pink.
		assertEquals("0", colour.getValue());
		assertArrayEquals(new CharSequence[] {"Pink", "Red", "Orange"}, colour.getEntries());
		assertArrayEquals(new CharSequence[] {"0", "1", "2"}, colour.getEntryValues());
	}

	@Test
	public void bugAndSuggestionEntriesOpenTheirMailChoosers() throws Exception {
		PreferenceScreen screen = Robolectric.setupActivity(EditPreferences.class).getPreferenceScreen();
		String[] subjects = {"Battery Status: BUG", "Battery Status: SUGGESTION"};
		for (int i = 0; i < subjects.length; i++) {
			// The mail entries are the last two: with n entries, i = 0 reads index n-2 (bug) and i
			// = 1 reads n-1 (suggestion).
			Intent entry = screen.getPreference(screen.getPreferenceCount() - 2 + i).getIntent();
			// The entry's intent names its target class; asSubclass throws ClassCastException,
			// failing the test, if that class is not an Activity.
			Class<? extends Activity> target = Class.forName(entry.getComponent().getClassName()).asSubclass(Activity.class);
			// Building with the entry's own intent stands for the tap; setup runs the lifecycle,
			// and any activity started meanwhile is recorded on the shadow.
			Activity mail = Robolectric.buildActivity(target, entry).setup().get();

			Intent chooser = shadowOf(mail).getNextStartedActivity();
			assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
			// The chooser carries the real send intent in EXTRA_INTENT.
			Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
			assertEquals(Intent.ACTION_SEND, send.getAction());
			assertEquals(subjects[i], send.getStringExtra(Intent.EXTRA_SUBJECT));
		}
	}
}
