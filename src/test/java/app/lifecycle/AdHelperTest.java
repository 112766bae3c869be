/*
 * Robolectric test that drives AdHelper through resume, a broadcast, pause and an offline state,
 * and counts the events its lifecycle receives through onError.
 */
package app.lifecycle;

import static com.valtelor.eraser.blur.photo.sticker.TestSupport.context;
import static com.valtelor.eraser.blur.photo.sticker.TestSupport.goOffline;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AdHelperTest {

    private final List<Object> events = new ArrayList<>();

    private void networkChanges() {
        context().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // Idling the main looper delivers the broadcast to registered receivers before the test
        // goes on.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void whileResumedAConnectedNetworkPostsAReloadEvent() {
        AdHelper helper = new AdHelper(context(), new AdLifecycle() {
            @Override
            public void onShow(Object object) {
            }

            @Override
            public void onHide(Object object) {
            }

            @Override
            public void onError(Object object) {
                events.add(object);
            }
        });
        helper.initialize();
        helper.resume();
        networkChanges();
        // The test context starts with a connected network, so the first broadcast yields exactly
        // one event.
        assertEquals(1, events.size());
        assertTrue(events.get(0) instanceof NetworkAvailableEvent);

        helper.pause();
        // While paused the receiver is not registered, so this broadcast is not seen.
        networkChanges();
        helper.resume();
        goOffline();
        networkChanges();
        // After resuming offline the receiver runs but finds no connected network, so the count
        // stays at 1.
        assertEquals(1, events.size());
    }
}
