/*
 * Lists the files in DCIM/Auto Background Changer as thumbnails, newest first, in a vertical
 * layout. Each thumbnail opens NewShareActivity with that file's path in the "path" extra.
 */
package com.valtelor.eraser.blur.photo.sticker.autobgchanger;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.valtelor.eraser.blur.photo.sticker.R;

import common.util.ImageUtils;

import java.io.File;
import java.util.Arrays;
import java.util.Comparator;

/**
 * The saved pictures in DCIM/Auto Background Changer, newest first, as thumbnails. A tap opens
 * the share screen.
 */
public class GallerySaveActivity extends Activity {

    /**
     * Side of each thumbnail in dp; it becomes the pixel size both for decoding and for the view.
     */
    public static final int THUMBNAIL_DP = 160;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gallery);

        LinearLayout list = findViewById(R.id.gallery_list);
        File[] files = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "/Auto Background Changer").listFiles();
        // listFiles returns null when the folder is missing or cannot be listed. The list then
        // stays empty.
        if (files == null) {
            return;
        }
        Arrays.sort(files, new Comparator<File>() {
            @Override
            public int compare(File a, File b) {
                // b is compared before a, so larger modification times sort first, giving newest
                // first.
                return Long.compare(b.lastModified(), a.lastModified());
            }
        });
        int size = ImageUtils.dpToPx(this, THUMBNAIL_DP);
        for (final File file : files) {
            // Subfolders are skipped, and so are files that fail to decode, so the list only holds
            // pictures that could be read.
            if (!file.isFile()) {
                continue;
            }
            ImageView thumbnail = new ImageView(this);
            try {
                // The larger side decodes to exactly size pixels, which keeps memory per thumbnail
                // small.
                thumbnail.setImageBitmap(ImageUtils.decodeBitmap(Uri.fromFile(file), this, size));
            } catch (Exception e) {
                e.printStackTrace();
                continue;
            }
            thumbnail.setLayoutParams(new LinearLayout.LayoutParams(size, size));
            thumbnail.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(GallerySaveActivity.this, NewShareActivity.class);
                    intent.putExtra("path", file.getPath());
                    startActivity(intent);
                }
            });
            list.addView(thumbnail);
        }
    }
}
