package jp.co.privonia.gnadsdk.visibility;

/**
 * This interface defines the event when in-view is moved.
 */
public interface ViewabilityListener {
    /**
     * When the in-view state changes, the state of the in-view is returned from the method.
     *
     * @param inView in-view flag
     * @return true if the notification was handled; the state is only recorded then
     */
    Boolean onViewableChanged(Boolean inView);
}
