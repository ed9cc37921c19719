// Stand-in for the nend SDK's native ad view binder, outside code: holds the view IDs it is given.
package net.nend.android;

public class NendAdNativeViewBinder {
    public final int adImageId;
    public final int contentId;
    public final int prId;
    public final NendAdNative.AdvertisingExplicitly advertisingExplicitly;

    NendAdNativeViewBinder(Builder b) {
        adImageId = b.adImageId;
        contentId = b.contentId;
        prId = b.prId;
        advertisingExplicitly = b.advertisingExplicitly;
    }

    /**
     * Only the image, content and PR label ids can be set here; nend's builder also takes further
     * ids, such as the title's.
     */
    public static class Builder {
        int adImageId;
        int contentId;
        int prId;
        NendAdNative.AdvertisingExplicitly advertisingExplicitly;

        public Builder adImageId(int id) {
            adImageId = id;
            return this;
        }

        public Builder contentId(int id) {
            contentId = id;
            return this;
        }

        public Builder prId(int id, NendAdNative.AdvertisingExplicitly explicitly) {
            prId = id;
            advertisingExplicitly = explicitly;
            return this;
        }

        public NendAdNativeViewBinder build() {
            return new NendAdNativeViewBinder(this);
        }
    }
}
