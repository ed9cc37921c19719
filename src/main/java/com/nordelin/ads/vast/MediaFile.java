/*
 * Serializable bean for one media file of a VAST ad: delivery, type, bitrate, pixel size and the
 * file URL, each set one by one after construction. Until they are set, the numbers read 0 and the
 * strings and URL read null, so an unset size or bitrate cannot be told from a real 0.
 */
package com.nordelin.ads.vast;

import java.io.Serializable;
import java.net.URL;

/**
 * VAST MediaFile element.
 */
public class MediaFile implements Serializable {
    private String delivery;
    private String type;
    private int bitrate;
    private int width;
    private int height;
    private URL url;

    public String getDelivery() { return delivery; }
    public void setDelivery(String delivery) { this.delivery = delivery; }
    public String getType() { return type; }
    public void setType(String type) { this.type = type; }
    public int getBitrate() { return bitrate; }
    public void setBitrate(int bitrate) { this.bitrate = bitrate; }
    public int getWidth() { return width; }
    public void setWidth(int width) { this.width = width; }
    public int getHeight() { return height; }
    public void setHeight(int height) { this.height = height; }
    public URL getUrl() { return url; }
    public void setUrl(URL url) { this.url = url; }
}
