/*
 * Represents one comic volume read from a database row: series details, purchase and point values,
 * download state and the decoded cover image. fromCursor maps each column by name onto the fields,
 * turns nullable columns into null or boxed values, and decodes the cover blob. The nested
 * BusinessModel enum maps the stored business_model_type code to a value. toString lists most
 * fields for logging.
 */
package jp.co.gartavia.comic.model;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;

import java.util.Date;

import jp.co.gartavia.comic.content.CursorUtils;
import jp.co.gartavia.comic.model.dto.ListableItem;
import jp.co.raltato.comic.util.BitmapUtil;
import jp.co.raltato.comic.util.Logger2;

/**
 * 巻の情報
 */
public final class Volume implements ListableItem {

    /**
     * The cursor must already be positioned on a row; this method neither moves nor closes it, so
     * the caller keeps ownership.
     */
    public static Volume fromCursor(Context context, Cursor cursor) {
    // Column indexes are looked up by name on each call, so column order in the query does not
    // matter, but each named column must be present, since getColumnIndex returns -1 for a missing
    // one.
    int bis = cursor.getColumnIndex("comic_cover");
    int ds = cursor.getColumnIndex("download_state");
    int vns = cursor.getColumnIndex("volume_name");
    int vds = cursor.getColumnIndex("volume_description");
    int vure = cursor.getColumnIndex("volume_id");
    int vus = cursor.getColumnIndex("volume_uuid");
    int uts = cursor.getColumnIndex("thumbnail_small_url");
    int utl = cursor.getColumnIndex("thumbnail_large_url");
    int dlu = cursor.getColumnIndex("download_url");
    int dli = cursor.getColumnIndex("download_id");
    int bms = cursor.getColumnIndex("business_model_type");
    int cns = cursor.getColumnIndex("comic_name");
    int authorName = cursor.getColumnIndex("author");
    int cds = cursor.getColumnIndex("comic_description");
    int cps = cursor.getColumnIndex("comic_id");
    int las = cursor.getColumnIndex("last_access_date");
    int vcs = cursor.getColumnIndex("volume_number");
    int pis = cursor.getColumnIndex("point");
    int ops  =  cursor.getColumnIndex("origin_point");
    int pics = cursor.getColumnIndex("is_store_campaign");
    int vps = cursor.getColumnIndex("volume_password");
    int lps = cursor.getColumnIndex("last_page");
    Volume item = new Volume();
    item.volumeId = cursor.getLong(vure);
    item.volumeName = cursor.getString(vns);
    item.volumeDescription = cursor.getString(vds);
    item.downloadState = cursor.getInt(ds);
    item.thumbnailSmallUrl = cursor.getString(uts);
    item.thumbnailLargeUrl = cursor.getString(utl);
    item.downloadUrl = cursor.getString(dlu);
    item.downloadId = cursor.getLong(dli);
    // An unknown type code becomes NONE rather than failing.
    item.businessModel = BusinessModel.fromCode(cursor.getInt(bms));
    item.comicName = cursor.getString(cns);
    item.author = cursor.getString(authorName);
    item.comicDescription = cursor.getString(cds);
    item.comicId = cursor.getLong(cps);
    item.volumeUuid = cursor.getString(vus);
    // last_access_date is read as epoch milliseconds; unlike release_date it is not null-checked,
    // so lastAccessDate always holds a Date object.
    long lastAccess = cursor.getLong(las);
    item.lastAccessDate = new Date(lastAccess);
    item.volumeNumber = cursor.getInt(vcs);

    // A null release_date column leaves releaseDate null instead of turning into a Date at epoch
    // zero.
    int rlds = cursor.getColumnIndex("release_date");
    item.releaseDate = cursor.isNull(rlds) ? null : new Date(cursor
        .getLong(rlds));
    item.isPurchase = CursorUtils.getNullableBoolean(cursor, "is_purchase");
    item.isStorePurchase = CursorUtils.getNullableBoolean(cursor, "is_store_purchase");
    item.isPublish = CursorUtils.getNullableBoolean(cursor, "is_publish");
    item.point = cursor.getDouble(pis);
    item.originPoint = cursor.getDouble(ops);
    item.isStoreCampaign = CursorUtils.getNullableBoolean(cursor, "is_store_campaign");
    int svis = cursor.getColumnIndex("server_volume_id");
    // serverVolumeId is a boxed Long, so a null column stays null and is not confused with id 0.
    item.serverVolumeId = cursor.isNull(svis) ? null : cursor.getLong(svis);
    item.isDeleted = CursorUtils.getNullableBoolean(cursor, "is_deleted");
    item.volumePassword = cursor.getString(vps);
    item.lastPage = cursor.getLong(lps);
    // The cover blob is decoded with the value BitmapUtil.androidId returns for this context; if
    // decoding throws, the error is logged and the volume is returned without a cover.
    byte[] blob = cursor.getBlob(bis);
    try {
        item.comicCover = BitmapUtil.decode(blob, BitmapUtil.androidId(context));
    } catch(Exception e) {
        Logger2.i(e.toString());
    }
    return item;
    }

