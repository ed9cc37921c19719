/*
 * When executed, tells the listener about the redirect if one is set, then clears the pending task
 * held in the AppRegistry singleton.
 */
package com.tormeren;

final class ImpressionCleanupTask extends ViewRunnable {
    final SlotController owner;
    final AdListener listener;

    ImpressionCleanupTask(SlotController owner, AdListener listener) {
        this.owner = owner;
        this.listener = listener;
    }

    @Override
    final void execute() {
        if (listener != null) {
            listener.onRedirected();
        }
        AppRegistry.getInstance().setPendingTask(null);
    }
}
