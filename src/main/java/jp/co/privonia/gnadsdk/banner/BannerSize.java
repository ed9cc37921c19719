/*
 * Fixed banner sizes in dp, each with its width and height.
 */
package jp.co.privonia.gnadsdk.banner;

/**
 * Banner sizes in dp.
 */
public enum BannerSize {
    W320H50(320, 50),
    W300H250(300, 250),
    W320H100(320, 100);

    public final int width;
    public final int height;

    BannerSize(int width, int height) {
        this.width = width;
        this.height = height;
    }
}
