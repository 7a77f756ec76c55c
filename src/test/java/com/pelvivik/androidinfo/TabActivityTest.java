/*
 * Starts TabActivity and checks the action bar title, then checks that the tab strip holds eight
 * tabs in a fixed order, each with the expected label and icon in its custom view, and that the
 * first tab starts selected.
 */
package com.pelvivik.androidinfo;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.material.tabs.TabLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TabActivityTest {

    @Test
    public void startShowsTheEightTabsWithTitleAndIcon() {
        TabActivity activity = Robolectric.buildActivity(TabActivity.class).setup().get();
        assertEquals("androidinfo", activity.getSupportActionBar().getTitle().toString());

        TabLayout tabs = activity.findViewById(R.id.tabs);
        String[] titles = {"General", "Display", "Battery", "System", "Memory", "Camera", "Apps", "Features"};
        // Icons pair with titles by index; Memory uses the storage icon.
        int[] icons = {R.drawable.ic_phone, R.drawable.ic_display, R.drawable.ic_battery, R.drawable.ic_system,
                R.drawable.ic_storage, R.drawable.ic_camera, R.drawable.ic_apps, R.drawable.ic_feature};
        // Checking the count first makes a missing or extra tab fail here rather than as a null
        // tab inside the loop.
        assertEquals(titles.length, tabs.getTabCount());
        for (int i = 0; i < titles.length; i++) {
            TabLayout.Tab tab = tabs.getTabAt(i);
            // The label is read from the custom view's tabContent text, not from the tab's own
            // text.
            assertEquals(titles[i], ((TextView) tab.getCustomView().findViewById(R.id.tabContent)).getText().toString());
            ImageView icon = tab.getCustomView().findViewById(R.id.tabIcon);
            // Compares the resource the drawable was created from rather than its pixels.
            assertEquals(icons[i], shadowOf(icon.getDrawable()).getCreatedFromResId());
        }
        assertEquals(0, tabs.getSelectedTabPosition());
    }
}
