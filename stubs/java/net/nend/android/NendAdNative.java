// Stand-in for the nend SDK's native ad type, outside code: only the PR label choice is used.
package net.nend.android;

public class NendAdNative {
    public enum AdvertisingExplicitly {
        PR,
        SPONSORED,
        AD,
        PROMOTION
    }
}
