// Stand-in for the ad SDK's ad request, outside code: the fragment holds no ad protocol, so a load gets one
// fixed movie ad whose media file and poster image are fetched from the ad host into the cache.
package com.tormeren;

import com.tormeren.core.ad.AdSize2;
import com.tormeren.core.model.Ad;
import com.tormeren.core.model.ClickAction;
import com.tormeren.core.model.beacon.PlayTimeEvent;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

final class AdSource {
    /** The ad host: media, poster, beacons and the click redirect. */
    static final String HOST = "https://ads.tormeren.example/";

    private AdSource() {
    }

    /** The ad for the slot, its files cached in cacheDir (names as the ad refers to them). */
    static AdEntry load(File cacheDir, AdFormat format) throws IOException {
        Ad ad = new Ad();
        ad.id = "1";
        ad.campaignId = "1";
        ad.type = AdType.MOVIE;
        ad.size = new AdSize2(AdSize2.AdSizeType.W320_H180, 320, 180, true);
        ad.duration = 1000;
        ad.clickAction = ClickAction.REDIRECT_IN_BROWSER;
        ad.impression.playTime = new PlayTimeEvent(0);
        ad.viewableImpression.playTime = new PlayTimeEvent(500);
        Ad.Creatives creatives = new Ad.Creatives();
        creatives.id = 1;
        creatives.endCards = new Ad.EndCards();
        ad.creatives.add(creatives);
        Ad.Placement placement = new Ad.Placement();
        placement.creativeId = 1;
        ad.placements.add(placement);
        ad.videoRef = fetch(cacheDir, "movie.wav");
        ad.posterRef = fetch(cacheDir, "poster.png");
        return new AdEntry(ad, format);
    }

    private static String fetch(File cacheDir, String name) throws IOException {
        HttpURLConnection c = (HttpURLConnection) new URL(HOST + name).openConnection();
        if (c.getResponseCode() != HttpURLConnection.HTTP_OK) throw new IOException(HOST + name + ": " + c.getResponseCode());
        cacheDir.mkdirs();
        try (InputStream in = c.getInputStream(); OutputStream out = new FileOutputStream(new File(cacheDir, name))) {
            byte[] buf = new byte[8192];
            for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        }
        return name;
    }
}
