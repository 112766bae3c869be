/*
 * Static fields shared across the process; both read 0 until set.
 */
package app.common;

/**
 * The display size in pixels, stored by MainActivity.readScreenSize.
 */
public final class ScreenInfo {
    public static int width;
    public static int height;

    private ScreenInfo() {
    }
}
