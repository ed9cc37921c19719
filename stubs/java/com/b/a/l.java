// Stand-in for the Five ad SDK's fixed-size ad view (obfuscated name com.b.a.l), outside code: an empty
// view whose load a() always ends in the listener's error callback with NO_AD.
package com.b.a;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

public class l extends View {
    public final String slotId;
    private j listener;
    private k state = k.NOT_LOADED;

    public l(Activity activity, String slotId) {
        super(activity);
        this.slotId = slotId;
    }

    public void setListener(j listener) {
        this.listener = listener;
    }

    public k getState() {
        return state;
    }

    public void a() {
        state = k.LOADING;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                state = k.ERROR;
                if (listener != null)
                    listener.a(j.a_2.NO_AD);
            }
        });
    }
}
