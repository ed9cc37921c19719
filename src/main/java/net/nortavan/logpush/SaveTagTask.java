/*
 * Stores one tag, with either a string or a Date value, in the local database as a RetryableTask.
 * The name, and a string value, go through TagValidator in the constructor. Invalid input
 * therefore fails on the caller's thread before anything is queued, and attempt() only writes.
 */
package net.nortavan.logpush;

import java.util.Date;

import lombok.NonNull;

final class SaveTagTask extends RetryableTask<Void> {

    private static final String TAG = SaveTagTask.class.getSimpleName();

    private final LPDbAdapter lpDbAdapter;
    private final String name;
    private final String stringValue;
    private final Date dateTimeValue;

    SaveTagTask(@NonNull LPDbAdapter lpDbAdapter, @NonNull String name, @NonNull String value) {
        if (lpDbAdapter == null) throw new NullPointerException("lpDbAdapter");
        if (name == null) throw new NullPointerException("name");
        if (value == null) throw new NullPointerException("stringValue");

        this.lpDbAdapter = lpDbAdapter;

        this.name = TagValidator.validateName(name).getStringOrThrowException();
        this.stringValue = TagValidator.validateValue(value).getStringOrThrowException();
        // Exactly one of stringValue and dateTimeValue is non-null, and attempt() relies on this
        // to choose the addTag overload.
        this.dateTimeValue = null;
    }

    SaveTagTask(@NonNull LPDbAdapter lpDbAdapter, @NonNull String name, @NonNull Date value) {
        if (lpDbAdapter == null) throw new NullPointerException("lpDbAdapter");
        if (name == null) throw new NullPointerException("name");
        if (value == null) throw new NullPointerException("dateTimeValue");

        this.lpDbAdapter = lpDbAdapter;

        // For Date tags only the name is validated; the Date itself is stored as given.
        this.name = TagValidator.validateName(name).getStringOrThrowException();
        this.stringValue = null;
        this.dateTimeValue = value;
    }

    @Override
    public final String getName() {
        return TAG;
    }

    @Override
    public final Void attempt(RichHandler handler) {
        if (stringValue != null) {
            lpDbAdapter.addTag(name, stringValue);
        } else {
            lpDbAdapter.addTag(name, dateTimeValue);
        }
        return null;
    }
}
