/*
 * Shows the app's settings screen, built from the preferences XML resource when the activity is
 * created.
 */
package preferences;

import android.os.Bundle;
import android.preference.PreferenceActivity;

import ralbeNex.BatteryStat.R;

public class EditPreferences extends PreferenceActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.preferences);
	}
}
