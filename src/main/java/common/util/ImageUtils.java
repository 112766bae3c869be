/*
 * Decodes pictures from a Uri or a drawable resource at a chosen size, converts dp to pixels, and
 * cuts an image by a mask's alpha. A decode reads the bounds first, picks a power-of-two sample
 * size that stays at or above the target size, then resizes to the exact size. Each Uri decode
 * opens the stream twice, once for the bounds and once for the pixels, because a stream cannot be
 * rewound.
 */
package common.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.net.Uri;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

public final class ImageUtils {

    private ImageUtils() {
    }

    /**
     * Reads only the picture's size into outWidth and outHeight. Throws when the Uri cannot be
     * read or holds no picture.
     */
    public static BitmapFactory.Options getImageBounds(Uri uri, Context context) throws IOException {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // With inJustDecodeBounds the decode returns no bitmap and only fills outWidth and
        // outHeight. These stay non-positive when nothing could be decoded.
        options.inJustDecodeBounds = true;
        decodeStream(uri, context, options);
        if (options.outWidth <= 0 || options.outHeight <= 0) {
            throw new IOException("Not a picture: " + uri);
        }
        return options;
    }

    /**
     * Decodes the picture so that its larger side becomes size, keeping its aspect. Example: 4000
     * x 3000 with size 2000 gives 2000 x 1500.
     */
    public static Bitmap decodeBitmap(Uri uri, Context context, int size) throws IOException {
        BitmapFactory.Options bounds = getImageBounds(uri, context);
        float scale = (float) size / Math.max(bounds.outWidth, bounds.outHeight);
        // Max with 1 keeps a very thin picture at least one pixel wide. A size larger than the
        // picture scales it up, with sample size 1.
        int width = Math.max(1, Math.round(bounds.outWidth * scale));
        int height = Math.max(1, Math.round(bounds.outHeight * scale));

        BitmapFactory.Options options = new BitmapFactory.Options();
        // Example: 4000 x 3000 to 2000 x 1500 gives sample 2, since 4000 / 4 = 1000 is already
        // below 2000. The decode then comes out at exactly 2000 x 1500 and resize returns it
        // unchanged.
        options.inSampleSize = sampleSize(bounds.outWidth, bounds.outHeight, width, height);
        return resize(decodeStream(uri, context, options), width, height);
    }

    /**
     * Decodes a drawable resource to fit inside width x height, keeping its aspect.
     */
    public static Bitmap decodeResource(Context context, int resId, int width, int height) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeResource(context.getResources(), resId, options);
        // The smaller ratio fits the whole picture inside the box. Example: 1000 x 500 into 400 x
        // 400 gives scale 0.4 and a 400 x 200 result.
        float scale = Math.min((float) width / options.outWidth, (float) height / options.outHeight);
        int fitWidth = Math.max(1, Math.round(options.outWidth * scale));
        int fitHeight = Math.max(1, Math.round(options.outHeight * scale));

        // The same options object is reused. The out fields were already read, and the second
        // decode overwrites them.
        options.inJustDecodeBounds = false;
        options.inSampleSize = sampleSize(options.outWidth, options.outHeight, fitWidth, fitHeight);
        return resize(BitmapFactory.decodeResource(context.getResources(), resId, options), fitWidth, fitHeight);
    }

    public static int dpToPx(Context context, int dp) {
        // Example: 24 dp at density 2.75 is 66 px.
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }

    /**
     * A new bitmap holding image's pixels where mask has alpha, scaled by that alpha. Both must
     * have the same size.
     */
    public static Bitmap applyMask(Bitmap image, Bitmap mask) {
        Bitmap result = Bitmap.createBitmap(image.getWidth(), image.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        // The mask is drawn first as the destination. SRC_IN then keeps the image only where the
        // mask has alpha, so the result alpha is the image alpha times the mask alpha. Both are
        // drawn at (0, 0), so a larger image is cut at the result's edges.
        canvas.drawBitmap(mask, 0f, 0f, null);
        Paint paint = new Paint();
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(image, 0f, 0f, paint);
        return result;
    }

    private static Bitmap decodeStream(Uri uri, Context context, BitmapFactory.Options options) throws IOException {
        InputStream in = context.getContentResolver().openInputStream(uri);
        if (in == null) {
            // A null stream from the resolver becomes an exception, so callers only deal with
            // exceptions, never with null.
            throw new FileNotFoundException(uri.toString());
        }
        try {
            return BitmapFactory.decodeStream(in, null, options);
        } finally {
            // The stream is closed even when decoding throws.
            in.close();
        }
    }

    /**
     * The largest power of two that still decodes at least width x height.
     */
    private static int sampleSize(int sourceWidth, int sourceHeight, int width, int height) {
        int sample = 1;
        // Both sides must stay at least the target after halving again, so the decode is never
        // smaller than the target.
        while (sourceWidth / (sample * 2) >= width && sourceHeight / (sample * 2) >= height) {
            sample *= 2;
        }
        return sample;
    }

    private static Bitmap resize(Bitmap bitmap, int width, int height) {
        if (bitmap.getWidth() == width && bitmap.getHeight() == height) {
            return bitmap;
        }
        Bitmap resized = Bitmap.createScaledBitmap(bitmap, width, height, true);
        // A new bitmap replaces the input, and the input is recycled. Callers must use only the
        // returned bitmap.
        bitmap.recycle();
        return resized;
    }
}
