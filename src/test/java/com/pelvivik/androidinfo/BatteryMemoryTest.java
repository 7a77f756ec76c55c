/*
 * Robolectric tests of the Battery and Memory tabs. The battery test sends sticky
 * ACTION_BATTERY_CHANGED broadcasts and checks the rows. It also checks that the tab's receiver is
 * registered only while that tab is selected. The memory tests fake ActivityManager memory, StatFs
 * sizes, external storage state and the USB host feature. They then check the section and value
 * rows and the toast a row tap shows.
 */
package com.pelvivik.androidinfo;

import static com.pelvivik.androidinfo.Screens.rows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.BatteryManager;
import android.os.Environment;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class BatteryMemoryTest {

    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Scale is fixed at 100, so the level is already a percent. The broadcast is sticky, so a
     * receiver registered later still receives it. The looper is idled afterwards so the tab
     * handles it.
     */
    private void sendBattery(int level, int status, int plugged, int temperature, int voltage) {
        Intent intent = new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, level)
                .putExtra(BatteryManager.EXTRA_SCALE, 100)
                .putExtra(BatteryManager.EXTRA_STATUS, status)
                .putExtra(BatteryManager.EXTRA_HEALTH, BatteryManager.BATTERY_HEALTH_GOOD)
                .putExtra(BatteryManager.EXTRA_PLUGGED, plugged)
                .putExtra(BatteryManager.EXTRA_TECHNOLOGY, "Li-ion")
                .putExtra(BatteryManager.EXTRA_TEMPERATURE, temperature)
                .putExtra(BatteryManager.EXTRA_VOLTAGE, voltage);
        app.sendStickyBroadcast(intent);
        Screens.idle();
    }

    /**
     * True when any receiver registered on the application filters for ACTION_BATTERY_CHANGED.
     */
    private boolean batteryReceiverRegistered() {
        for (ShadowApplication.Wrapper wrapper : shadowOf(app).getRegisteredReceivers()) {
            if (wrapper.getIntentFilter().hasAction(Intent.ACTION_BATTERY_CHANGED)) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void batteryTabFollowsTheBroadcastAndUnregistersWhenLeft() {
        // This is sent before the activity starts, so the tab can only learn these values from the
        // sticky intent. The temperature 312 is in tenths of a degree and shows as 31.2 ℃.
        sendBattery(45, BatteryManager.BATTERY_STATUS_CHARGING, BatteryManager.BATTERY_PLUGGED_USB, 312, 4012);
        TabActivity activity = Screens.start();
        Screens.select(activity, "Battery");
        ListView list = activity.findViewById(R.id.lvBatteryInfo);
        List<String> rows = rows(list);
        assertEquals(Arrays.asList("Level | 45 %", "Status | Charging", "Power Source | USB Port",
                "Health | Good", "Technology | Li-ion", "Temperature | 31.2 \u2103", "Voltage | 4012 mV"),
                rows.subList(0, 7));
        // Capacity is not part of the broadcast, so only its form is checked.
        assertTrue(rows.get(7), rows.get(7).matches("Capacity \\| \\d+ mAh"));

        // Not charging: the plug is not reported.
        sendBattery(80, BatteryManager.BATTERY_STATUS_DISCHARGING, BatteryManager.BATTERY_PLUGGED_USB, 250, 3900);
        rows = rows(list);
        assertEquals(8, rows.size());
        assertEquals("Level | 80 %", rows.get(0));
        assertEquals("Status | Discharging", rows.get(1));
        assertEquals("Power Source | Battery", rows.get(2));

        // Switching to another tab must remove the receiver.
        assertTrue(batteryReceiverRegistered());
        Screens.select(activity, "Features");
        assertFalse(batteryReceiverRegistered());
    }

    @Test
    public void memoryTabShowsRamAndStorageSections() {
        ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
        // 4 GiB total with 1.5 GiB available gives Free 1.5 GB and Used 4 - 1.5 = 2.5 GB.
        memoryInfo.totalMem = 4L << 30;
        memoryInfo.availMem = 3L << 29;
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setMemoryInfo(memoryInfo);
        // ShadowStatFs uses 4096-byte blocks. 16 << 18 blocks is 16 GiB and 1 << 19 available
        // blocks is 2 GiB, so Free follows the available count, not the zero free count.
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 16 << 18, 0, 1 << 19);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // External storage: 1 << 19 blocks is 2 GiB total, and 3 << 17 available blocks is 1.5
        // GiB.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1 << 19, 0, 3 << 17);
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_USB_HOST, true);

        TabActivity activity = Screens.start();
        Screens.select(activity, "Memory");
        ListView list = activity.findViewById(R.id.lvMemoryInfo);
        List<String> rows = rows(list);
        assertEquals(Arrays.asList("RAM", "Total | 4 GB", "Free | 1.5 GB", "Used | 2.5 GB",
                "Internal", "Total | 16 GB", "Free | 2 GB", "External",
                "Path | " + Environment.getExternalStorageDirectory().getAbsolutePath(),
                "Total | 2 GB", "Free | 1.5 GB", "Java Heap"), rows.subList(0, 12));
        // Row 12, under the Java Heap header, is not checked.
        assertEquals(Arrays.asList("USB OTG", "Supported | Yes"), rows.subList(13, 15));

        // Row 1 is the RAM Total row; a tap toasts its title and value joined by a colon.
        list.getChildAt(1).performClick();
        assertEquals("Total: 4 GB", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void memoryTabLeavesOutExternalStorageThatIsNotMounted() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        TabActivity activity = Screens.start();
        Screens.select(activity, "Memory");

        List<String> rows = rows((ListView) activity.findViewById(R.id.lvMemoryInfo));
        assertFalse(rows.contains("External"));
        // With no USB host feature set, the last row reads No.
        assertEquals("Supported | No", rows.get(rows.size() - 1));
    }
}
