/*
 * Creates the folder given as folder, together with any missing parents, when it does not exist
 * yet.
 */
package app.common.sticker;

import android.content.Context;

import java.io.File;

public class StickerHelper {

    public StickerHelper(Context context) {
    }

    /**
     * Makes sure the sticker folder exists.
     */
    public void init(String stickerPath, String folder) {
        File dir = new File(folder);
        if (!dir.exists()) {
            dir.mkdirs();
        }
    }
}
