/*
 * Holds the bitmap that is handed to the filter screen, and builds string resources drawn in a
 * chosen typeface.
 */
package app.common.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.style.MetricAffectingSpan;

public final class AppUtils {

    /**
     * The picture the filter screen opens, and that its full reset restores.
     */
    public static Bitmap filterSourceBitmap;

    private AppUtils() {
    }

    /**
     * The string resource resId, drawn in typeface.
     */
    public static CharSequence withTypeface(Context context, final Typeface typeface, int resId) {
        SpannableString text = new SpannableString(context.getString(resId));
        // The span sets the typeface both when the text is measured and when it is drawn, so
        // measured widths match the drawn glyphs. It covers the whole string.
        text.setSpan(new MetricAffectingSpan() {
            @Override
            public void updateMeasureState(TextPaint paint) {
                paint.setTypeface(typeface);
            }

            @Override
            public void updateDrawState(TextPaint paint) {
                paint.setTypeface(typeface);
            }
        }, 0, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return text;
    }
}
