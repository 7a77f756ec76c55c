/*
 * Robolectric tests of the General, Display, System and Features tabs. Each test starts
 * TabActivity and either uses the General tab it opens on or selects another tab by title. The
 * rows are then checked against Build values, screen metrics, runtime and kernel properties, or
 * features set on the package manager's shadow.
 */
package com.pelvivik.androidinfo;

import static com.pelvivik.androidinfo.Screens.rows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Build;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class InfoTabsTest {

    @Test
    public void generalTabShowsTheBuildAndARowTapToastsIt() {
        ShadowBuild.setModel("Pixel 9");
        ShadowBuild.setManufacturer("Acme");
        ShadowBuild.setVersionRelease("15");
        TabActivity activity = Screens.start();

        ListView list = activity.findViewById(R.id.lvGeneralInfo);
        List<String> rows = rows(list);
        // General is shown at start without selecting it; rows 2 to 9 are not checked.
        assertEquals(12, rows.size());
        assertEquals("Model | Pixel 9", rows.get(0));
        assertEquals("Manufacture | Acme", rows.get(1));
        assertEquals("Android Version |  (15)", rows.get(10));
        // 35 is the SDK level this test runs under, not a value set here.
        assertEquals("API Level | 35", rows.get(11));

        // A tap toasts the row's title and value joined by a colon.
        list.getChildAt(0).performClick();
        assertEquals("Model: Pixel 9", ShadowToast.getTextOfLatestToast());
    }

    @Test
    @Config(qualifiers = "w400dp-h700dp-xhdpi")
    public void displayTabFollowsTheScreen() {
        TabActivity activity = Screens.start();
        Screens.select(activity, "Display");

        List<String> rows = rows((ListView) activity.findViewById(R.id.lvDisplayInfo));
        assertEquals(7, rows.size());
        // 400 by 700 dp at xhdpi, which is 320 dpi or 2 pixels per dp, gives 800 x 1400 pixels.
        assertEquals("Resolution | 800 x 1400 pixel", rows.get(0));
        assertEquals("Software Density | 320 dpi (XHDPI)", rows.get(1));
        // 2.5 by 4.375 inches: a 5.0 inch diagonal, and 1612.5 pixels along it.
        assertEquals("Pixel Density | 322 ppi", rows.get(2));
        assertEquals("Font Scale | 1.0", rows.get(3));
        assertEquals("Physical Size | 5.0 inch", rows.get(4));
        // Row 5 is not checked.
        assertEquals("Refresh Rate | 60 Hz", rows.get(6));
    }

    @Test
    public void systemTabShowsBuildAndRuntime() {
        TabActivity activity = Screens.start();
        Screens.select(activity, "System");

        List<String> rows = rows((ListView) activity.findViewById(R.id.lvSystemInfo));
        assertEquals(10, rows.size());
        assertEquals("Board | " + Build.BOARD, rows.get(1));
        // Cores, ABIs and kernel rows are compared with what the running JVM and Build report, so
        // they hold on any host.
        assertEquals("Cores | " + Runtime.getRuntime().availableProcessors(), rows.get(3));
        // Only the min - max MHz form of the clock speeds is checked, not their values.
        assertTrue(rows.get(4), rows.get(4).matches("Clock Speed \\| \\d+ MHz - \\d+ MHz"));
        assertEquals("Instruction Sets | " + String.join(", ", Build.SUPPORTED_ABIS), rows.get(5));
        assertEquals("Kernel Version | " + System.getProperty("os.version"), rows.get(8));
        assertEquals("Kernel Architecture | " + System.getProperty("os.arch"), rows.get(9));
    }

    @Test
    public void featuresTabSaysYesOrNo() {
        // Only these two features are set; they appear as rows 0 and 3 of seven.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature("android.hardware.nfc", true);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature("android.hardware.bluetooth", false);
        TabActivity activity = Screens.start();
        Screens.select(activity, "Features");

        List<String> rows = rows((ListView) activity.findViewById(R.id.lvFeatures));
        assertEquals(Arrays.asList("Bluetooth | No", "NFC | Yes"), Arrays.asList(rows.get(0), rows.get(3)));
        assertEquals(7, rows.size());
    }
}
