/*
 * Starts the battery notification service when a broadcast arrives, but only if the default shared
 * preference "startOnBoot" is true; a missing key counts as false.
 */
package bootreceiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.preference.PreferenceManager;

import service.BatteryStatService;

public class BootReceiver extends BroadcastReceiver {
	Intent service;

	@Override
	public void onReceive(Context context, Intent intent) {
		Boolean startOnBoot = PreferenceManager.getDefaultSharedPreferences(
				context).getBoolean("startOnBoot", false);

		if (startOnBoot) {
			service = new Intent(context, BatteryStatService.class);
			context.startService(service);
		}
	}
}
