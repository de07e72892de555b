/*
 * Keeps the home-screen battery widget image in step with the battery level. onCreate reads the
 * current sticky battery-changed intent once to draw at once, and a registered receiver redraws on
 * each later change. Both paths compute the percentage from level and scale and call updateWidget,
 * which picks a drawable from the preferences and pushes it to every instance of the widget
 * provider.
 */
package service;

import android.app.Service;
import android.appwidget.AppWidgetManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.BatteryManager;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.widget.RemoteViews;

import ralbeNex.BatteryStat.R;

import widget.BatteryStatWidget;

public class BatteryStatWidgetService extends Service {
	private int health;
	private int level;
	private boolean present;
	private int plugged;
	private int scale;
	private int status;
	private String technology;
	private int temperature;
	private int voltage;
	private int mBatteryPercentage;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
	
	@Override
	public void onCreate() {
		super.onCreate();
		
		registerReceiver(mBatteryInfo, new IntentFilter(
				Intent.ACTION_BATTERY_CHANGED));		
		
		// A null receiver registers nothing and only returns the latest sticky battery-changed
		// intent, giving a value for the first draw.
		Intent batteryIntent = getApplicationContext().registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
		level = batteryIntent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);
		scale = batteryIntent.getIntExtra(BatteryManager.EXTRA_SCALE, 0);
		// Same truncating formula as the receiver: level 45 of scale 50 gives 90.
		int percentage = (int) ((float) (level * 100) / scale);		
		updateWidget(String.valueOf(percentage));
	}
	
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Only the receiver from onCreate needs unregistering, since the null-receiver call
		// registered nothing.
		unregisterReceiver(mBatteryInfo);
	}		
	
	public BroadcastReceiver mBatteryInfo = new BroadcastReceiver() {
		public int getPercentage() {
			return (int) ((float) (level * 100) / scale);
		}

		@Override
		public void onReceive(Context context, Intent intent) {
			// The widget percentage depends on level and scale alone; missing int extras default
			// to 0.
			health = intent.getIntExtra(BatteryManager.EXTRA_HEALTH, 0);
			level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);
			plugged = intent.getIntExtra(BatteryManager.EXTRA_PLUGGED, 0);
			present = intent.getExtras().getBoolean(BatteryManager.EXTRA_PRESENT);
			scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, 0);
			status = intent.getIntExtra(BatteryManager.EXTRA_STATUS, 0);
			technology = intent.getExtras().getString(BatteryManager.EXTRA_TECHNOLOGY);
			temperature = intent.getIntExtra(BatteryManager.EXTRA_TEMPERATURE, 0);
			voltage = intent.getIntExtra(BatteryManager.EXTRA_VOLTAGE, 0);
			
			if (status == BatteryManager.BATTERY_STATUS_CHARGING) {
			}

			mBatteryPercentage = getPercentage();
			updateWidget(String.valueOf(mBatteryPercentage));
		}
	};	
	
	private void updateWidget(String percentage){		
		int percentageInt = Integer.parseInt(percentage);	
		
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(this);
		Boolean textOnly = pref.getBoolean("textOnly", false);
		// Shares the display options with the notification service, but the widget has no charging
		// icon or level-based colour change.
		int colour = Integer.parseInt(pref.getString("IconColour", "0"));
		
		AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(this);
		RemoteViews remoteViews = new RemoteViews(this.getPackageName(), R.layout.widget_layout);
		
	    ComponentName thisWidget = new ComponentName(this, 
		        BatteryStatWidget.class);
	    
		if (textOnly) {
			remoteViews.setImageViewResource(R.id.logo, R.drawable.text_levellist);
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
			
			remoteViews.setImageViewResource(R.id.logo, icon_levellist);
		}
		// The image level selects the item for this percentage on whichever drawable was set
		// above.
		remoteViews.setInt(R.id.logo, "setImageLevel", percentageInt);
        // Updating by ComponentName applies the same views to every placed instance of the
        // BatteryStatWidget provider.
        appWidgetManager.updateAppWidget(thisWidget, remoteViews);
	}
}
