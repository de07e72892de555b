package widget;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;

import service.BatteryStatWidgetService;

public class BatteryStatWidget extends AppWidgetProvider {
	// The service that fills this kind of widget.
	private final Class<?> service;

	public BatteryStatWidget() {
		this(BatteryStatWidgetService.class);
	}

	protected BatteryStatWidget(Class<?> service) {
		this.service = service;
	}

	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
		context.startService(new Intent(context, service));
	}

	@Override
	public void onDisabled(Context context) {
		// The last widget of this kind is gone: its service unregisters its receiver in onDestroy.
		context.stopService(new Intent(context, service));
	}
}
