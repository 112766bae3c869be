/*
 * Loader that a screen calls with its ad frame, ad layout and loading view. load leaves both the
 * loading view and the frame hidden and does not touch the ad layout.
 */
package app.common.nativead;

import android.app.Activity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.facebook.ads.NativeAdLayout;

/**
 * Ad stand-in: no ad network is reachable here, so every load ends as a failed one does.
 */
public class NativeAdLoader {

    /**
     * Hides the loading view and the ad frame, as after a failed load.
     */
    public void load(Activity activity, FrameLayout frame, NativeAdLayout adLayout, RelativeLayout loading,
                     boolean large) {
        loading.setVisibility(View.GONE);
        frame.setVisibility(View.GONE);
    }
}
