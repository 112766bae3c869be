/*
 * Shows the picture at the file path in the "path" extra, decoded to the screen's larger side, and
 * shares that file through the system chooser. When the "showTbg" extra is true, the tbg drawable
 * is set as the view's background.
 */
package com.valtelor.eraser.blur.photo.sticker.autobgchanger;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageView;

import com.valtelor.eraser.blur.photo.sticker.R;

import common.util.ImageUtils;

import java.io.File;

/**
 * Shows a saved picture ("path"), over the tbg background when "showTbg" is true, and shares it.
 */
public class NewShareActivity extends Activity {

    public Uri pictureUri;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_share);

        // A missing "path" extra gives null, and new File(null) throws, so callers must always
        // pass it.
        pictureUri = Uri.fromFile(new File(getIntent().getStringExtra("path")));
        ImageView picture = findViewById(R.id.share_img);
        if (getIntent().getBooleanExtra("showTbg", false)) {
            picture.setBackgroundResource(R.drawable.tbg);
        }
        try {
            DisplayMetrics metrics = getResources().getDisplayMetrics();
            picture.setImageBitmap(ImageUtils.decodeBitmap(pictureUri, this, Math.max(metrics.widthPixels, metrics.heightPixels)));
        } catch (Exception e) {
            // A decode failure only leaves the view empty. The share button still sends
            // pictureUri.
            e.printStackTrace();
        }

        findViewById(R.id.btn_share_image).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("image/*");
                intent.putExtra(Intent.EXTRA_STREAM, pictureUri);
                startActivity(Intent.createChooser(intent, getString(R.string.share)));
            }
        });
    }
}
