/*
 * Records a tag name for deletion in the local database as a RetryableTask. A RuntimeException
 * from the write makes RetryableExecution retry it, and the result is always null.
 */
package net.nortavan.logpush;

final class SaveDeleteTagTask extends RetryableTask<Void> {

    private static final String TAG = SaveDeleteTagTask.class.getSimpleName();

    private final LPDbAdapter lpDbAdapter;
    private final String tagName;

    SaveDeleteTagTask(LPDbAdapter lpDbAdapter, String tagName) {
        this.lpDbAdapter = lpDbAdapter;
        this.tagName = tagName;
    }

    @Override
    public final String getName() {
        return TAG;
    }

    @Override
    public final Void attempt(RichHandler handler) {
        lpDbAdapter.addDeleteTag(tagName);
        return null;
    }
}
