// Stand-in for the AdGeneration SDK's native ad parts, outside code (the stand-in ADG never delivers one).
package com.socdm.d.adgeneration.nativead;

import android.view.View;

public class ADGNativeAd {

    public static class Image {
        private final String url;

        public Image(String url) {
            this.url = url;
        }

        public String getUrl() {
            return url;
        }
    }

    public static class Title {
        private final String text;

        public Title(String text) {
            this.text = text;
        }

        public String getText() {
            return text;
        }
    }

    public static class Data {
        private final String value;

        public Data(String value) {
            this.value = value;
        }

        public String getValue() {
            return value;
        }
    }

    private final Image iconImage;
    private final Title title;
    private final Data desc;
    public View clickTarget;

    public ADGNativeAd(Image iconImage, Title title, Data desc) {
        this.iconImage = iconImage;
        this.title = title;
        this.desc = desc;
    }

    public Image getIconImage() {
        return iconImage;
    }

    public Title getTitle() {
        return title;
    }

    public Data getDesc() {
        return desc;
    }

    /**
     * Only stores the view; unlike the SDK, no click handling is attached to it.
     */
    public void setClickEvent(View view) {
        clickTarget = view;
    }
}
