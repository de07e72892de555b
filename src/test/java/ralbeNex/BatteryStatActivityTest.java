/*
 * Clicks each main-screen button in turn and checks the recorded intent. Start and stop name
 * BatteryStatService, and settings names EditPreferences.
 */
package ralbeNex;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import ralbeNex.BatteryStat.R;

@RunWith(RobolectricTestRunner.class)
public class BatteryStatActivityTest {

	@Test
	public void buttonsStartAndStopTheServiceAndOpenSettings() {
		Application app = RuntimeEnvironment.getApplication();
		BatteryStatActivity activity = Robolectric.setupActivity(BatteryStatActivity.class);

		activity.findViewById(R.id.start).performClick();
		// Started and stopped services are recorded on the application's shadow, so it is read
		// here and not the activity's.
		assertEquals("service.BatteryStatService", shadowOf(app).getNextStartedService().getComponent().getClassName());
		activity.findViewById(R.id.stop).performClick();
		assertEquals("service.BatteryStatService", shadowOf(app).getNextStoppedService().getComponent().getClassName());
		activity.findViewById(R.id.settings).performClick();
		// Started activities are recorded on the shadow of the activity that launched them.
		assertEquals("preferences.EditPreferences", shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
	}
}
