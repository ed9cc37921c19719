/*
 * Carries ad playback events as local broadcasts inside the app process, each tagged with a per-ad
 * identifier. The static send methods build intents carrying the identifier and any extras. Each
 * receiver instance, created with one identifier and a BroadcastListener, registers for the shared
 * action filter and passes only intents whose identifier matches its own to its listener. register
 * must be called before events can arrive and unregister when done; LocalBroadcastManager delivers
 * on the main thread.
 */
package jp.obnotia.vamp.player.internal;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.util.HashMap;
import java.util.Map;
import java.util.Random;

import jp.obnotia.vamp.utils.Logger2;
import jp.obnotia.vamp.player.VAMPPlayerError;

public final class AdBroadcastReceiver extends BroadcastReceiver {
    /**
     * Callbacks that a receiver turns matching broadcasts into; close and cancel both arrive as
     * onClose with different flags.
     */
    public static interface BroadcastListener {
        public abstract void onPlay();

        public abstract void onComplete();

        /**
         * @param isCancel           キャンセルの場合はtrue
         * @param isCloseWithAdClick 広告クリックを挟んでいる場合はtrue
         */
        public abstract void onClose(boolean isCancel,
                                     boolean isCloseWithAdClick);

        public abstract void onFail(VAMPPlayerError error);

        public abstract void onSendBeacon(String beaconType, Map<String, String> beaconInfo);
    }

    public static final String ACTION_BROADCAST_ERROR = "jp.obnotia.vamp.player.action.failed";
    public static final String ACTION_CANCEL_PLAY = "jp.obnotia.vamp.player.action.cancel";
    public static final String ACTION_CLOSE_PLAY = "jp.obnotia.vamp.player.action.close";
    public static final String ACTION_COMPLETE_PLAY = "jp.obnotia.vamp.player.action.completed";
    public static final String ACTION_RESUME_PLAY = "jp.obnotia.vamp.player.action.resume";
    public static final String ACTION_SEND_BEACON = "jp.obnotia.vamp.player.action.send_beacon";
    public static final String ACTION_START_PLAY = "jp.obnotia.vamp.player.action.play";
    public static final String EXTRA_BEACON_INFO = "jp.obnotia.vamp.player.beacon_info";
    public static final String EXTRA_BEACON_TYPE = "jp.obnotia.vamp.player.beacon_type";
    public static final String EXTRA_BROADCAST_CLICK = "jp.obnotia.vamp.player.broadcast.click";
    public static final String EXTRA_BROADCAST_IDENTIFIER = "jp.obnotia.vamp.player.AdBroadcastIdentifier";
    public static final String EXTRA_ERROR_CODE = "jp.obnotia.vamp.player.err";
    /**
     * Static and built once by the first constructor call, then shared by every instance; it lists
     * all seven actions.
     */
    private static IntentFilter intentFilter;
    /**
     * Fixed per-receiver tag; only intents carrying this exact value reach the listener.
     */
    private final long adIdentifier;
    /**
     * Application context saved by register; a non-null value marks the receiver as registered,
     * and unregister uses it and then clears it.
     */
    private Context context;
    private BroadcastListener listener;

    public AdBroadcastReceiver(long identifer, BroadcastListener listener) {
        adIdentifier = identifer;
        this.listener = listener;
        if (intentFilter == null) {
            intentFilter = new IntentFilter();
            intentFilter
                    .addAction(jp.obnotia.vamp.player.internal.AdBroadcastReceiver.ACTION_START_PLAY);
            intentFilter
                    .addAction(jp.obnotia.vamp.player.internal.AdBroadcastReceiver.ACTION_COMPLETE_PLAY);
            intentFilter
                    .addAction(jp.obnotia.vamp.player.internal.AdBroadcastReceiver.ACTION_CLOSE_PLAY);
            intentFilter
                    .addAction(jp.obnotia.vamp.player.internal.AdBroadcastReceiver.ACTION_CANCEL_PLAY);
            intentFilter
                    .addAction(jp.obnotia.vamp.player.internal.AdBroadcastReceiver.ACTION_BROADCAST_ERROR);
            intentFilter
                    .addAction(jp.obnotia.vamp.player.internal.AdBroadcastReceiver.ACTION_RESUME_PLAY);
            intentFilter
                    .addAction(jp.obnotia.vamp.player.internal.AdBroadcastReceiver.ACTION_SEND_BEACON);
        }
    }

    /**
     * Draws random longs until one is positive, so an identifier is never zero or negative and
     * cannot equal the -1 default that onReceive reads when the extra is missing.
     */
    public static long generateIdentifier() {
        Random random = new Random();
        long durationId;
        do
            durationId = random.nextLong();
        while (durationId <= 0L);
        return durationId;
    }

    /**
     * Suits actions whose handling reads no extras, such as start, complete, cancel and resume; it
     * returns LocalBroadcastManager's result, true when at least one registered receiver matched
     * the action.
     */
    public static boolean sendAction(Context context, long identifier,
                                     String action) {
        Intent intent = new Intent(action);
        intent.putExtra("jp.obnotia.vamp.player.AdBroadcastIdentifier",
                identifier);
        return LocalBroadcastManager.getInstance(context.getApplicationContext())
                .sendBroadcast(intent);
    }

