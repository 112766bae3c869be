/*
 * Static helpers that the Robolectric tests share: the application context, solid two-colour
 * pictures, PNG round trips through files, clearing pixels, going offline, waiting on the main
 * looper, and finding views.
 */
package com.valtelor.eraser.blur.photo.sticker;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.function.BooleanSupplier;

/**
 * Pictures, waits and look-ups that the tests share.
 */
public final class TestSupport {

    private TestSupport() {
    }

    public static Context context() {
        // The Robolectric application, shared by every test in a run.
        return RuntimeEnvironment.getApplication();
    }

    /** A picture that is red on its left half and green on its right half, fully opaque. */
    public static Bitmap picture(int width, int height) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        for (int x = 0; x < width; x++) {
            for (int y = 0; y < height; y++) {
                // Integer division puts the split at width / 2. For width 5, columns 0 and 1 are
                // red and columns 2 to 4 are green.
                bitmap.setPixel(x, y, x < width / 2 ? Color.RED : Color.GREEN);
            }
        }
        return bitmap;
    }

    public static File writePng(Bitmap bitmap, File file) throws IOException {
        // Missing parent folders are created first, so any path inside a writable root can be
        // used.
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless and keeps alpha, so cleared pixels stay transparent when read back.
            // PNG ignores the quality value.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    /** Reads a saved picture through a stream, as the app does. */
    public static Bitmap decode(String path) throws IOException {
        try (FileInputStream in = new FileInputStream(path)) {
            return BitmapFactory.decodeStream(in);
        }
    }

    /** Makes every pixel in the rectangle transparent, as the eraser does under a finger. */
    public static void clear(Bitmap bitmap, int left, int top, int right, int bottom) {
        // right and bottom are exclusive. Example: clear(b, 0, 0, 2, 2) makes four pixels
        // transparent.
        for (int x = left; x < right; x++) {
            for (int y = top; y < bottom; y++) {
                bitmap.setPixel(x, y, Color.TRANSPARENT);
            }
        }
    }

    public static void goOffline() {
        ConnectivityManager manager = (ConnectivityManager) context().getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network, Config.isNetworkAvailableContex returns false.
        shadowOf(manager).setActiveNetworkInfo(null);
    }

    /** Runs the main looper until the condition holds, while worker threads go on. */
    public static void idleUntil(BooleanSupplier condition) {
        // Fails the test after 20 seconds when the condition never becomes true.
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out");
            }
            // Each pass runs the tasks posted to the main looper, then sleeps 20 ms so worker
            // threads can finish and post their results.
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                // An interrupt fails the test instead of being swallowed.
                throw new AssertionError(e);
            }
        }
    }

    /** The first view of that class in the tree, depth first. */
    public static <T extends View> T find(View root, Class<T> type) {
        // The root itself is checked before its children, so the search is pre-order. It returns
        // null when no view in the tree matches.
        if (type.isInstance(root)) {
            return type.cast(root);
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                T found = find(((ViewGroup) root).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
