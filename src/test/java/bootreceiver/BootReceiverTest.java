/*
 * Checks that a boot-completed broadcast starts BatteryStatService only when the startOnBoot
 * preference is true.
 */
package bootreceiver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class BootReceiverTest {
	private final Application app = RuntimeEnvironment.getApplication();

	private Intent boot(boolean startOnBoot) {
		// commit() writes before it returns, so the value is in place before the broadcast goes
		// out.
		PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("startOnBoot", startOnBoot).commit();
		app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		// Robolectric queues broadcasts on the main looper; idling it runs the receivers before
		// the started service is read.
		shadowOf(Looper.getMainLooper()).idle();
		// Returns null if no service was started, which the off case relies on.
		return shadowOf(app).getNextStartedService();
	}

	@Test
	public void bootStartsTheServiceWhenStartOnBootIsOn() {
		assertEquals("service.BatteryStatService", boot(true).getComponent().getClassName());
	}

	@Test
	public void bootStartsNothingWhenStartOnBootIsOff() {
		assertNull(boot(false));
	}
}