    /**
     * The HashMap travels as a Serializable extra, and onReceive reads it back as a raw Map.
     */
    public static boolean sendBeacon(Context context, long identifier,
                                     String beaconType, HashMap<String, String> beaconInfo) {
        Intent intent = new Intent(
                jp.obnotia.vamp.player.internal.AdBroadcastReceiver.ACTION_SEND_BEACON);
        intent.putExtra("jp.obnotia.vamp.player.AdBroadcastIdentifier",
                identifier);
        intent.putExtra("jp.obnotia.vamp.player.beacon_type", beaconType);
        intent.putExtra("jp.obnotia.vamp.player.beacon_info", beaconInfo);
        return LocalBroadcastManager.getInstance(context.getApplicationContext())
                .sendBroadcast(intent);
    }

    /**
     * The error is stored as a Serializable extra and cast back to VAMPPlayerError on receipt; a
     * missing extra reaches the listener as null.
     */
    public static boolean sendFailure(Context mContext, long identifier,
                                      VAMPPlayerError error) {
        Intent intent = new Intent(jp.obnotia.vamp.player.internal.AdBroadcastReceiver.ACTION_BROADCAST_ERROR);
        intent.putExtra("jp.obnotia.vamp.player.AdBroadcastIdentifier", identifier);
        intent.putExtra("jp.obnotia.vamp.player.err", error);
        return LocalBroadcastManager.getInstance(mContext.getApplicationContext()).sendBroadcast(intent);
    }

    /**
     * The click flag tells the listener whether the close followed an ad click; onReceive defaults
     * it to false when absent.
     */
    public static boolean sendClose(Context context, long identifier,
                                    boolean isClickVAST) {
        Intent intent = new Intent(
                jp.obnotia.vamp.player.internal.AdBroadcastReceiver.ACTION_CLOSE_PLAY);
        intent.putExtra("jp.obnotia.vamp.player.AdBroadcastIdentifier",
                identifier);
        intent.putExtra("jp.obnotia.vamp.player.broadcast.click",
                isClickVAST);
        return LocalBroadcastManager.getInstance(context.getApplicationContext())
                .sendBroadcast(intent);
    }

    /**
     * Stores the application context for unregister; a registration failure is logged under
     * UNSPECIFIED instead of being thrown.
     */
    public final void register(Context context) {
        this.context = context.getApplicationContext();
        try {
            LocalBroadcastManager.getInstance(this.context).registerReceiver(this,
                    intentFilter);
        } catch (Exception e) {
            Logger2.error(VAMPPlayerError.UNSPECIFIED.toString(),
                    e);
        }
    }

    /**
     * A call without a prior register, or a second call, does nothing because context is null;
     * errors from unregistering are ignored.
     */
    public final void unregister() {
        if (context != null) {
            try {
                LocalBroadcastManager.getInstance(context).unregisterReceiver(this);
            } catch (Exception e) {

            }
            context = null;
        }
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        // Receivers for other ads share the same filter, so each one drops intents whose
        // identifier differs from its own.
        long intent_id = intent.getLongExtra(
                "jp.obnotia.vamp.player.AdBroadcastIdentifier", -1L);
        if (adIdentifier != intent_id)
            return;

        String action = intent.getAction();
        // Each branch handles one action and returns, so at most one listener method runs per
        // broadcast; a null listener drops the event.
        if (ACTION_START_PLAY.equals(action)) {
            if (listener != null)
                listener.onPlay();
            return;
        }
        if (ACTION_COMPLETE_PLAY.equals(action)) {
            if (listener != null)
                listener.onComplete();
            return;
        }
        if (ACTION_CLOSE_PLAY.equals(action)) {
            if (listener != null) {
                boolean isClickVAST = intent.getBooleanExtra(EXTRA_BROADCAST_CLICK, false);
                listener.onClose(false, isClickVAST);
            }
            return;
        }
        // A cancel is reported as onClose(true, false): cancelled and never with a click.
        if (ACTION_CANCEL_PLAY.equals(action)) {
            if (listener != null)
                listener.onClose(true, false);
            return;
        }
        if (ACTION_BROADCAST_ERROR.equals(action)) {
            // Cast back from the Serializable extra; null when the sender supplied none.
            VAMPPlayerError error = (VAMPPlayerError) intent
                    .getSerializableExtra(EXTRA_ERROR_CODE);
            if (listener != null)
                listener.onFail(error);
            return;
        }
        if (ACTION_SEND_BEACON.equals(action)) {
            String beaconType = intent.getStringExtra(EXTRA_BEACON_TYPE);
            Map beaconInfo = (Map) intent.getSerializableExtra(EXTRA_BEACON_INFO);
            if (listener != null)
                listener.onSendBeacon(beaconType, beaconInfo);
            return;
        }
        ACTION_RESUME_PLAY.equals(action);
    }
}
