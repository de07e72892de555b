/*
 * Places small and large battery widgets through a shadowed widget manager and checks what they
 * show after battery broadcasts. The small widget shows a coloured level icon, and the large one
 * shows temperature, voltage, health, charge status and level. LauncherShadow sends provider-wide
 * updates on to the placed widgets, so the views read here carry what the services set. It also
 * checks that disabling each provider stops that provider's own service.
 */
package widget;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Service;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.graphics.Color;
import android.os.BatteryManager;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAppWidgetManager;

import ralbeNex.BatteryStat.R;
import service.BatteryStatWidgetService;
import service.BatteryStatWidgetService_Large;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = LauncherShadow.class)
public class BatteryStatWidgetTest {
	private final Application app = RuntimeEnvironment.getApplication();
	/**
	 * The shadow plays the launcher: it places widgets and keeps their views.
	 */
	private final ShadowAppWidgetManager launcher = shadowOf(AppWidgetManager.getInstance(app));

	/**
	 * Temperature 289 and voltage 4100 are fixed, while level, health and plug type vary. The
	 * broadcast is sticky, so a service created after it still gets the last state.
	 */
	private void battery(int level, int health, int plugged) {
		app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
				.putExtra(BatteryManager.EXTRA_LEVEL, level)
				.putExtra(BatteryManager.EXTRA_SCALE, 100)
				.putExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_CHARGING)
				.putExtra(BatteryManager.EXTRA_PLUGGED, plugged)
				.putExtra(BatteryManager.EXTRA_HEALTH, health)
				.putExtra(BatteryManager.EXTRA_TEMPERATURE, 289)
				.putExtra(BatteryManager.EXTRA_VOLTAGE, 4100));
	}

	// Places a widget, as the launcher does, and creates the service that its provider started.
	private View place(Class<? extends BatteryStatWidget> provider, int layout, Class<? extends Service> service) {
		// createWidget calls the provider's onUpdate, which starts the service class the provider
		// was built with.
		int id = launcher.createWidget(provider, layout);
		Intent started = shadowOf(app).getNextStartedService();
		assertEquals(service.getName(), started.getComponent().getClassName());
		// Robolectric only records the start, so the service is created here to let it update the
		// widget.
		Robolectric.buildService(service, started).create();
		// Returns the view the launcher keeps, which the health test reads again after a later
		// update.
		return launcher.getViewFor(id);
	}

	private static String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	@Test
	public void smallWidgetShowsTheColourIconAtTheLevel() {
		// IconColour "1" selects red, as in the service test.
		PreferenceManager.getDefaultSharedPreferences(app).edit().putString("IconColour", "1").commit();
		battery(45, BatteryManager.BATTERY_HEALTH_GOOD, BatteryManager.BATTERY_PLUGGED_AC);
		ImageView logo = place(BatteryStatWidget.class, R.layout.widget_layout, BatteryStatWidgetService.class)
				.findViewById(R.id.logo);

		assertEquals(R.drawable.red_icon_levellist, shadowOf(logo.getDrawable()).getCreatedFromResId());
		// Level 45 on a scale of 100 becomes the drawable's level.
		assertEquals(45, logo.getDrawable().getLevel());
	}

	@Test
	public void largeWidgetShowsTheBatteryDetails() {
		battery(80, BatteryManager.BATTERY_HEALTH_GOOD, BatteryManager.BATTERY_PLUGGED_AC);
		View view = place(BatteryStatWidget_Large.class, R.layout.widget_layout_large, BatteryStatWidgetService_Large.class);

		// The temperature extra is in tenths of a degree: 289 shows as 28°C, with the fraction
		// dropped.
		assertEquals("Temp: 28°C", text(view, R.id.BatteryText));
		// The voltage extra 4100 is shown as given, in mV.
		assertEquals("Voltage: 4100mV", text(view, R.id.BatteryText1));
		assertEquals("Health: Good", text(view, R.id.BatteryText2));
		// The status text joins the charging status with the plug type in brackets.
		assertEquals("Status: Charging (AC)", text(view, R.id.BatteryText3));
		assertEquals(80, ((ImageView) view.findViewById(R.id.logo_large)).getDrawable().getLevel());
	}

	@Test
	public void largeWidgetShowsBadHealthInRedWhileItLastsAndNoStatusForAnotherCharger() {
		battery(80, BatteryManager.BATTERY_HEALTH_OVERHEAT, BatteryManager.BATTERY_PLUGGED_WIRELESS);
		View view = place(BatteryStatWidget_Large.class, R.layout.widget_layout_large, BatteryStatWidgetService_Large.class);

		assertEquals("Health: Overheat", text(view, R.id.BatteryText2));
		assertEquals(Color.RED, ((TextView) view.findViewById(R.id.BatteryText2)).getCurrentTextColor());
		// With a wireless plug the status text is empty after its label.
		assertEquals("Status: ", text(view, R.id.BatteryText3));

		battery(80, BatteryManager.BATTERY_HEALTH_GOOD, BatteryManager.BATTERY_PLUGGED_AC);
		// Delivers the new sticky broadcast to the service that is already running.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("Health: Good", text(view, R.id.BatteryText2));
		// The health text goes back to white once health is good again.
		assertEquals(Color.WHITE, ((TextView) view.findViewById(R.id.BatteryText2)).getCurrentTextColor());
	}

	@Test
	public void removingTheLastWidgetStopsItsService() {
		Intent disabled = new Intent(AppWidgetManager.ACTION_APPWIDGET_DISABLED);
		// onReceive with the disabled action reaches onDisabled, which stops the service the
		// provider was built with.
		new BatteryStatWidget().onReceive(app, disabled);
		assertEquals(BatteryStatWidgetService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
		new BatteryStatWidget_Large().onReceive(app, disabled);
		// The large provider stops its own service, not the small one.
		assertEquals(BatteryStatWidgetService_Large.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
	}
}