    /**
     * @see java.lang.Object#toString()
     */
    @Override
    public final String toString() {
    // The output covers the main fields but leaves out downloadUrl, downloadId, lastPage,
    // volumePassword and the cover, and it ends with a trailing comma and space.
    return new StringBuffer()
    .append("volume_id=").append(volumeId).append(", ")
    .append("volume_name=").append(volumeName).append(", ")
    .append("volume_description=").append(volumeDescription).append(", ")
    .append("download_state=").append(downloadState).append(", ")
    .append("thumbnail_small_url=").append(thumbnailSmallUrl).append(", ")
    .append("thumbnail_large_url=").append(thumbnailLargeUrl).append(", ")
    .append("volume_uuid=").append(volumeUuid).append(", ")
    .append("business_model_type=").append(businessModel).append(", ")
    .append("comic_name=").append(comicName).append(", ")
    .append("author=").append(author).append(", ")
    .append("comic_description=").append(comicDescription).append(", ")
    .append("comic_id=").append(comicId).append(", ")
    .append("last_access_date=").append(lastAccessDate).append(", ")
    .append("volume_number=").append(volumeNumber).append(", ")
    .append("release_date=").append(releaseDate).append(", ")
    .append("point=").append(point).append(", ")
    .append("origin_point=").append(originPoint).append(", ")
    .append("is_store_campaign=").append(isStoreCampaign).append(", ")
    .append("is_purchase=").append(isPurchase).append(", ")
    .append("is_store_purchase=").append(isStorePurchase).append(", ")
    .append("is_publish=").append(isPublish).append(", ")
    .append("server_volume_id=").append(serverVolumeId).append(", ")
    .append("is_deleted=").append(isDeleted).append(", ")
    .toString();
    }

    /**
     * @see jp.co.gartavia.comic.model.dto.ListableItem#getType()
     */
    @Override
    public final int getType() {
        return 7;
    }

    public long comicId;
    // 最終アクセス日時
    private Date lastAccessDate;
        // 書籍ID
    public Long serverVolumeId;

    /**
     * The local row id from volume_id, kept separate from the nullable serverVolumeId.
     */
    public long volumeId;
        // 巻数
    public int volumeNumber;
    // シリーズ名
    private String comicName;
    // 作者名
    private String author;
    // 発売日
    public Date releaseDate;
    // 巻名
    private String volumeName;
    // 巻の説明
    private String volumeDescription;
    // シリーズの説明
    private String comicDescription;
    // 購入ポイント
    public double point;
    // 基本ポイント
    public double originPoint;

    public long downloadId;
    // 状態
    public int downloadState;
    // 最後に開いたページ
    public long lastPage;
    // 表紙画像
    @Deprecated
    private Bitmap comicCover;
    // サムネイルURL  小サイズ
    @Deprecated
    private String thumbnailSmallUrl;
    // サムネイルURL  大サイズ
    @Deprecated
    private String thumbnailLargeUrl;
    // DownloadURL
    @Deprecated
    public String downloadUrl;
    // 巻のパスワード
    public String volumePassword;


    /**
     * The codes stored in business_model_type; fromCode maps them back to values.
     */
    public enum BusinessModel {
        NONE(0),
        AD(1),
        BILLING(2),
        STORE(3);
        private final int code;

        /**
         * A linear scan over the four values; for example, code 2 returns BILLING, and code 5,
         * which no value has, returns NONE.
         */
        public static BusinessModel fromCode(int code) {
            for (BusinessModel item : values()) {
                if (item.code == code) {
                    return item;
                }
            }
            return NONE;
        }

        private BusinessModel(int code) {
            this.code = code;
        }
    }

    public String volumeUuid;
    // 販売種別
    private BusinessModel businessModel = BusinessModel.NONE;
    // 公開フラグ
    private boolean isPublish;
    /**
     * These flags are filled by CursorUtils.getNullableBoolean in fromCursor, so how a null column
     * maps to a boolean depends on that helper.
     */
    private boolean isPurchase;
    private boolean isStoreCampaign;
    private boolean isStorePurchase;
    // 削除フラグ
    private boolean isDeleted;
}
