/*
 * Robolectric tests of the Apps tab. Before each test three fake packages are installed, and
 * TabActivity is opened through the Screens helpers. The tests pick app types in the spinner and
 * check the listed names and the app count. They also check the details dialog that a row tap
 * opens after a delay: version, dates, installer, storage sizes from StorageStatsManager,
 * permissions and its two buttons. Further cases cover a load that finishes after another type was
 * chosen, leaving before the dialog shows, and a denied usage stats access.
 */
package com.pelvivik.androidinfo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.AppOpsManager;
import android.app.usage.StorageStats;
import android.app.usage.StorageStatsManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Process;
import android.os.storage.StorageManager;
import android.os.storage.StorageVolume;
import android.provider.Settings;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.StorageVolumeBuilder;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.UUID;

@RunWith(RobolectricTestRunner.class)
public class AppsTest {

    private final Context app = RuntimeEnvironment.getApplication();

    /**
     * Every package gets the same version 1.2 (12), install and update times and target SDK 33, so
     * the dialog assertions can match them. Only the name, label, flags, permissions and installer
     * vary.
     */
    private void install(String packageName, String label, int flags, String[] permissions, String installer) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.versionName = "1.2";
        info.versionCode = 12;
        info.firstInstallTime = 1_600_000_000_000L;
        info.lastUpdateTime = 1_700_000_000_000L;
        info.requestedPermissions = permissions;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        info.applicationInfo.nonLocalizedLabel = label;
        info.applicationInfo.flags = flags;
        info.applicationInfo.targetSdkVersion = 33;
        shadowOf(app.getPackageManager()).installPackage(info);
        app.getPackageManager().setInstallerPackageName(packageName, installer);
    }

    @Before
    public void installApps() {
        // zeta has two permissions and an installer, Alpha has null permissions and a null
        // installer, and the phone package is the only one with FLAG_SYSTEM, so the spinner types
        // split them apart.
        install("com.example.zeta", "zeta", 0, new String[]{"android.permission.CAMERA", "android.permission.INTERNET"},
                "com.android.vending");
        install("com.example.alpha", "Alpha", 0, null, null);
        install("com.example.phone", "Phone Services", ApplicationInfo.FLAG_SYSTEM, new String[0], "system");
    }

    /**
     * Reads every laid-out row as "label package" in row order, so the assertions check ordering
     * as well as content.
     */
    private static List<String> names(ListView list) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            names.add(((TextView) list.getChildAt(i).findViewById(R.id.tvAppName)).getText() + " "
                    + ((TextView) list.getChildAt(i).findViewById(R.id.tvPackageName)).getText());
        }
        return names;
    }

    private static String text(AlertDialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    /**
     * Clicks the row, then runs the main looper one second ahead, because the dialog only appears
     * after that wait. Returns the newest dialog Robolectric recorded.
     */
    private static AlertDialog tap(TabActivity activity, ListView list, int position) {
        list.performItemClick(list.getChildAt(position), position, position);
        shadowOf(activity.getMainLooper()).idleFor(Duration.ofSeconds(1));
        return (AlertDialog) ShadowAlertDialog.getLatestDialog();
    }

    @Test
    public void appsTabListsAppsByTypeAndShowsTheDetailsDialog() {
        // The stats are 3 MiB of code, 1 MiB of data and 1536 bytes of cache. getValue prints them
        // as 3 MB, 1024 KB (exactly one MB is not above one) and 1.5 KB, and the dialog's Total
        // reads 4 MB.
        StorageStats stats = new StorageStats();
        stats.codeBytes = 3L << 20;
        stats.dataBytes = 1L << 20;
        stats.cacheBytes = 1536;
        StorageVolume volume = new StorageVolumeBuilder("primary", new File("/storage/emulated"), "Internal",
                Process.myUserHandle(), "mounted").setIsPrimary(true).build();
        // The volume is added before start and the stats after it. The stats are keyed by that
        // volume's UUID, the zeta package and this user, so zeta is the package tapped below.
        shadowOf(app.getSystemService(StorageManager.class)).addStorageVolume(volume);
        TabActivity activity = Screens.start();
        shadowOf(activity.getSystemService(StorageStatsManager.class)).addStorageStats(UUID.fromString(volume.getUuid()),
                "com.example.zeta", Process.myUserHandle(), stats);
        Screens.select(activity, "Apps");

        Spinner spinner = activity.findViewById(R.id.spiAppType);
        ListView list = activity.findViewById(R.id.lvAppsInfo);
        TextView count = activity.findViewById(R.id.tvAppCount);
        // The spinner starts on position 1, which lists the three non-system packages, this app
        // included. They are ordered by label, not by install order or package name.
        assertEquals(1, spinner.getSelectedItemPosition());
        assertEquals(Arrays.asList("Alpha com.example.alpha", "androidinfo com.nskms.androidinfo", "zeta com.example.zeta"),
                names(list));
        assertEquals("3 apps", count.getText().toString());

        // Row 2 is zeta, the last by label.
        AlertDialog dialog = tap(activity, list, 2);
        assertEquals("zeta", shadowOf(dialog).getTitle().toString());
        assertEquals("com.example.zeta", text(dialog, R.id.tvDialogPackageName));
        assertEquals("1.2 (12)", text(dialog, R.id.tvDialogVersion));
        assertEquals("33", text(dialog, R.id.tvDialogTargetSDK));
        assertEquals("Google Play Store", text(dialog, R.id.tvDialogInstaller));
        assertEquals(CommonUtilities.getFormattedDate(new Date(1_600_000_000_000L), CommonUtilities.FORMAT_LONG_DATE),
                text(dialog, R.id.tvDialogInstallationDate));
        assertEquals(CommonUtilities.getFormattedDate(new Date(1_700_000_000_000L), CommonUtilities.FORMAT_LONG_DATE),
                text(dialog, R.id.tvDialogUpdateDate));
        assertEquals("Application: 3 MB", text(dialog, R.id.tvApplicationSize));
        assertEquals("Data: 1024 KB", text(dialog, R.id.tvDataSize));
        assertEquals("Total: 4 MB", text(dialog, R.id.tvTotalSize));
        assertEquals("Cache: 1.5 KB", text(dialog, R.id.tvCacheSize));
        assertEquals(" - android.permission.CAMERA\n - android.permission.INTERNET", text(dialog, R.id.tvDialogPermissions));

        // The neutral button starts the system app details page for the package and leaves the
        // dialog open; only the positive button closes it.
        dialog.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        Intent settings = shadowOf(activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        assertEquals("package:com.example.zeta", settings.getDataString());
        assertTrue(dialog.isShowing());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertFalse(dialog.isShowing());

        // Type 2 keeps only the FLAG_SYSTEM package and type 0 shows all four. The count reads "N
        // apps" even for one.
        spinner.setSelection(2);
        Screens.idle();
        assertEquals(Arrays.asList("Phone Services com.example.phone"), names(list));
        assertEquals("1 apps", count.getText().toString());
        spinner.setSelection(0);
        Screens.idle();
        assertEquals(4, names(list).size());
        assertEquals("4 apps", count.getText().toString());
    }

    @Test
    public void aTypeChosenWhileAnotherLoadsShowsOnlyItsOwnApps() {
        TabActivity activity = Screens.start();
        Screens.select(activity, "Apps");
        List<Runnable> loads = new ArrayList<>();
        // From here background tasks are only queued in loads, not run, so both loads below are
        // still pending when the second type is chosen.
        ShadowPausedAsyncTask.overrideExecutor(loads::add);

        Spinner spinner = activity.findViewById(R.id.spiAppType);
        spinner.setSelection(0);
        Screens.idle();
        spinner.setSelection(2);
        Screens.idle();
        // Runs the all-apps load before the system-apps load. The list must still end with only
        // the app of the last chosen type.
        loads.forEach(Runnable::run);
        Screens.idle();
        assertEquals(Arrays.asList("Phone Services com.example.phone"), names((ListView) activity.findViewById(R.id.lvAppsInfo)));
        assertEquals("1 apps", ((TextView) activity.findViewById(R.id.tvAppCount)).getText().toString());
    }

    @Test
    public void leavingWithinASecondOfATapShowsNoDialog() {
        ActivityController<TabActivity> controller = Screens.launch();
        Screens.select(controller.get(), "Apps");

        ListView list = controller.get().findViewById(R.id.lvAppsInfo);
        // The tap is made and the activity destroyed before the one-second wait ends. Idling
        // afterwards must not show a dialog for the destroyed activity.
        list.performItemClick(list.getChildAt(0), 0, 0);
        controller.pause().stop().destroy();
        shadowOf(controller.get().getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertNull(ShadowAlertDialog.getLatestDialog());
    }

    @Test
    public void withoutUsageAccessTheDialogAsksForItAndShowsZeroSizes() {
        // Setting usage stats access to ignored for this app makes the tap request the usage
        // access settings page and show zero sizes.
        shadowOf(app.getSystemService(AppOpsManager.class)).setMode(AppOpsManager.OPSTR_GET_USAGE_STATS,
                Process.myUid(), app.getPackageName(), AppOpsManager.MODE_IGNORED);
        TabActivity activity = Screens.start();
        Screens.select(activity, "Apps");

        AlertDialog dialog = tap(activity, (ListView) activity.findViewById(R.id.lvAppsInfo), 0);
        assertEquals(Settings.ACTION_USAGE_ACCESS_SETTINGS, shadowOf(activity).getNextStartedActivityForResult().intent.getAction());
        assertEquals("Alpha", shadowOf(dialog).getTitle().toString());
        // Alpha has a null installer and null permissions, which show as these fixed texts.
        assertEquals("Site load", text(dialog, R.id.tvDialogInstaller));
        assertEquals("Total: 0 KB", text(dialog, R.id.tvTotalSize));
        assertEquals("Not found", text(dialog, R.id.tvDialogPermissions));
    }
}
