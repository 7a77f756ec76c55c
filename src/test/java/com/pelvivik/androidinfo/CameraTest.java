/*
 * Robolectric tests of the Camera tab. Camera parameters are set through Robolectric's per-id
 * Parameters before the tab is shown. One test checks the permission prompt and the rows for the
 * primary and secondary cameras. The other uses a recording shadow to check that every opened
 * camera is released when reading one camera's settings fails.
 */
package com.pelvivik.androidinfo;

import static com.pelvivik.androidinfo.Screens.rows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.view.View;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowCamera;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CameraTest {

    /** Robolectric keeps one Parameters a camera id, so what is set here is what the app reads. */
    private static void setCamera(int id, String parameters) {
        Camera camera = Camera.open(id);
        camera.getParameters().unflatten(parameters);
        camera.release();
    }

    /**
     * These settings are shared by both cameras. Each key becomes a title and value line pair in
     * the Settings row; for example, jpeg-quality=95 shows as Quality then 95%.
     */
    private static final String SETTINGS = ";jpeg-quality=95;jpeg-thumbnail-width=320;jpeg-thumbnail-height=240"
            + ";jpeg-thumbnail-quality=90;focus-mode-values=auto,continuous-picture;focal-length=4.25"
            + ";antibanding-values=auto,50hz";

    @Test
    public void cameraTabAsksForThePermissionThenShowsBothCameras() {
        // 4000x3000 is 12,000,000 pixels, shown as 12 MP. The larger picture size is used even
        // though it is listed second.
        setCamera(Camera.CameraInfo.CAMERA_FACING_BACK, "picture-size-values=1920x1080,4000x3000"
                + ";video-size-values=1920x1080,1280x720;flash-mode=auto;flash-mode-values=auto,on,off" + SETTINGS);
        // A camera whose only flash mode is off has no flash.
        setCamera(Camera.CameraInfo.CAMERA_FACING_FRONT, "picture-size-values=1280x720"
                + ";video-size-values=640x480;flash-mode=off;flash-mode-values=off" + SETTINGS);
        TabActivity activity = Screens.start();
        Screens.select(activity, "Camera");

        View allow = activity.findViewById(R.id.btnAllow);
        // Without the permission only the prompt shows; the info and progress views stay gone.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.rlPermissionAsk).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.svCameraInfo).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.pbCameraInfo).getVisibility());

        allow.performClick();
        // A denial keeps the prompt, so Allow can be tapped again.
        Screens.answer(activity, Manifest.permission.CAMERA, PackageManager.PERMISSION_DENIED);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.rlPermissionAsk).getVisibility());

        allow.performClick();
        shadowOf(activity).grantPermissions(Manifest.permission.CAMERA);
        Screens.answer(activity, Manifest.permission.CAMERA, PackageManager.PERMISSION_GRANTED);
        assertEquals(View.GONE, activity.findViewById(R.id.rlPermissionAsk).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.svCameraInfo).getVisibility());

        List<String> rows = rows((ListView) activity.findViewById(R.id.lvCameraInfo));
        // Each camera has five rows: header, Resolution, Flash, Settings and Supported
        // Resolutions. Row 8 is not checked.
        assertEquals(10, rows.size());
        assertEquals(Arrays.asList("Primary", "Resolution | 12 MP (4000x3000)", "Flash | Yes"), rows.subList(0, 3));
        assertEquals("Settings | Quality\n95%\nThumbnail Size\n320x240\nThumbnail Quality\n90%\nFocus Modes\n"
                + "auto, continuous-picture\nFocal Length\n4.25 mm\nAntibanding Modes\nauto, 50hz", rows.get(3));
        assertEquals("Supported Resolutions | Image:\n1920x1080\n4000x3000 | Video:\n1920x1080\n1280x720", rows.get(4));
        // 1280x720 is 921,600 pixels, rounded to 0.9 MP.
        assertEquals(Arrays.asList("Secondary", "Resolution | 0.9 MP (1280x720)", "Flash | No"), rows.subList(5, 8));
        assertEquals("Supported Resolutions | Image:\n1280x720 | Video:\n640x480", rows.get(9));
    }

    /** Keeps every camera opened, to see whether each is released. */
    @Implements(Camera.class)
    public static class ShadowOpenedCamera extends ShadowCamera {
        /**
         * The list is static, so it also counts the open made by setCamera inside the test.
         */
        static final List<ShadowCamera> opened = new ArrayList<>();

        @Implementation
        protected static Camera open(int cameraId) {
            // Delegates to the usual shadow and keeps the camera's shadow so isReleased can be
            // checked later.
            Camera camera = ShadowCamera.open(cameraId);
            opened.add(Shadow.extract(camera));
            return camera;
        }
    }

    @Test
    @Config(shadows = ShadowOpenedCamera.class)
    public void aCameraWhoseSettingsFailIsStillReleased() {
        // No focus mode list: the Settings row fails on the back camera.
        setCamera(Camera.CameraInfo.CAMERA_FACING_BACK, "picture-size-values=1920x1080;flash-mode=off");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        TabActivity activity = Screens.start();
        Screens.select(activity, "Camera");

        // Only the header, Resolution and Flash rows remain, because the failing Settings row
        // drops the rest of that camera's rows. 1920x1080 is 2,073,600 pixels, shown as 2.1 MP.
        assertEquals(Arrays.asList("Primary", "Resolution | 2.1 MP (1920x1080)", "Flash | No"),
                rows((ListView) activity.findViewById(R.id.lvCameraInfo)));
        // One open comes from setCamera and one from the tab, and both must end released.
        assertEquals(2, ShadowOpenedCamera.opened.size());
        for (ShadowCamera camera : ShadowOpenedCamera.opened) {
            assertTrue(camera.isReleased());
        }
    }
}
