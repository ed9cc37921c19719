/*
 * Stores one comic entry as a Realm model object. Each public getter and setter calls the matching
 * realmGet$ or realmSet$ accessor. A Realm proxy subclass can override those accessors to reach
 * stored data, while an unmanaged instance keeps values in its own fields. The constructor
 * attaches a proxy to its Realm context; plain instances skip that step.
 */
package jp.co.gartavia.comic.model.dto;

import io.realm.RealmObject;
import io.realm.internal.RealmObjectProxy;
import io.realm.HistoryStoreComicRealmRealmProxyInterface;

import java.util.Date;

/**
 * The eleven private fields form this model's persisted schema. Any field change needs matching
 * accessors and proxy-interface methods.
 */
public class HistoryStoreComicRealm extends RealmObject implements HistoryStoreComicRealmRealmProxyInterface {
    private long comicMasterId;
    private String name;
    private String comicName;
    private String copyright;
    private int businessModel;
    private String furigana;
    private String thumbnailUrl;
    private boolean isIndies;
    private boolean isPosting;
    /**
     * Stored as a raw long. This class performs no time conversion on it.
     */
    private long releaseDate;
    /**
     * The one Date column can be null, and it starts as null on a freshly constructed object.
     */
    private Date lastAccessData;

    /**
     * The instanceof check is true only for a proxy created by Realm. Objects made with new skip
     * context injection and stay unmanaged.
     */
    public HistoryStoreComicRealm() {
        // Realm のプロキシの場合はコンテキストを注入する
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy) this).realm$injectObjectContext();
        }
    }

    /**
     * Accessing data through realmGet$ lets a managed proxy return the stored value. The
     * underlying field itself stays at its default on managed objects.
     */
    public long getComicMasterId() {
        return realmGet$comicMasterId();
    }

    public void setComicMasterId(long comicMasterId) {
        this.realmSet$comicMasterId(comicMasterId);
    }

    public String getName() {
        return realmGet$name();
    }

    /**
     * Writes via realmSet$name. On a managed object this needs an open write transaction like
     * every other setter.
     */
    public void setName(String name) { realmSet$name(name);
    }

    public String getComicName() {
        return realmGet$comicName();
    }

    public void setComicName(String comicName) {
        this.realmSet$comicName(comicName);
    }

    public String getCopyright() {
        return realmGet$copyright();
    }

    public void setCopyright(String copyright) {
        this.realmSet$copyright(copyright);
    }

    public int getBusinessModel() {

        // Returns through realmGet$, like the other getters, so the value comes from the database
        // when this is a managed proxy.
        return realmGet$businessModel();
    }

    public void setBusinessModel(int businessModel) {
        this.realmSet$businessModel(businessModel);
    }

    public String getFurigana() {
        return realmGet$furigana();
    }

    public void setFurigana(String furigana) {
        this.realmSet$furigana(furigana);
    }

    public String getThumbnailUrl() {
        return realmGet$thumbnailUrl();
    }

    public void setThumbnailUrl(String thumbnailUrl) {
        this.realmSet$thumbnailUrl(thumbnailUrl);
    }

    /**
     * The getIs… naming differs from the usual is… form for booleans. Callers must use these
     * method names.
     */
    public boolean getIsIndies() {
        return realmGet$isIndies();
    }

    public void setIsIndies(boolean isIndies) {
        this.realmSet$isIndies(isIndies);
    }

    public boolean getIsPosting() {
        return realmGet$isPosting();
    }

    public void setIsPosting(boolean isPosting) {
        this.realmSet$isPosting(isPosting);
    }

    public long getReleaseDate() {
        return realmGet$releaseDate();
    }

    public void setReleaseDate(long releaseDate) {
        this.realmSet$releaseDate(releaseDate);
    }

    public Date getLastAccessData() {
        return realmGet$lastAccessData();
    }

    public void setLastAccessData(Date lastAccessData) {
        this.realmSet$lastAccessData(lastAccessData);
    }

    /**
     * This and the realmGet$ methods after it read only the Java fields. They matter for unmanaged
     * instances; proxies provide their own overrides.
     */
    @Override
    public int realmGet$businessModel() {
        return this.businessModel;
    }

    @Override
    public long realmGet$comicMasterId() { return this.comicMasterId; }

    @Override
    public String realmGet$comicName() {
        return this.comicName;
    }

    @Override
    public String realmGet$copyright() {
        return this.copyright;
    }

    @Override
    public String realmGet$furigana() { return this.furigana; }

    @Override
    public boolean realmGet$isIndies() {
        return this.isIndies;
    }

    @Override
    public boolean realmGet$isPosting() {
        return this.isPosting;
    }

    @Override
    public Date realmGet$lastAccessData() {
        return this.lastAccessData;
    }

    @Override
    public String realmGet$name() { return this.name; }

    @Override
    public long realmGet$releaseDate() {
        return this.releaseDate;
    }

    @Override
    public String realmGet$thumbnailUrl() {
        return this.thumbnailUrl;
    }

    /**
     * This and the realmSet$ methods after it set the Java field only. Persisting an unmanaged
     * instance requires copying it into a Realm.
     */
    @Override
    public void realmSet$businessModel(int businessModel) {
        this.businessModel = businessModel;
    }

    @Override
    public void realmSet$comicMasterId(long comicMasterId) {
        this.comicMasterId = comicMasterId;
    }

    @Override
    public void realmSet$comicName(String comicName) {
        this.comicName = comicName;
    }

    @Override
    public void realmSet$copyright(String copyright) {
        this.copyright = copyright;
    }

    @Override
    public void realmSet$furigana(String furigana) { this.furigana = furigana; }

    @Override
    public void realmSet$isIndies(boolean isIndies) {
        this.isIndies = isIndies;
    }

    @Override
    public void realmSet$isPosting(boolean isPosting) {
        this.isPosting = isPosting;
    }

    @Override
    public void realmSet$lastAccessData(Date lastAccessData) {
        this.lastAccessData = lastAccessData;
    }

    @Override
    public void realmSet$name(String name) { this.name = name; }

    @Override
    public void realmSet$releaseDate(long releaseDate) {
        this.releaseDate = releaseDate;
    }

    @Override
    public void realmSet$thumbnailUrl(String thumbnailUrl) {
        this.thumbnailUrl = thumbnailUrl;
    }
}
