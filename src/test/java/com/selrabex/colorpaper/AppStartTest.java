/*
 * Drives a cold start and snapshots each screen on the way. The launcher intent must open
 * AppFrameActivity, which must then start SWGuideActivity and finish itself. Each snapshot renders
 * the window's decor view into an ARGB bitmap and writes it as a lossless PNG, named after the
 * activity's simple class name.
 */
package com.selrabex.colorpaper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.selrabex.colorpaper.client.AppFrameActivity;
import com.selrabex.colorpaper.screen.SWGuideActivity;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The start: the launcher screen under LazyApplication, then, after the splash's 2.5 s, the guide
 * paywall for an unpaid user. Each screen is saved as target/screen-NAME.png.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStartTest extends AppTestBase {

    @Test
    public void startShowsSplashThenGuidePaywall() throws Exception {
        Activity splash = open(launchIntent(null));
        assertEquals(AppFrameActivity.class, splash.getClass());
        save(splash);

        Activity guide = next();
        assertEquals(SWGuideActivity.class, guide.getClass());
        assertTrue(splash.isFinishing());
        // Advances the main looper by 3 s of virtual time so the guide's delayed posted work runs
        // before the snapshot.
        idleFor(3000);
        save(guide);
    }

    private static void save(Activity activity) throws Exception {
        View root = activity.getWindow().getDecorView();
        // createBitmap throws on a zero width or height, so this relies on open() having taken the
        // activity through setup and layout.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The target directory must already exist, or FileOutputStream throws.
        File file = new File("target", "screen-" + activity.getClass().getSimpleName() + ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("saved " + file);
    }
}
