/*
 * Watches connectivity broadcasts between resume and pause and reports each connected state to the
 * lifecycle's onError as a new NetworkAvailableEvent. Call initialize once to build the receiver,
 * then call resume and pause in pairs.
 */
package app.lifecycle;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;

import com.valtelor.eraser.blur.photo.sticker.cropper.util.Config;

/**
 * While resumed, listens for connectivity changes and, when a network is connected, hands a new
 * ad reload event to the lifecycle's onError, which the screens post on their bus.
 */
public class AdHelper {
    private final Context context;
    private final AdLifecycle lifecycle;
    /**
     * Built by initialize. resume and pause register and unregister this same object, so
     * initialize must run before the first resume.
     */
    private BroadcastReceiver receiver;

    public AdHelper(Context context, AdLifecycle lifecycle) {
        this.context = context;
        this.lifecycle = lifecycle;
    }

    public void initialize() {
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Every connectivity broadcast arrives here, losses included. Only those that find
                // a connected network post an event, and each post is a new object.
                if (Config.isNetworkAvailableContex(context)) {
                    lifecycle.onError(new NetworkAvailableEvent());
                }
            }
        };
    }

    /**
     * Ad stand-in: no interstitial service is available here.
     */
    public void loadAd() {
    }

    public void resume() {
        context.registerReceiver(receiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    public void pause() {
        // Unregistering a receiver that is not registered throws, so each pause must follow a
        // resume.
        context.unregisterReceiver(receiver);
    }
}
