/*
 * Runs TabActivity under Robolectric with native graphics, prints the text of every visible
 * TextView in its window, then draws the whole window into a bitmap and saves it as a PNG file.
 */
package com.pelvivik.androidinfo;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/**
 * The start: runs the app under Robolectric, its host here, as the launcher does, prints the texts
 * on screen and writes target/screenshot.png. Run with: mvn -q test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        TabActivity activity = Robolectric.buildActivity(TabActivity.class).setup().get();
        // Runs the work queued on the main looper so the screen shows its settled state before it
        // is printed and drawn.
        shadowOf(Looper.getMainLooper()).idle();
        View decor = activity.getWindow().getDecorView();
        print(decor);

        // The bitmap takes the decor view's laid-out size; ARGB_8888 keeps full colour and alpha
        // for each pixel.
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("target/screenshot.png")) {
            // PNG is lossless, so the quality value of 100 has no effect; the target directory
            // must already exist or the stream fails to open.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    private static void print(View view) {
        // isShown also checks that every ancestor is visible, so texts on hidden pages are left
        // out.
        if (view instanceof TextView && view.isShown()) {
            System.out.println(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            // Walks the tree depth first, so texts print in child order within each group.
            for (int i = 0; i < group.getChildCount(); i++) {
                print(group.getChildAt(i));
            }
        }
    }
}
