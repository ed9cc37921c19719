// Stand-in for the CA Reward SDK's client (init, launch request, device id settings), outside code:
// vendor jar not on Maven Central. No device id is sent (dpid mode 0).
package jp.co.CAReward_Ack;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import jp.co.cyberagent.adteck.SDK;

public class AckConfig {

    protected final Context context;
    protected final SDK.Listener listener;
    protected int dpidMode = 0;
    protected String dpid = "";
    protected String deviceOut = "";

    protected AckConfig(Context context, SDK.Listener listener) {
        this.context = context;
        this.listener = listener;
    }

    public static AckConfig init(Context context, SDK.Listener listener) {
        return new AckConfig(context, listener);
    }

    /**
     * Launch request: reports ready to the listener on the main thread.
     */
    public void request() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onSDKReady();
            }
        });
    }

    public int getDpidMode() {
        return dpidMode;
    }

    public String getDpid() {
        return dpid;
    }

    public String getDeviceOut() {
        return deviceOut;
    }
}
