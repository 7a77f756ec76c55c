package com.pelvivik.androidinfo;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Test helper: starts the app as the launcher does, selects a tab and reads the rows on screen.
 */
final class Screens {

    static TabActivity start() {
        return launch().get();
    }

    static ActivityController<TabActivity> launch() {
        // Background tasks run in line, so what they load shows once the main looper idles.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        return Robolectric.buildActivity(TabActivity.class).setup();
    }

    static void select(TabActivity activity, String title) {
        TabLayout tabs = activity.findViewById(R.id.tabs);
        for (int i = 0; i < tabs.getTabCount(); i++) {
            if (title.contentEquals(tabs.getTabAt(i).getText())) {
                tabs.getTabAt(i).select();
            }
        }
        // Robolectric draws no frames: the pager's scroll to the tab is ended here as frames would.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        ViewPager pager = activity.findViewById(R.id.viewpager);
        pager.computeScroll();
        pager.computeScroll();
        idle();
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Each row as "title | value" (or "title | value | value2"); a header row is its title. */
    static List<String> rows(ListView list) {
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            StringBuilder row = new StringBuilder();
            for (int id : new int[]{R.id.tvTitle, R.id.tvValue, R.id.tvValue2}) {
                TextView text = list.getChildAt(i).findViewById(id);
                if (text != null) {
                    row.append(row.length() == 0 ? "" : " | ").append(text.getText());
                }
            }
            rows.add(row.toString());
        }
        return rows;
    }

    /** Answers the last permission request the way the system does. */
    static void answer(Activity activity, String permission, int result) {
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(Arrays.asList(permission), Arrays.asList(request.requestedPermissions));
        Intent data = new Intent()
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, request.requestedPermissions)
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, new int[]{result});
        shadowOf(activity).internalCallDispatchActivityResult("@android:requestPermissions:",
                request.requestCode, Activity.RESULT_OK, data);
        idle();
    }
}
