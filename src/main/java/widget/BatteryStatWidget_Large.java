/*
 * Large widget provider: it starts and stops the large widget's service instead.
 */
package widget;

import service.BatteryStatWidgetService_Large;

public class BatteryStatWidget_Large extends BatteryStatWidget {

	public BatteryStatWidget_Large() {
		super(BatteryStatWidgetService_Large.class);
	}
}
