/*
 * Callbacks a screen implements. AdHelper only ever calls onError, passing it an event object.
 */
package app.lifecycle;

/**
 * What a screen does when it shows, hides, or when AdHelper reports an event.
 */
public interface AdLifecycle {
    void onShow(Object object);

    void onHide(Object object);

    void onError(Object object);
}
