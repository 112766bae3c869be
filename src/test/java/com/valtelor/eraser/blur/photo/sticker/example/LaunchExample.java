/*
 * Starts MainActivity under Robolectric, draws its whole window into an offscreen bitmap and then
 * walks the same view tree to print its text. Native graphics mode is what lets the draw produce
 * real pixels.
 */
package com.valtelor.eraser.blur.photo.sticker.example;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.valtelor.eraser.blur.photo.sticker.autobgchanger.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/**
 * Not a test: starts the app as a launcher would, with Robolectric as the Android host, saves the
 * home screen to target/main-screen.png and prints the labels it shows. See README.md.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LaunchExample {

    @Test
    public void launch() throws Exception {
        // setupActivity runs create, start and resume and makes the window visible, so the decor
        // view is laid out; without that its size would be zero and createBitmap would throw.
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        View screen = activity.getWindow().getDecorView();
        Bitmap picture = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(picture));
        // The path is relative to the working directory, and the target folder must already exist
        // or FileOutputStream throws.
        try (FileOutputStream out = new FileOutputStream("target/main-screen.png")) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Saved target/main-screen.png");
        printLabels(screen);
    }

    /**
     * Pre-order walk: a view that is not VISIBLE skips its whole subtree, and button labels print
     * too since buttons are TextViews.
     */
    private static void printLabels(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            System.out.println(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printLabels(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
