/*
 * Opens a mail draft through the system chooser, with the app name as subject and the given text
 * as body.
 */
package app.common.feedback;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.valtelor.eraser.blur.photo.sticker.R;

public final class Feedback {

    private Feedback() {
    }

    /**
     * Opens a mail to write, with the app's name as subject and text as body, through a chooser.
     */
    public static void open(Context context, String text) {
        // Using ACTION_SENDTO with a bare mailto: Uri means only apps that handle that scheme are
        // offered.
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:"));
        intent.putExtra(Intent.EXTRA_SUBJECT, context.getString(R.string.app_name));
        intent.putExtra(Intent.EXTRA_TEXT, text);
        context.startActivity(Intent.createChooser(intent, context.getString(R.string.feedback)));
    }
}
