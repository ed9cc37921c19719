/*
 * Holds one comic volume's catalogue, price, rental, download and reading-position values as a
 * Realm model object. Every public getter and setter forwards to the matching realmGet$ or
 * realmSet$ method, and only those methods touch the private fields, so a subclass that overrides
 * them can route every read and write elsewhere without changing callers. On a plain instance the
 * base accessors simply read and assign the fields. The constructor injects the object context
 * only when the instance is a RealmObjectProxy.
 */
package jp.co.gartavia.comic.model.dto;

import io.realm.RealmObject;
import io.realm.VolumeRealmRealmProxyInterface;
import io.realm.internal.RealmObjectProxy;

import java.util.Date;

public class VolumeRealm extends RealmObject implements VolumeRealmRealmProxyInterface {

    //ボリュームデータID
    private long volumeDataId;
    //漫画マスタID
    private long comicMasterId;
    //ユーザー漫画ID
    private long comicId;
    //巻
    private int volume;
    //巻名
    private String volumeName;
    //サマリー
    private String volumeDescription;
    //uniq
    private String uniqId;
    //出版日
    private Date releaseDate;
    //サイズ
    private long zipSize;
    //表示
    private boolean isPublish;

    //表示値段
    private double point;
    //定価値段
    private double originPoint;
    //レンタル値段
    private double rentalPoint;
    //レンタル値段
    private double originRentalPoint;
    //ストアキャンペーンフラグ
    private boolean isStoreCampaign;
    //レンタルキャンペーンフラグ
    private boolean isRentalCampaign;
    //ダウンロード状態
    private int downloadState;
    //ボリューム状態
    private int state;
    //レンタル日
    private Date rentalDate;
    //最終ページの位置
    private long lastPagePosition;
    //広告を非表示設定できる
    private boolean isHideableAd;
    //先行配信日
    private Date earlyReleaseDate;
    //ページ方向
    private int pageDirection;
    // ReadComicDay(先読み漫画)かどうか
    private boolean isReadComicDay;

