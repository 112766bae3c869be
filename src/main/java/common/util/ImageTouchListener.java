/*
 * A touch listener that moves the view with one finger, by changing its translation, and scales it
 * evenly with two fingers. enabled starts false, so the listener ignores touches until
 * setEnabled(true) is called. anchored says whether lastX and lastY belong to the finger now
 * driving the drag.
 */
package common.util;

import android.view.MotionEvent;
import android.view.View;

/**
 * Drags the view it is set on with one finger and scales it with two.
 */
public class ImageTouchListener implements View.OnTouchListener {
    private boolean enabled;
    private boolean anchored;
    private float lastX, lastY;
    private float startSpacing, startScale;

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        if (!enabled) {
            // Returning false leaves the event to the view and its other handlers.
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastX = event.getRawX();
                lastY = event.getRawY();
                anchored = true;
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                // The pinch is measured against the spacing and scale at the moment the second
                // finger lands.
                startSpacing = spacing(event);
                startScale = view.getScaleX();
                anchored = false;
                break;
            case MotionEvent.ACTION_POINTER_UP:
                // The finger left behind may be another one: the drag takes it up where it is.
                anchored = false;
                break;
            case MotionEvent.ACTION_MOVE:
                if (event.getPointerCount() > 1) {
                    // A zero starting spacing, two fingers at one point, would divide by zero, so
                    // scaling is skipped.
                    if (startSpacing > 0) {
                        // Example: at scale 1.0 with fingers 200 px apart, spreading them to 300
                        // px sets the scale to 1.5.
                        float scale = startScale * spacing(event) / startSpacing;
                        view.setScaleX(scale);
                        view.setScaleY(scale);
                    }
                } else {
                    // Raw coordinates, since the view's own coordinates move with it.
                    if (anchored) {
                        view.setTranslationX(view.getTranslationX() + event.getRawX() - lastX);
                        view.setTranslationY(view.getTranslationY() + event.getRawY() - lastY);
                    }
                    lastX = event.getRawX();
                    lastY = event.getRawY();
                    anchored = true;
                }
                break;
            default:
                break;
        }
        return true;
    }

    private static float spacing(MotionEvent event) {
        // Only pointers 0 and 1 are measured, so a third finger does not change the scale.
        return (float) Math.hypot(event.getX(0) - event.getX(1), event.getY(0) - event.getY(1));
    }
}
