/*
 * Runs the main screen under Robolectric and prints its button labels. It then presses Start,
 * creates the service that was requested and sends one battery update, with level 50 and not
 * charging unless system properties set them. It ends by printing the two text lines of the
 * notification the service posts.
 */
package ralbeNex;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.BatteryManager;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import ralbeNex.BatteryStat.R;
import service.BatteryStatService;

/**
 * The app's start: Robolectric is the host that launches the main screen, and this class does the
 * host's part (creating the service that Start asks for) and the battery's (its broadcasts).
 * Run with mvn -q test -Dtest=Launch [-Dlevel=N] [-Dcharging=true].
 */
@RunWith(RobolectricTestRunner.class)
public class Launch {

	@Test
	public void launch() {
		Application app = RuntimeEnvironment.getApplication();
		// The level goes out against a fixed scale of 100, so it reads as a percentage; a
		// non-numeric property throws NumberFormatException.
		int level = Integer.parseInt(System.getProperty("level", "50"));
		// Boolean.parseBoolean yields true only for "true", ignoring case; any other value means
		// not charging.
		boolean charging = Boolean.parseBoolean(System.getProperty("charging", "false"));

		BatteryStatActivity activity = Robolectric.setupActivity(BatteryStatActivity.class);
		for (int id : new int[] {R.id.start, R.id.stop, R.id.settings}) {
			System.out.println("Button: " + ((TextView) activity.findViewById(id)).getText());
		}
		activity.findViewById(R.id.start).performClick();
		Intent started = shadowOf(app).getNextStartedService();
		// Robolectric only records started services, so the recorded intent is used to create the
		// service and deliver a start command with flags 0 and start id 1.
		Robolectric.buildService(BatteryStatService.class, started).create().startCommand(0, 1);

		// The plug event also makes the service store a plug time, which then appears on the
		// notification's second line.
		if (charging) {
			app.sendBroadcast(new Intent(Intent.ACTION_POWER_CONNECTED));
		}
		// Sticky, as the system sends it; status and plug type follow the charging flag so they
		// agree with the plug event.
		app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
				.putExtra(BatteryManager.EXTRA_LEVEL, level)
				.putExtra(BatteryManager.EXTRA_SCALE, 100)
				.putExtra(BatteryManager.EXTRA_STATUS, charging
						? BatteryManager.BATTERY_STATUS_CHARGING : BatteryManager.BATTERY_STATUS_DISCHARGING)
				.putExtra(BatteryManager.EXTRA_PLUGGED, charging ? BatteryManager.BATTERY_PLUGGED_AC : 0));
		// Delivers the queued broadcasts on the main looper so the service has updated its
		// notification before it is read.
		shadowOf(Looper.getMainLooper()).idle();

		NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		// 5556 is the id of the service's foreground notification, as BatteryStatServiceTest
		// checks.
		Notification notification = shadowOf(manager).getNotification(5556);
		// Inflates the notification's RemoteViews into a real view so its text fields can be read.
		View content = notification.contentView.apply(app, null);
		System.out.println("Notification: " + ((TextView) content.findViewById(R.id.textView1)).getText());
		System.out.println("Notification: " + ((TextView) content.findViewById(R.id.percentage)).getText());
	}
}
