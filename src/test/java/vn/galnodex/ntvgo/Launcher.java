/*
 * Runs the app once on a 360x720 dp screen at xhdpi with native graphics, prints the server
 * address, the texts on screen and the drawer menu, then renders the window to a PNG. The waits
 * sit in try/finally, so the texts are printed even when a wait times out, which shows how far
 * loading got.
 */
package vn.galnodex.ntvgo;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import vn.galnodex.ntvgo.activity.MainActivity;

/** The start (README): the stand-in server, then the app from its launcher; prints what the main screen shows and writes target/main-screen.png. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h720dp-xhdpi")
public class Launcher {
    @BeforeClass
    public static void server() throws Exception {
        System.out.println("stand-in server at " + AppHost.server().baseUrl());
    }

    @Test
    public void start() throws Exception {
        MainActivity main = AppHost.start();
        try {
            AppHost.idleUntil(() -> !AppHost.drawerMenu(main).isEmpty(), 15000);
            // The second wait holds the screenshot back until "Kênh" is on screen, after the menu
            // has arrived.
            AppHost.idleUntil(() -> AppHost.hasText(main, "Kênh"), 15000);
        } finally {
            List<String> shown = new ArrayList<>();
            AppHost.texts(main.getWindow().getDecorView(), shown);
            System.out.println("main screen shows: " + shown);
            System.out.println("drawer menu: " + AppHost.drawerMenu(main));
        }
        View root = main.getWindow().getDecorView();
        // Math.max(1, …) keeps createBitmap from being given a zero size when the decor view has
        // not been laid out; a 0x0 root gives a 1x1 image.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // A relative path: the file lands in target under the working directory, and
        // FileOutputStream cannot open it unless that folder already exists.
        File png = new File("target/main-screen.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screen written to " + png.getAbsolutePath());
    }
}
