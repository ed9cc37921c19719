// Stand-in for the adstir SDK's native ad response, outside code (the stand-in never delivers one).
package com.ad_stir.nativead;

import android.app.Activity;
import android.widget.ImageView;

public interface AdstirNativeAdResponse {
    void bindIconToImageView(Activity activity, ImageView imageView);

    String getTitle();

    String getDescription();

    void impression();
}
