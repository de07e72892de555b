/*
 * Keeps one foreground notification showing battery percentage, charging state and the last plug
 * or unplug time. Three receivers feed it: battery-changed updates store level, scale and status
 * in shared fields and redraw, while power connected and disconnected write a timestamp to the
 * private prefs file and redraw with a fixed charging flag. Every redraw goes through
 * showNotification, which reads display options from the default preferences and reuses the one
 * builder made in onCreate, so onCreate must run before any receiver or start command. One
 * notification ID is used for startForeground, each notify and the cancel in onDestroy.
 */
package service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.BitmapFactory;
import android.os.BatteryManager;
import android.os.Build;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.support.v4.app.NotificationCompat;
import android.text.format.DateFormat;
import android.util.Log;
import android.widget.RemoteViews;

import java.util.Date;

import ralbeNex.BatteryStat.R;
import ralbeNex.BatteryStatActivity;

public class BatteryStatService extends Service {
	/**
	 * Shared by startNotification and showNotification; a setting made by one stays on the builder
	 * unless the other overwrites it.
	 */
	private NotificationCompat.Builder mNotificationBuilder;
	private NotificationManager mNotificationManager;
	/**
	 * The same ID for the foreground start, every update and the final cancel makes all calls
	 * replace one notification instead of stacking new ones.
	 */
	private int BATT_NOTE_ID = 5556;
	private int level;
	private int scale;
	private int status;
	/**
	 * Last computed percentage; stays 0 until the first battery-changed broadcast, which is what
	 * the power receivers and start command show before then.
	 */
	private int mBatteryPercentage;
	/**
	 * Private prefs file for the plugged and unplugged timestamps, separate from the default
	 * preferences that hold display options.
	 */
	public static final String PREFS_NAME = "RalbeNexBatteryStat";

	@Override
	public IBinder onBind(Intent arg0) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();

		mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		mNotificationBuilder = new NotificationCompat.Builder(this);
		// Posts a 0% placeholder; registering for the sticky battery-changed action just below
		// delivers the current battery state at once, which replaces it.
		showNotification("0", false);

