package org.talvalio.piratebay;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The README's start command, not part of the test run: starts the server stand-in on loopback,
 * runs the game from its launcher to the main screen under Robolectric and saves that screen as a
 * PNG. -Dscreen=N opens the action bar menu's screen N first (0 Battle ... 8 Settings).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PlayGame {

    @Test
    public void play() throws Exception {
        Harness.startServer(2);
        try {
            MainActivity main = Harness.startGame().get();
            shadowOf(main).clickMenuItem(Integer.getInteger("screen", 0));
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

            View decor = main.getWindow().getDecorView();
            Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
            decor.draw(new Canvas(bitmap));
            File screen = new File("target/screen.png");
            try (FileOutputStream out = new FileOutputStream(screen)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("Game screen saved to " + screen.getAbsolutePath());
        } finally {
            Harness.stopServer();
        }
    }
}
