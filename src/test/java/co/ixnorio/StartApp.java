/*
 * Launches LauncherActivity as the device would and reports its first screen without asserting
 * anything. It runs queued main-looper work, then walks the decor view tree and prints each
 * visible TextView's text. Finally it draws the decor view into a bitmap and writes it as a PNG.
 * The native graphics mode lets the drawing produce real pixels.
 */
package co.ixnorio;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.facebook.internal.FacebookInitProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Starts the app as Android would (the README's start command): creates Facebook's provider,
 * launches the launcher activity, prints what its screen shows and saves it as target/screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
    @Test
    public void start() throws IOException {
        Robolectric.setupContentProvider(FacebookInitProvider.class, "co.ixnorio.FacebookInitProvider");
        Activity activity = Robolectric.buildActivity(LauncherActivity.class).setup().get();
        shadowOf(getMainLooper()).idle();

        View window = activity.getWindow().getDecorView();
        print(window);
        // The decor view has a size only after setup has laid it out; a width or height of zero
        // would make createBitmap throw.
        Bitmap picture = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
        window.draw(new Canvas(picture));
        // The path is relative to the working directory, so the target folder must already exist
        // or the stream throws.
        try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Saved target/screen.png");
    }

    private static void print(View view) {
        // Skipping a view that is not visible also skips its whole subtree, so text inside a
        // hidden or gone parent is not printed.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(view.getClass().getSimpleName() + ": " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
