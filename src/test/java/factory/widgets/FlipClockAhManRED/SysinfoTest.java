/*
 * Robolectric test of the dlg_sysinfo screen. It stubs file-system stats, memory info and a
 * battery broadcast, then compares the exact text of each info view.
 */
package factory.widgets.FlipClockAhManRED;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowStatFs;

@RunWith(RobolectricTestRunner.class)
public class SysinfoTest {

	@Test
	public void showsStorageMemoryAndBattery() {
		Context context = RuntimeEnvironment.getApplication();
		// 4096-byte blocks: 393216 of them are 1.5 GB, 25600 are 100 MB.
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 500000, 393216, 393216);
		ShadowStatFs.registerStats(Environment.getDataDirectory(), 500000, 25600, 25600);
		ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
		// 512 MiB, which the screen shows as "512Mb".
		mi.availMem = 512L * 1048576L;
		shadowOf((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).setMemoryInfo(mi);

		// The screen is created before the broadcast so that its battery receiver is registered to
		// get it.
		dlg_sysinfo screen = Robolectric.buildActivity(dlg_sysinfo.class).setup().get();
		// 45 of a scale of 100 gives 45%. The temperature is in tenths of a degree, so 305 is
		// 30.5°C, and 30.5 × 9/5 + 32 gives 86.90°F.
		context.sendBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra("level", 45)
				.putExtra("scale", 100).putExtra("temperature", 305));
		// Idling delivers the broadcast to the screen's receiver.
		shadowOf(android.os.Looper.getMainLooper()).idle();

		assertEquals("SD Card Storage free:\n1.5GB", text(screen, R.id.textviewfree));
		assertEquals("Internal Storage free:\n100MB", text(screen, R.id.textviewintmem));
		assertEquals("Internal Memory free:\n512Mb", text(screen, R.id.textviewramfree));
		assertEquals("Battery Level:\n45%", text(screen, R.id.batteryLevel));
		assertEquals("Battery Temperature:\n30.5\u00b0C / 86.90\u00b0F", text(screen, R.id.batteryTemp));
	}

	static String text(android.app.Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}
}
