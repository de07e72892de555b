/*
 * Drives a running BatteryStatService with battery and power broadcasts and checks the
 * notification it posts under id 5556: its two text lines, its small icon and its icon level. The
 * icon depends on the colour, colour-change, charging-icon and text-only settings. Each test
 * instance builds a fresh service, created and started once by the field initializer. The helpers
 * send a broadcast, idle the main looper, then return whatever notification is current.
 */
package service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.BatteryManager;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowApplication;

import ralbeNex.BatteryStat.R;

@RunWith(RobolectricTestRunner.class)
public class BatteryStatServiceTest {
	private static final int DISCHARGING = BatteryManager.BATTERY_STATUS_DISCHARGING;
	private static final int CHARGING = BatteryManager.BATTERY_STATUS_CHARGING;
	private final Application app = RuntimeEnvironment.getApplication();
	private final SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(app);
	private final NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
	/**
	 * Runs per test instance, so every test begins with a service already created and started with
	 * start id 1.
	 */
	private final ServiceController<BatteryStatService> service =
			Robolectric.buildService(BatteryStatService.class).create().startCommand(0, 1);

	/**
	 * Idling first lets queued broadcasts reach the service; getNotification returns null when
	 * nothing is posted under that id.
	 */
	private Notification shown() {
		shadowOf(Looper.getMainLooper()).idle();
		return shadowOf(manager).getNotification(5556);
	}

	private Notification broadcast(Intent intent) {
		app.sendBroadcast(intent);
		return shown();
	}

	/**
	 * Sticky, so the last battery state stays available after it is delivered.
	 */
	private Notification battery(int level, int scale, int status) {
		app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_LEVEL, level)
				.putExtra(BatteryManager.EXTRA_SCALE, scale).putExtra(BatteryManager.EXTRA_STATUS, status));
		return shown();
	}

	private int icon(int level, int status) {
		// With scale 100, the level is also the percentage.
		return battery(level, 100, status).getSmallIcon().getResId();
	}

	private String[] lines(Notification notification) {
		// Returns the first text line (textView1) and the second (percentage) of the inflated
		// notification.
		View content = notification.contentView.apply(app, null);
		return new String[] {((TextView) content.findViewById(R.id.textView1)).getText().toString(),
				((TextView) content.findViewById(R.id.percentage)).getText().toString()};
	}

	@Test
	public void notificationShowsLevelAndUnplugTimeWithTheLevelIcon() {
		// Stored in the service's own preference file, so the second line shows this text without
		// any disconnect broadcast.
		app.getSharedPreferences(BatteryStatService.PREFS_NAME, 0).edit().putString("unpluggedTime", "Dec 01 9:00AM").commit();
		Notification notification = battery(45, 100, DISCHARGING);

		// The service runs in the foreground with the same notification id it updates.
		assertEquals(5556, shadowOf(service.get()).getLastForegroundNotificationId());
		String[] lines = lines(notification);
		assertEquals("Remaining 45%", lines[0]);
		assertEquals("Unplugged at: Dec 01 9:00AM", lines[1]);
		assertEquals(R.drawable.pink_icon_levellist, notification.getSmallIcon().getResId());
		// The icon is a level list, and iconLevel carries the percentage that picks its frame.
		assertEquals(45, notification.iconLevel);
	}

	@Test
	public void colourSettingPicksTheIcon() {
		pref.edit().putString("IconColour", "1").commit();
		assertEquals(R.drawable.red_icon_levellist, icon(45, DISCHARGING));
		pref.edit().putString("IconColour", "2").commit();
		assertEquals(R.drawable.orange_icon_levellist, icon(45, DISCHARGING));
		// An unknown colour value gives pink, the same as "0".
		pref.edit().putString("IconColour", "7").commit();
		assertEquals(R.drawable.pink_icon_levellist, icon(45, DISCHARGING));
	}

	@Test
	public void colourChangeTurnsOrangeUnderFortyAndRedUnderTwenty() {
		pref.edit().putBoolean("ColourChange", true).commit();
		// With ColourChange on, 30 is under forty and gives orange, 15 is under twenty and gives
		// red, while IconColour stays at its default.
		assertEquals(R.drawable.orange_icon_levellist, icon(30, DISCHARGING));
		assertEquals(R.drawable.red_icon_levellist, icon(15, DISCHARGING));
	}

	@Test
	public void chargingShowsTheChargingIconOrTheLevelOrTextIcons() {
		assertEquals(R.drawable.pink_charging, icon(80, CHARGING));
		// shown() rereads the notification from the previous update without sending anything new.
		assertEquals("Charging 80%", lines(shown())[0]);
		pref.edit().putBoolean("chargingIcon", false).commit();
		assertEquals(R.drawable.pink_icon_levellist, icon(80, CHARGING));
		// With textOnly on, charging shows the text charging icon and discharging shows the text
		// level list.
		pref.edit().putBoolean("chargingIcon", true).putBoolean("textOnly", true).commit();
		assertEquals(R.drawable.tchargingicon, icon(80, CHARGING));
		assertEquals(R.drawable.text_levellist, icon(80, DISCHARGING));
	}

	@Test
	public void percentageFollowsTheScale() {
		// The percentage is level over scale: 3 of 4 is 75%.
		assertEquals("Remaining 75%", lines(battery(3, 4, DISCHARGING))[0]);
	}

	@Test
	public void plugAndUnplugStoreTheirTimesAndShowThem() {
		// A level is sent first so the later plug and unplug notifications have a percentage to
		// show.
		battery(60, 100, DISCHARGING);
		SharedPreferences times = app.getSharedPreferences(BatteryStatService.PREFS_NAME, 0);

		String[] plugged = lines(broadcast(new Intent(Intent.ACTION_POWER_CONNECTED)));
		// The exact form of the stored time is not checked, only that it is non-empty and appears
		// verbatim after the label.
		assertFalse(times.getString("pluggedTime", "").isEmpty());
		assertEquals("Charging 60%", plugged[0]);
		assertEquals("Plugged in at: " + times.getString("pluggedTime", ""), plugged[1]);

		String[] unplugged = lines(broadcast(new Intent(Intent.ACTION_POWER_DISCONNECTED)));
		assertFalse(times.getString("unpluggedTime", "").isEmpty());
		assertEquals("Remaining 60%", unplugged[0]);
		assertEquals("Unplugged at: " + times.getString("unpluggedTime", ""), unplugged[1]);
	}

	@Test
	public void startingAgainKeepsTheShownLevel() {
		battery(45, 100, DISCHARGING);
		// A second start command, with id 2, must leave the icon and text from the earlier update
		// in place.
		service.startCommand(0, 2);

		Notification notification = shown();
		assertEquals(R.drawable.pink_icon_levellist, notification.getSmallIcon().getResId());
		assertEquals("Remaining 45%", lines(notification)[0]);
	}

	@Test
	public void stoppingRemovesTheNotificationAndItsReceivers() {
		BatteryStatService running = service.get();
		// destroy runs onDestroy, after which no notification may remain under the id.
		service.destroy();

		assertNull(shown());
		for (ShadowApplication.Wrapper wrapper : shadowOf(app).getRegisteredReceivers()) {
			// Compared by identity: none of the service's three receivers may still be registered.
			assertFalse(wrapper.broadcastReceiver == running.mBatteryInfo || wrapper.broadcastReceiver == running.mPowerDisconnected
					|| wrapper.broadcastReceiver == running.mPowerConnected);
		}
	}
}
