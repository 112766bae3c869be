/*
 * Holds the sticker folder path in a static field, which stays null until set.
 */
package app.common.sticker;

/**
 * Where the stickers are kept, set by MainActivity.createStickerFolder.
 */
public final class StickerConfig {
    public static String stickerPath;

    private StickerConfig() {
    }
}
