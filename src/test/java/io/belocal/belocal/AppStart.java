/*
 * Renders the app's opening screen to a PNG: it builds the launcher activity under Robolectric,
 * follows the first activity that screen starts, if any, and draws the resulting decor view into a
 * bitmap. The stub ApiServer from AppTestBase answers the screen's API calls while the main looper
 * runs for three seconds before drawing. The -Dscreenshot property changes the output path.
 */
package io.belocal.belocal;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/**
 * The README's start command (not part of the test run): opens the launcher activity as a user
 * does, follows the screen it sends on to, and saves that screen to target/screen.png. With
 * -Dstart=later the welcome and walkthrough are taken as seen, so the tabs show.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart extends AppTestBase {

    @Test
    public void start() throws Exception {
        // This has to run before the launcher activity is built, because the saved flags decide
        // which screen it sends on to.
        if ("later".equals(System.getProperty("start"))) {
            markFirstRunDone();
        }
        Activity screen = Robolectric.buildActivity(MainActivity.class).setup().get();
        Intent next = nextStarted(screen);
        if (next != null) {
            // The intent is passed along so its extras reach the new activity; if nothing was
            // started, the launcher screen is the one drawn.
            screen = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
        }
        final View root = screen.getWindow().getDecorView();
        // Lets the API's answers and the images arrive.
        final long until = System.currentTimeMillis() + 3000;
        waitFor("the screen to settle", () -> System.currentTimeMillis() > until);
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        String file = System.getProperty("screenshot", "target/screen.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Saved " + screen.getClass().getSimpleName() + " to " + file);
    }
}
