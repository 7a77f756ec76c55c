/*
 * Robolectric tests of TabActivity's toolbar menu. About starts AboutActivity, which shows the
 * version. Rate This App starts a store intent, and falls back to the web page when nothing
 * handles that intent. Export first asks for write access, then writes the tabs' rows to a PDF
 * under external storage, toasts success and opens the file through a content URI with a read
 * grant.
 */
package com.pelvivik.androidinfo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.itextpdf.text.pdf.PdfReader;
import com.itextpdf.text.pdf.parser.PdfTextExtractor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class MenuTest {

    /**
     * Runs the menu item as a tap would and fails if nothing handled it, then idles so started
     * activities and toasts are recorded.
     */
    private static void choose(TabActivity activity, int itemId) {
        Toolbar toolbar = activity.findViewById(R.id.toolbar);
        assertTrue(toolbar.getMenu().performIdentifierAction(itemId, 0));
        Screens.idle();
    }

    @Test
    public void aboutOpensAboutActivityWithNameAndVersion() {
        TabActivity activity = Screens.start();
        choose(activity, R.id.action_about);

        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(AboutActivity.class.getName(), intent.getComponent().getClassName());
        Activity about = Robolectric.buildActivity(AboutActivity.class, intent).setup().get();
        // 1.1.1 is the build's version name.
        assertEquals("1.1.1", ((TextView) about.findViewById(R.id.tvVersion)).getText().toString());
    }

    @Test
    public void rateThisAppOpensTheStoreElseItsWebPage() {
        TabActivity activity = Screens.start();
        choose(activity, R.id.action_rate_this_app);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("market://details?id=com.nskms.androidinfo", intent.getDataString());

        // No store app: only a browser takes the web page.
        String page = "https://play.google.com/store/apps/details?id=com.nskms.androidinfo";
        // With checkActivities on, a started intent must resolve. Only the page intent has a
        // handler, so the store intent fails and the app falls back to the page.
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "com.example.browser";
        browser.activityInfo.name = "Browser";
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(page)), browser);
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        choose(activity, R.id.action_rate_this_app);
        assertEquals(page, shadowOf(activity).getNextStartedActivity().getDataString());
    }

    private static void assertPdfExportedAndOpened(TabActivity activity) throws Exception {
        assertEquals("PDF exported successfully.", ShadowToast.getTextOfLatestToast());
        // The PDF path under external storage is fixed, so both exports write the same file.
        File pdf = new File(Environment.getExternalStorageDirectory(), "androidinfo/pdf/androidinfo.pdf");
        PdfReader reader = new PdfReader(pdf.getPath());
        StringBuilder text = new StringBuilder();
        for (int page = 1; page <= reader.getNumberOfPages(); page++) {
            text.append(PdfTextExtractor.getTextFromPage(reader, page)).append('\n');
        }
        reader.close();
        // The first lines are the title and the General header. Resolution 320 x 470 comes from
        // Robolectric's default screen.
        String[] rows = text.toString().split("\n");
        assertEquals("androidinfo", rows[0]);
        assertEquals("General", rows[1]);
        assertTrue(text.toString(), text.toString().contains("Model " + Build.MODEL + "\n"));
        assertTrue(text.toString(), text.toString().contains("\nDisplay\n"));
        assertTrue(text.toString(), text.toString().contains("Resolution 320 x 470 pixel\n"));

        Intent view = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        // The file is shared through a content URI under the app's provider authority, and the
        // read grant is the only flag set.
        assertEquals("content://com.nskms.androidinfo.provider/pdf/androidinfo/pdf/androidinfo.pdf", view.getDataString());
        assertEquals(Intent.FLAG_GRANT_READ_URI_PERMISSION, view.getFlags());
    }

    /** FileProvider keeps its roots for the whole process, so one test takes both ways in. */
    @Test
    public void exportAsksForWriteAccessThenWritesTheTabsToAPdfAndOpensIt() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        TabActivity activity = Screens.start();
        choose(activity, R.id.action_export);
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        // Without write access, export only asks, using request code 101.
        assertEquals(101, request.requestCode);

        shadowOf(activity).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Screens.answer(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE, PackageManager.PERMISSION_GRANTED);
        assertPdfExportedAndOpened(activity);

        ShadowToast.reset();
        choose(activity, R.id.action_export);
        // Once access is granted, a second export runs at once without a new request, so the last
        // request is still the first one.
        assertSame(request, shadowOf(activity).getLastRequestedPermission());
        assertPdfExportedAndOpened(activity);
    }
}
