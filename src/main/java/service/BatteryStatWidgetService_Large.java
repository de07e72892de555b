/*
 * Keeps the large home-screen widget showing battery temperature, voltage, health, charge status
 * and a level icon. On creation the service reads the current sticky battery broadcast so the
 * widget is drawn at once. It then relies on a registered receiver, whose every battery-changed
 * broadcast rewrites the shared fields and redraws. Both paths end in updateWidget, which reads
 * the text-only and icon colour preferences, builds a complete RemoteViews and pushes it to the
 * widget provider. The receiver lives from onCreate until onDestroy unregisters it.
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
import android.graphics.Color;
import android.os.BatteryManager;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.widget.RemoteViews;

import ralbeNex.BatteryStat.R;

import widget.BatteryStatWidget_Large;

public class BatteryStatWidgetService_Large extends Service {

	// Variables used from receiver
	private int level;
	private int mBatteryPercentage;
	private int scale;
	private int temperature;
	private int health;
	private int status;
	private int voltage;
	private boolean present;
	private String technology;
	private int plugged;


    /**
     * Registered in onCreate; each broadcast overwrites the shared fields before redrawing, so
     * they always hold the latest report.
     */
    public BroadcastReceiver mBatteryInfo = new BroadcastReceiver() {

        // Percent is level over scale in float, truncated: level 150 with scale 200 gives 75. A
        // scale of 0 makes the division infinite or NaN, which the cast turns into
        // Integer.MAX_VALUE or 0.
        public int getPercentage() {
            return (int) ((float) (level * 100) / scale);
        }

        @Override
        public void onReceive(Context context, Intent intent) {

        	// A missing int extra reads as 0.
        	health = intent.getIntExtra("health", 0);
            level = intent.getIntExtra("level", 0);
            plugged = intent.getIntExtra("plugged", 0);
            present = intent.getExtras().getBoolean("present");
            scale = intent.getIntExtra("scale", 0);
            status = intent.getIntExtra("status", 0);
            technology = intent.getExtras().getString("technology");
            temperature = intent.getIntExtra("temperature", 0);
            voltage = intent.getIntExtra("voltage", 0);

            if (status == BatteryManager.BATTERY_STATUS_CHARGING) {

            }

            mBatteryPercentage = getPercentage();

            updateWidget(mBatteryPercentage, temperature, voltage, health, status, plugged);

        }
    };


	@Override
	public IBinder onBind(Intent intent) {
		// Binding is refused; the service only runs in its started form.
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();

        registerReceiver(this.mBatteryInfo, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));

        // Read the current sticky battery state so the widget is filled right away
		Intent batteryIntent = this.getApplicationContext().registerReceiver(null,	new IntentFilter(Intent.ACTION_BATTERY_CHANGED));

		level = batteryIntent.getIntExtra("level", 0);
		scale = batteryIntent.getIntExtra("scale", 0);
		health = batteryIntent.getIntExtra("health", 0);
		temperature = batteryIntent.getIntExtra("temperature", 0);
		voltage = batteryIntent.getIntExtra("voltage", 0);
		plugged = batteryIntent.getIntExtra("plugged", 0);
		status = batteryIntent.getIntExtra("status", 0);

		// Same formula as the receiver's getPercentage, which is not reachable here because it
		// belongs to the anonymous receiver; level 45 with scale 100 gives 45.
		int percentage = (int) ((float) (level * 100) / scale);


		updateWidget(percentage, temperature, voltage, health, status, plugged);

	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Pairs with the registration in onCreate; without it the receiver would outlive the
		// service.
		unregisterReceiver(this.mBatteryInfo);

	}

	private void updateWidget(int percentage, int temp, int voltage, int health, int status, int plugged) {
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(this);
		Boolean textOnly = pref.getBoolean("textOnly", false);
		// The colour index is stored as a string and parsed, so a non-numeric value throws
		// NumberFormatException.
		int colour = Integer.parseInt(pref.getString("IconColour", "0"));


		AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(this);

		// A fresh RemoteViews is built on every call, so every switch sets its text in each
		// branch, including the defaults.
		// The launcher reapplies it to the placed views, so the health colour is reset to the
		// layout's white before a bad health sets it to red.
		RemoteViews remoteViews = new RemoteViews(getPackageName(), R.layout.widget_layout_large);

		// Naming the provider class makes updateAppWidget replace the views of every placed
		// instance of this widget at once.
		ComponentName thisWidget = new ComponentName(this, BatteryStatWidget_Large.class);

		// The battery reports tenths of a degree; integer division truncates toward zero, so 287
		// shows 28°C and -15 shows -1°C.
		remoteViews.setTextViewText(R.id.BatteryText, "Temp: " + (temp / 10) + "°C");

		remoteViews.setTextViewText(R.id.BatteryText1, "Voltage: " + voltage + "mV");

		remoteViews.setTextColor(R.id.BatteryText2, Color.WHITE);
		// Only dead, overheat, over-voltage and unspecified failure turn the line red; good,
		// unknown and cold stay white, and an unlisted code shows a bare label.
		switch(health){

		case BatteryManager.BATTERY_HEALTH_DEAD:
			remoteViews.setTextViewText(R.id.BatteryText2, "Health: DEAD");
			remoteViews.setTextColor(R.id.BatteryText2, Color.RED);
			break;
		case BatteryManager.BATTERY_HEALTH_GOOD:
			remoteViews.setTextViewText(R.id.BatteryText2, "Health: Good");
			break;
		case BatteryManager.BATTERY_HEALTH_OVERHEAT:
			remoteViews.setTextViewText(R.id.BatteryText2, "Health: Overheat");
			remoteViews.setTextColor(R.id.BatteryText2, Color.RED);
			break;
		case BatteryManager.BATTERY_HEALTH_OVER_VOLTAGE:
			remoteViews.setTextViewText(R.id.BatteryText2, "Health: Over Voltage");
			remoteViews.setTextColor(R.id.BatteryText2, Color.RED);
			break;
		case BatteryManager.BATTERY_HEALTH_UNKNOWN:
			remoteViews.setTextViewText(R.id.BatteryText2, "Health: Unknown");
			break;
		case BatteryManager.BATTERY_HEALTH_UNSPECIFIED_FAILURE:
			remoteViews.setTextViewText(R.id.BatteryText2, "Health: Failure");
			remoteViews.setTextColor(R.id.BatteryText2, Color.RED);
			break;
		case BatteryManager.BATTERY_HEALTH_COLD:
			remoteViews.setTextViewText(R.id.BatteryText2, "Health: Cold");
			break;
		default:
			remoteViews.setTextViewText(R.id.BatteryText2, "Health: ");
			break;
		}

		switch(status){
		case BatteryManager.BATTERY_STATUS_CHARGING:
			// While charging, only AC and USB sources are named; any other plugged value leaves
			// the bare label.
			switch(plugged){
			case BatteryManager.BATTERY_PLUGGED_AC:
				remoteViews.setTextViewText(R.id.BatteryText3, "Status: Charging (AC)");
				break;
			case BatteryManager.BATTERY_PLUGGED_USB:
				remoteViews.setTextViewText(R.id.BatteryText3, "Status: Charging (USB)");
				break;
			default:
				remoteViews.setTextViewText(R.id.BatteryText3, "Status: ");
				break;
			}
			break;
		case BatteryManager.BATTERY_STATUS_FULL:
			remoteViews.setTextViewText(R.id.BatteryText3, "Status: Full");
			break;
		case BatteryManager.BATTERY_STATUS_DISCHARGING:
			remoteViews.setTextViewText(R.id.BatteryText3, "Status: Draining");
			break;
		// Not charging is shown the same as discharging.
		case BatteryManager.BATTERY_STATUS_NOT_CHARGING:
			remoteViews.setTextViewText(R.id.BatteryText3, "Status: Draining");
			break;
		case BatteryManager.BATTERY_STATUS_UNKNOWN:
			remoteViews.setTextViewText(R.id.BatteryText3, "Status: Unknown");
			break;
		default:

			remoteViews.setTextViewText(R.id.BatteryText3, "Status: ");

			break;

		}

		if (textOnly) {
			remoteViews.setImageViewResource(R.id.logo_large, R.drawable.text_levellist);
		} else {
			int icon_levellist;

			// Index 0 and any unlisted index give pink, 1 gives red, 2 gives orange.
			switch(colour){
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

			remoteViews.setImageViewResource(R.id.logo_large, icon_levellist);
		}
		// Applied after either image choice, so the level-list drawable shows the item whose level
		// range holds the percentage, for example 45.
		remoteViews.setInt(R.id.logo_large, "setImageLevel", percentage);

		appWidgetManager.updateAppWidget(thisWidget, remoteViews);
	}
}