    /**
     * A direct new VolumeRealm() is not a RealmObjectProxy, so it skips injection and acts as a
     * standalone holder whose accessors use the fields; only a proxy subclass gets its object
     * context injected here, before any accessor can run on it.
     */
    public VolumeRealm() {
        // Realm のプロキシの場合はコンテキストを注入する
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy) this).realm$injectObjectContext();
        }
    }

    /**
     * Reads through realmGet$volumeDataId instead of the field, so an overriding subclass decides
     * where the value comes from; on a plain instance an id never set reads as 0.
     */
    public long getVolumeDataId() {
        return realmGet$volumeDataId();
    }

    /**
     * No range check: zero, negative or repeated ids are stored exactly as passed.
     */
    public void setVolumeDataId(long volumeDataId) {
        realmSet$volumeDataId(volumeDataId);
    }

    public long getComicMasterId() {
        return realmGet$comicMasterId();
    }

    public void setComicMasterId(long comicMasterId) {
        realmSet$comicMasterId(comicMasterId);
    }

    /**
     * Like the other primitive getters, this returns 0 when the value was never set, so an unset
     * id cannot be told apart from an explicit 0.
     */
    public long getComicId() {
        return realmGet$comicId();
    }

    public void setComicId(long comicId) {
        realmSet$comicId(comicId);
    }

    public int getVolume() {
        return realmGet$volume();
    }

    /**
     * Any int is accepted, including 0 or negatives.
     */
    public void setVolume(int volume) {
        realmSet$volume(volume);
    }

    /**
     * Returns null until a name is set, since the String field has no default.
     */
    public String getVolumeName() {
        return realmGet$volumeName();
    }

    public void setVolumeName(String volumeName) {
        realmSet$volumeName(volumeName);
    }

    public String getVolumeDescription() {
        return realmGet$volumeDescription();
    }

    public void setVolumeDescription(String volumeDescription) {
        realmSet$volumeDescription(volumeDescription);
    }

    public String getUniqId() {
        return realmGet$uniqId();
    }

    /**
     * Kept as given; nothing here enforces that the value is unique or non-empty.
     */
    public void setUniqId(String uniqId) {
        realmSet$uniqId(uniqId);
    }

    public Date getReleaseDate() {
        return realmGet$releaseDate();
    }

    /**
     * On a plain instance the same Date reference is stored, so later changes the caller makes to
     * that Date object also change this volume's release date.
     */
    public void setReleaseDate(Date releaseDate) {
        realmSet$releaseDate(releaseDate);
    }

    /**
     * The size is returned exactly as stored, with no unit conversion.
     */
    public long getZipSize() {
        return realmGet$zipSize();
    }

    public void setZipSize(long zipSize) {
        realmSet$zipSize(zipSize);
    }

    /**
     * Reads false until set, since the boolean field defaults to false.
     */
    public boolean getIsPublish() {
        return realmGet$isPublish();
    }

    public void setIsPublish(boolean isPublish) {
        realmSet$isPublish(isPublish);
    }

    /**
     * The displayed price is stored separately from originPoint, and nothing here derives one from
     * the other, so both must be set explicitly.
     */
    public double getPoint() {
        return realmGet$point();
    }

    /**
     * 原価
     *
     * @return
     */
    public double getOriginPoint() {
        // Prices are doubles, so arithmetic on them carries binary rounding; for example 0.1 + 0.2
        // yields 0.30000000000000004, which matters if callers compare prices for equality.
        return realmGet$originPoint();
    }

    /**
     * 販売価値
     *
     * @param originPoint
     */
    public void setOriginPoint(double originPoint) {
        realmSet$originPoint(originPoint);
    }

    /**
     * レンタル価値
     *
     * @return
     */
    public double getRentalPoint() {
        return realmGet$rentalPoint();
    }

    /**
     * レンタル価値
     *
     * @param rentalPoint
     */
    public void setRentalPoint(double rentalPoint) {
        // Rental and purchase prices are independent fields; changing rentalPoint leaves point and
        // originPoint as they were.
        realmSet$rentalPoint(rentalPoint);
    }

    /**
     * レンタル原価
     *
     * @return
     */
    public double getOriginRentalPoint() {
        return realmGet$originRentalPoint();
    }

    /**
     * レンタル販売価値
     *
     * @param originRentalPoint
     */
    public void setOriginRentalPoint(double originRentalPoint) {
        // Stored without comparison to rentalPoint, so a caller wanting a discount check must
        // compare the two values itself.
        realmSet$originRentalPoint(originRentalPoint);
    }

    /**
     * 表示価値
     *
     * @param point
     */
    public void setPoint(double point) {
        // Sets only the displayed price; originPoint is untouched, so a campaign price and a list
        // price can differ.
        realmSet$point(point);
    }

    /**
     * ストアでキャンペーンかどうか
     *
     * @return true or false
     */
    public boolean getIsStoreCampaign() {
        return realmGet$isStoreCampaign();
    }

    /**
     * ストアキャンペーンフラグ
     *
     * @param isStoreCampaign
     */
    public void setIsStoreCampaign(boolean isStoreCampaign) {
        // The store and rental campaign flags are separate fields; setting one does not change the
        // other.
        realmSet$isStoreCampaign(isStoreCampaign);
    }

    /**
     * レンタルキャンペーンかどうか
     *
     * @return true or false
     */
    public boolean getIsRentalCampaign() {
        return realmGet$isRentalCampaign();
    }

    /**
     * レンタルキャンペーンフラグ
     *
     * @param isRentalCampaign
     */
    public void setIsRentalCampaign(boolean isRentalCampaign) {
        realmSet$isRentalCampaign(isRentalCampaign);
    }

    public int getDownloadState() {
        // Returns the raw int download state; the setter accepts any int, so callers must agree on
        // what each value means.
        return realmGet$downloadState();
    }

    public void setDownloadState(int downloadState) {
        realmSet$downloadState(downloadState);
    }

    public int getState() {
        return realmGet$state();
    }

    public void setState(int state) {
        // Stored as a bare int with no check against a known set of values.
        realmSet$state(state);
    }

    public Date getRentalDate() {
        // Null until a rental date is set.
        return realmGet$rentalDate();
    }

    public void setRentalDate(Date rentalDate) {
        realmSet$rentalDate(rentalDate);
    }

    public long getLastPagePosition() {
        // Returns 0 for a volume whose reading position was never saved.
        return realmGet$lastPagePosition();
    }

    public void setLastPagePosition(long lastPagePosition) {
        realmSet$lastPagePosition(lastPagePosition);
    }

    public boolean getIsHideableAd() {
        return realmGet$isHideableAd();
    }

    public void setIsHideableAd(boolean isHideableAd) {
        realmSet$isHideableAd(isHideableAd);
    }

    public Date getEarlyReleaseDate() {
        return realmGet$earlyReleaseDate();
    }

    public void setEarlyReleaseDate(Date earlyReleaseDate) {
        // As with the release date, a plain instance keeps the caller's Date object itself.
        realmSet$earlyReleaseDate(earlyReleaseDate);
    }

    public int getPageDirection() {
        return realmGet$pageDirection();
    }

    public void setPageDirection(int pageDirection) {
        // Any int is stored; no direction values are checked here.
        realmSet$pageDirection(pageDirection);
    }

    public boolean getIsReadComicDay() {
        return realmGet$isReadComicDay();
    }

    public void setIsReadComicDay(boolean isReadComicDay) {
        realmSet$isReadComicDay(isReadComicDay);
    }

    /**
     * Base accessor used on a plain instance: returns the field directly, so getComicId ends here
     * unless a subclass overrides this method.
     */
    @Override
    public long realmGet$comicId() {
        return this.comicId;
    }

    @Override
    public long realmGet$comicMasterId() {
        return this.comicMasterId;
    }

    @Override
    public int realmGet$downloadState() {
        return this.downloadState;
    }

    /**
     * Returns the held Date reference itself, not a copy, so mutating the result changes the
     * stored value.
     */
    @Override
    public Date realmGet$earlyReleaseDate() {
        return this.earlyReleaseDate;
    }

    @Override
    public boolean realmGet$isHideableAd() {
        return this.isHideableAd;
    }

    @Override
    public boolean realmGet$isPublish() {
        return this.isPublish;
    }

    @Override
    public boolean realmGet$isReadComicDay() {
        return this.isReadComicDay;
    }

    @Override
    public boolean realmGet$isRentalCampaign() {
        return this.isRentalCampaign;
    }

    @Override
    public boolean realmGet$isStoreCampaign() {
        return this.isStoreCampaign;
    }

    @Override
    public long realmGet$lastPagePosition() {
        return this.lastPagePosition;
    }

    @Override
    public double realmGet$originPoint() {
        return this.originPoint;
    }

    @Override
    public double realmGet$originRentalPoint() {
        return this.originRentalPoint;
    }

    @Override
    public int realmGet$pageDirection() {
        return this.pageDirection;
    }

    @Override
    public double realmGet$point() {
        return this.point;
    }

    @Override
    public Date realmGet$releaseDate() {
        return this.releaseDate;
    }

    @Override
    public Date realmGet$rentalDate() {
        return this.rentalDate;
    }

    @Override
    public double realmGet$rentalPoint() {
        return this.rentalPoint;
    }

    @Override
    public int realmGet$state() {
        return this.state;
    }

    /**
     * Returns the field as is, which may be null.
     */
    @Override
    public String realmGet$uniqId() {
        return this.uniqId;
    }

    @Override
    public int realmGet$volume() {
        return this.volume;
    }

    @Override
    public long realmGet$volumeDataId() {
        return this.volumeDataId;
    }

    @Override
    public String realmGet$volumeDescription() {
        return this.volumeDescription;
    }

    @Override
    public String realmGet$volumeName() {
        return this.volumeName;
    }

    @Override
    public long realmGet$zipSize() {
        return this.zipSize;
    }

    /**
     * Base mutator: plain assignment with no validation, reached from setComicId on a non-proxy
     * instance.
     */
    @Override
    public void realmSet$comicId(long comicId) {
        this.comicId = comicId;
    }

    @Override
    public void realmSet$comicMasterId(long comicMasterId) {
        this.comicMasterId = comicMasterId;
    }

    @Override
    public void realmSet$downloadState(int downloadState) {
        this.downloadState = downloadState;
    }

    @Override
    public void realmSet$earlyReleaseDate(Date earlyReleaseDate) {
        this.earlyReleaseDate = earlyReleaseDate;
    }

    @Override
    public void realmSet$isHideableAd(boolean isHideableAd) {
        this.isHideableAd = isHideableAd;
    }

    @Override
    public void realmSet$isPublish(boolean isPublish) {
        this.isPublish = isPublish;
    }

    @Override
    public void realmSet$isReadComicDay(boolean isReadComicDay) {
        this.isReadComicDay = isReadComicDay;
    }

    @Override
    public void realmSet$isRentalCampaign(boolean isRentalCampaign) {
        this.isRentalCampaign = isRentalCampaign;
    }

    @Override
    public void realmSet$isStoreCampaign(boolean isStoreCampaign) {
        this.isStoreCampaign = isStoreCampaign;
    }

    @Override
    public void realmSet$lastPagePosition(long lastPagePosition) {
        this.lastPagePosition = lastPagePosition;
    }

    @Override
    public void realmSet$originPoint(double originPoint) {
        this.originPoint = originPoint;
    }

    @Override
    public void realmSet$originRentalPoint(double originRentalPoint) {
        this.originRentalPoint = originRentalPoint;
    }

    @Override
    public void realmSet$pageDirection(int pageDirection) {
        this.pageDirection = pageDirection;
    }

    @Override
    public void realmSet$point(double point) {
        this.point = point;
    }

    @Override
    public void realmSet$releaseDate(Date releaseDate) {
        this.releaseDate = releaseDate;
    }

    @Override
    public void realmSet$rentalDate(Date rentalDate) {
        this.rentalDate = rentalDate;
    }

    @Override
    public void realmSet$rentalPoint(double rentalPoint) {
        this.rentalPoint = rentalPoint;
    }

    @Override
    public void realmSet$state(int state) {
        this.state = state;
    }

    /**
     * Null is stored as given.
     */
    @Override
    public void realmSet$uniqId(String uniqId) {
        this.uniqId = uniqId;
    }

    @Override
    public void realmSet$volume(int volume) {
        this.volume = volume;
    }

    @Override
    public void realmSet$volumeDataId(long volumeDataId) {
        this.volumeDataId = volumeDataId;
    }

    @Override
    public void realmSet$volumeDescription(String volumeDescription) {
        this.volumeDescription = volumeDescription;
    }

    @Override
    public void realmSet$volumeName(String volumeName) {
        this.volumeName = volumeName;
    }

    /**
     * Like the other base mutators, this assigns only its own field and affects no other value.
     */
    @Override
    public void realmSet$zipSize(long zipSize) {
        this.zipSize = zipSize;
    }

}
