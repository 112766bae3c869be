package app.lifecycle;

/**
 * Posted on a screen's bus when a network becomes available, so that the screen reloads its ads.
 */
public class NetworkAvailableEvent {
}
