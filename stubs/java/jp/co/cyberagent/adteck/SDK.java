// Stand-in for the CA Reward SDK's readiness callback, outside code: vendor jar not on Maven Central.
package jp.co.cyberagent.adteck;

public final class SDK {

    public interface Listener {
        void onSDKReady();
    }
}
