/*
 * Mutable record for one ad row; AdRepository stores kind, network code, spot ID and placement,
 * but does not persist priority or rowId.
 */
package jp.co.raltato.comic.ad;

public final class AdInfo {
    /**
     * 大分類
     */
    public AdKind kind;
    /**
     * 広告ネットワークコード
     */
    public int adnetType;
    /**
     * スポットID
     */
    public String spotId;
    /**
     * 配置
     */
    public AdPlacement placement;
    /**
     * 表示順
     */
    public int priority;
    /**
     * インデックス 
     */
    public int rowId;

    public AdInfo() {
    }
}
