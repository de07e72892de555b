/*
 * Main screen with three buttons: two start and stop the same battery service, and the third opens
 * the settings screen.
 */
package ralbeNex;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import preferences.EditPreferences;
import ralbeNex.BatteryStat.R;
import service.BatteryStatService;

public class BatteryStatActivity extends Activity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);
		// One explicit intent serves both the start and stop handlers, so they address the same
		// service; it is final so the anonymous listeners can capture it.
		final Intent service = new Intent(this, BatteryStatService.class);

		findViewById(R.id.start).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				startService(service);
			}
		});
		findViewById(R.id.stop).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				stopService(service);
			}
		});
		findViewById(R.id.settings).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				startActivity(new Intent(BatteryStatActivity.this, EditPreferences.class));
			}
		});
	}
}
