// Stand-in for the ad SDK's ad request, outside code: the fragment holds no ad protocol, so a load asks the ad
// host for the slot's movie ad (GET ad?slot=<id>: its ids, duration, viewable time and file names; 204 = no fill)
// and fetches its media file and poster image from the ad host into the cache.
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
import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

final class AdSource {
    /** The ad host: media, poster, beacons and the click redirect. */
    static final String HOST = "https://ads.tormeren.example/";

    private AdSource() {
    }

    /** The ad for the slot, its files cached in cacheDir (names as the ad refers to them); no fill throws. */
    static AdEntry load(File cacheDir, String slotId, AdFormat format) throws IOException {
        HttpURLConnection c = (HttpURLConnection) new URL(HOST + "ad?slot=" + URLEncoder.encode(slotId, "UTF-8")).openConnection();
        if (c.getResponseCode() != HttpURLConnection.HTTP_OK) throw new IOException("no ad for slot " + slotId + ": " + c.getResponseCode());
        JSONObject seed;
        try (InputStream in = c.getInputStream()) {
            seed = new JSONObject(new String(in.readAllBytes(), "UTF-8"));
        } catch (JSONException e) {
            throw new IOException(e);
        }
        Ad ad = new Ad();
        ad.id = seed.optString("ad_id");
        ad.campaignId = seed.optString("campaign_id");
        ad.type = AdType.MOVIE;
        ad.size = new AdSize2(AdSize2.AdSizeType.W320_H180, 320, 180, true);
        ad.duration = seed.optInt("duration");
        ad.clickAction = ClickAction.REDIRECT_IN_BROWSER;
        ad.impression.playTime = new PlayTimeEvent(0);
        ad.viewableImpression.playTime = new PlayTimeEvent(seed.optInt("viewable_ms"));
        Ad.Creatives creatives = new Ad.Creatives();
        creatives.id = 1;
        creatives.endCards = new Ad.EndCards();
        ad.creatives.add(creatives);
        Ad.Placement placement = new Ad.Placement();
        placement.creativeId = 1;
        placement.slotId = slotId;
        ad.placements.add(placement);
        ad.videoRef = fetch(cacheDir, seed.optString("media"));
        ad.posterRef = fetch(cacheDir, seed.optString("poster"));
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
