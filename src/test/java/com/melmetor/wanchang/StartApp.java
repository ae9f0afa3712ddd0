/*
 * Launches the app, prints the texts of the first screen, then calls AppDriver.follow from inside
 * waitFor until the lambda has run seconds × 10 times (the default 4 gives 40). It then prints the
 * top screen again and draws its decor view to target/screen.png. NATIVE graphics mode is what
 * lets root.draw produce real pixels.
 */
package com.melmetor.wanchang;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/**
 * The host's part of the README's start command (not a test: Surefire runs it only when asked
 * with -Dtest=StartApp): starts the stand-in backend, launches the launcher activity, lets the
 * app run for a few seconds following the screens it opens, then prints what the screen shows
 * and draws it to target/screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
    @Test
    public void start() throws Exception {
        AppDriver app = new AppDriver();
        app.launch();
        report(app.top());
        // A one-element array lets the lambda count its own calls.
        long[] ticks = {0};
        app.waitFor("a few seconds", () -> {
            app.follow();
            return ++ticks[0] >= Long.getLong("seconds", 4) * 10;
        });
        Activity a = app.top();
        report(a);
        View root = a.getWindow().getDecorView();
        // The bitmap takes the decor view's laid-out size; a width or height of 0 would make
        // createBitmap throw IllegalArgumentException.
        Bitmap b = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(b));
        try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
            b.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("[start] screen drawn to target/screen.png");
    }

    private static void report(Activity a) {
        System.out.println("[start] screen " + a.getClass().getSimpleName() + ": "
                + String.join(" | ", AppDriver.texts(a.getWindow().getDecorView())));
    }
}