		registerReceiver(mBatteryInfo, new IntentFilter(
				Intent.ACTION_BATTERY_CHANGED));
		registerReceiver(mPowerDisconnected, new IntentFilter(
				Intent.ACTION_POWER_DISCONNECTED));
		registerReceiver(mPowerConnected, new IntentFilter(
				Intent.ACTION_POWER_CONNECTED));
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Each receiver registered in onCreate is unregistered here; leaving one would keep it
		// registered after the service ends.
		unregisterReceiver(mBatteryInfo);
		unregisterReceiver(mPowerDisconnected);
		unregisterReceiver(mPowerConnected);
		mNotificationManager.cancel(BATT_NOTE_ID);
		stopForeground(true);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// Promotes the service to foreground with a minimal notification first; showNotification
		// then fills in the real content under the same ID.
		startNotification("0");
		// A start while running keeps the last battery state shown instead of the placeholder.
		showNotification(String.valueOf(mBatteryPercentage), status == BatteryManager.BATTERY_STATUS_CHARGING);
		// The system does not recreate the service after killing it; it runs again only on a new
		// start request.
		return Service.START_NOT_STICKY;
	}

	private void startNotification(String percentage) {
		Intent notificationIntent = new Intent(this, BatteryStatActivity.class);
		PendingIntent contentIntent = PendingIntent.getActivity(this, 0,
				notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		Resources res = getResources();

		// if android version < 3.0.0 set layout and display default notification
		if (Build.VERSION.SDK_INT < 11) {
			// Older platforms get the custom layout as the whole content; newer ones use the
			// builder's standard title, text and icons.
			RemoteViews layout = new RemoteViews(getPackageName(),
					R.layout.notification);
			layout.setTextViewText(R.id.textView1, getString(R.string.app_name));
			layout.setImageViewResource(R.id.imageView1,
					R.drawable.pink_batstat100);
			mNotificationBuilder.setContentIntent(contentIntent).setContent(layout);
		} else {
			mNotificationBuilder.setContentIntent(contentIntent)
					.setSmallIcon(R.drawable.pink_batstat52)
					.setLargeIcon(BitmapFactory.decodeResource(res, R.drawable.pink_batstat52))
					.setTicker("Battery Status")
					.setAutoCancel(true)
					.setContentTitle("RalbeNex Battery Status")
					.setContentText(percentage);
		}
		// issue notification
		Notification notification = mNotificationBuilder.getNotification();
		startForeground(BATT_NOTE_ID, notification);
	}

	public BroadcastReceiver mBatteryInfo = new BroadcastReceiver() {
		public int getPercentage() {
			// Float division then truncation: level 2 of scale 3 gives 66.67, cast to 66; level
			// 150 of scale 200 gives 75.
			return (int) ((float) (level * 100) / scale);
		}

		@Override
		public void onReceive(Context context, Intent intent) {
			// Missing extras default to 0, and a status of 0 never equals the charging constant,
			// so it reads as not charging.
			level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);
			scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, 0);
			status = intent.getIntExtra(BatteryManager.EXTRA_STATUS, 0);
			boolean charging = false;
			if (status == BatteryManager.BATTERY_STATUS_CHARGING) {
				charging = true;
			}

			mBatteryPercentage = getPercentage();
			showNotification(String.valueOf(mBatteryPercentage), charging);
		}
	};

	private void showNotification(String percentage, boolean charging) {
		// Every caller passes String.valueOf of an int, so parsing back always succeeds.
		int percentageInt = Integer.parseInt(percentage);
		Intent notificationIntent = new Intent(this, BatteryStatActivity.class);
		PendingIntent contentIntent = PendingIntent.getActivity(this, 0,
				notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);

		Resources res = getResources();
		RemoteViews layout;
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(this);
		Boolean chargeIcon = pref.getBoolean("chargingIcon", true);
		Boolean textOnly = pref.getBoolean("textOnly", false);
		// IconColour is stored as a string and must parse as an integer; 0, 1 and 2 pick pink, red
		// and orange, and anything else falls back to pink.
		int colour = Integer.parseInt(pref.getString("IconColour", "0"));
		Boolean colourChange = pref.getBoolean("ColourChange", false);

		SharedPreferences settings = getSharedPreferences(PREFS_NAME,
				MODE_PRIVATE);
		String unpluggedTime = settings.getString("unpluggedTime", "");
		String pluggedTime = settings.getString("pluggedTime", "");

		// Built with the not-charging text; the charging branches below overwrite its text and
		// image, and it becomes the contentView on every platform version.
		layout = new RemoteViews(getPackageName(), R.layout.notification);
		layout.setTextViewText(R.id.textView1, "Remaining " + percentage + "%");
		layout.setTextViewText(R.id.percentage, "Unplugged at: "
				+ unpluggedTime);

		// if android version < 3.0.0 layout and display default notification
		if (Build.VERSION.SDK_INT < 11) {
			mNotificationBuilder.setContentIntent(contentIntent).setContent(
					layout);
		} else {
			int icon = R.drawable.pink_batstat52; //Default icon 

			// set icon colour
			switch (colour) {
			case 0:
				icon = R.drawable.pink_batstat52;
				break;
			case 1:
				icon = R.drawable.red_batstat52;
				break;
			case 2:
				icon = R.drawable.orange_batstat52;
				break;
			default:
				icon = R.drawable.pink_batstat52;
				break;				
			}
			
			// if colour change is enabled, change the colour depending on battery level
			if (colourChange) {
				// Both checks run in order so the lower threshold wins: 35% ends orange, 15%
				// passes both and ends red, 40% keeps the chosen colour.
				if (percentageInt < 40) {
					icon = R.drawable.orange_batstat52;
				}
				if (percentageInt < 20) {
					icon = R.drawable.red_batstat52;
				}
			}

			mNotificationBuilder
					.setContentIntent(contentIntent)
					.setSmallIcon(icon)
					.setLargeIcon(BitmapFactory.decodeResource(res, icon))
					.setTicker("Battery Stat")
					.setAutoCancel(true)
					.setContentTitle("Remaining " + percentage + "%")
					.setContentText("Unplugged at: " + unpluggedTime);
		}

		//charging logic
		if (charging && chargeIcon) {
			int icon = R.drawable.pink_charging; //Default icon 

			// set icon colour
			switch (colour) {
			case 0:
				icon = R.drawable.pink_charging;
				break;
			case 1:
				icon = R.drawable.red_charging;
				break;
			case 2:
				icon = R.drawable.orange_charging;
				break;
			default:
				icon = R.drawable.pink_charging;
				break;				
			}
			
			// if colour change is enabled, change the colour depending on battery level
			if (colourChange) {
				if (percentageInt < 40) {
					icon = R.drawable.orange_charging;
				}
				if (percentageInt < 20) {
					icon = R.drawable.red_charging;
				}
			}
			
			// Overwrites the battery text already set on the builder and the layout with charging
			// text and the plugged-in time.
			mNotificationBuilder
					.setSmallIcon(icon)
					.setContentTitle("Charging " + percentage + "%")
					.setContentText("Plugged in at: " + pluggedTime)
					.setTicker("Charging");			
			layout.setTextViewText(R.id.textView1, "Charging " + percentage + "%");
			layout.setTextViewText(R.id.percentage, "Plugged in at: " + pluggedTime);
			layout.setImageViewResource(R.id.imageView1, icon);
			
			// if text charging icon enabled
			if (textOnly) {
				mNotificationBuilder.setSmallIcon(R.drawable.tchargingicon);
				layout.setImageViewResource(R.id.imageView1, R.drawable.tchargingicon);
			}
		} else {
			// Charging icon disabled but still charging: only the text switches to charging, and
			// the icon stays the level-based battery picture.
			if (charging) {
				
				mNotificationBuilder
						.setContentTitle("Charging " + percentage + "%")
						.setContentText("Plugged in at: " + pluggedTime)
						.setTicker("Charging");
				layout.setTextViewText(R.id.textView1, "Charging " + percentage + "%");
				layout.setTextViewText(R.id.percentage, "Plugged in at: " + pluggedTime);
			}
			if (textOnly) {
				// The second argument sets the icon level, so the drawable shows the item for this
				// percentage.
				mNotificationBuilder.setSmallIcon(R.drawable.text_levellist, percentageInt);
				layout.setImageViewResource(R.id.imageView1, R.drawable.text_levellist);
			} else {
				int icon_levellist = R.drawable.pink_icon_levellist; //Default icon 

				// set icon colour
				switch (colour) {
				case 0:
					icon_levellist = R.drawable.pink_icon_levellist;
					break;
				case 1:
					icon_levellist = R.drawable.red_icon_levellist;
					break;
				case 2:
					icon_levellist = R.drawable.orange_icon_levellist;
					break;
				default:
					icon_levellist = R.drawable.pink_icon_levellist;
					break;				
				}
				
				// if colour change is enabled, change the colour depending on battery level
				if (colourChange) {
					if (percentageInt < 40) {
						icon_levellist = R.drawable.orange_icon_levellist;
					}
					if (percentageInt < 20) {
						icon_levellist = R.drawable.red_icon_levellist;
					}
				}
				mNotificationBuilder.setSmallIcon(icon_levellist, percentageInt);
				layout.setImageViewResource(R.id.imageView1, icon_levellist);
			}
		}

		// notification
		Notification notification = mNotificationBuilder.getNotification();

		// set text colours
		if (Build.VERSION.SDK_INT >= 11) {
			layout.setTextColor(R.id.textView1, res.getColor(android.R.color.white)); 
			layout.setTextColor(R.id.percentage, res.getColor(android.R.color.white));
		}

		// Setting the image level, and the white text above, take effect because the layout is
		// attached as contentView next, replacing whatever content view the builder produced.
		layout.setInt(R.id.imageView1, "setImageLevel", percentageInt);
		notification.contentView = layout;

		//set levellist icon
		if (!chargeIcon) {
			// With the charging icon option off, the small icon always came from the branch that
			// passes a level, and this sets the same percentage on the notification directly.
			notification.iconLevel = percentageInt;
		}

		//issue notification
		mNotificationManager.notify(BATT_NOTE_ID, notification);
	}

	// unplugged broadcast receiver
	public BroadcastReceiver mPowerDisconnected = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// commit writes synchronously, so the showNotification call below already reads the
			// new unplugged time from this prefs file.
			SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
			SharedPreferences.Editor editor = settings.edit();
			// Formats as abbreviated month, two-digit day, unpadded 12-hour hour, minutes and an
			// AM/PM marker.
			String date = (String) DateFormat.format("MMM dd h:mmaa", new Date());
			editor.putString("unpluggedTime", date);
			editor.commit();

			// A fixed not-charging flag is passed instead of the stored status, which may still
			// say charging until the next battery-changed broadcast; the percentage is the last
			// stored one.
			showNotification(String.valueOf(mBatteryPercentage), false);
			Log.d("RalbeNex", "Connected");
		}
	};

	// plugged broadcast receiver
	public BroadcastReceiver mPowerConnected = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
			SharedPreferences.Editor editor = settings.edit();
			String date = (String) DateFormat.format("MMM dd h:mmaa", new Date());
			editor.putString("pluggedTime", date);
			editor.commit();

			// Mirrors the unplug receiver: stores the plugged time, then redraws with a fixed
			// charging flag so charging text and icon appear without waiting for a battery update.
			showNotification(String.valueOf(mBatteryPercentage), true);
			Log.d("RalbeNex", "Disconnected");
		}
	};
}
