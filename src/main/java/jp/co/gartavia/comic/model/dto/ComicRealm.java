/*
 * Holds one comic's catalog data together with per-reader state (last access, read flag, next
 * volume to read) as a Realm model object. Every public getter and setter delegates to the
 * matching realmGet$ or realmSet$ method instead of touching the field. A subclass that overrides
 * those methods, such as a Realm-generated proxy for a managed object, can therefore redirect all
 * access to the database, while a plain instance just uses its own fields. The constructor
 * prepares a proxy's object context before any accessor can run. Field defaults are zero, false or
 * null, so an unset value reads as one of those.
 */
package jp.co.gartavia.comic.model.dto;

import io.realm.RealmObject;
import io.realm.ComicRealmRealmProxyInterface;
import io.realm.internal.RealmObjectProxy;

import java.util.Date;

/**
 * マンガ情報
 */
public class ComicRealm extends RealmObject implements ComicRealmRealmProxyInterface {
    /** マンガの一意マスターID */
    private long comicMasterId = 0;
    /** マンガの名前 */
    private String name = null;
	/** マンガのフリガナ */
	private String furigana = null;
    /** マンガ名 */
    private String comicName = null;
    /** copyright(コピーライト) */
    private String copyright = null;
    /** description(説明文) */
    private String description = null;
    /** 作者一覧 */
    private String authors = null;
    /** businessModel(課金モデル) */
    private int businessModel = 0;
    /** リリース日 */
    private long releaseDate = 0;
    /** パスワード */
    private String password = null;
    /** コミックのサムネイル画像URL */
    private String thumbnailUrl = null;
    /** インディーズコミックの判別フラグ */
    private boolean isIndies = false;
    /** 掲載フラグ */
    private boolean isPosting = false;
    /** 最終アクセス日時 */
    private Date lastAccessData;
    /** マンガを読んだかのフラグ */
    private boolean isReadComic = false;
    /** 次に読む巻番号 */
    private int nextReadVolume = 0;
	/** 表現ステータス */
	private int expressionStatus = 0;
	/** 表現ステータス用画像URL */
	private String expressionStatusImg;
	/** 広告を非表示にできるかどうか */
	private boolean isHideableAd = false;
	/** 広告なし課金フラグ */
	private boolean isAdNoneBilling = false;
	/** カテゴリ名称 */
	private String categoryName;

    /**
     * A plain new ComicRealm() instance fails the instanceof test and skips the injection. Only a
     * proxy subclass instance gets its object context set here, and doing it in the constructor
     * means the context exists before any accessor of that proxy is called.
     */
    public ComicRealm() {
        // Realmのプロキシの場合はオブジェクトコンテキストを注入する
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy) this).realm$injectObjectContext();
        }
    }

	/**
	 * Reads through realmGet$ so that a managed proxy returns the stored value; on an unmanaged
	 * instance this is the field, which is 0 until set.
	 */
	public long getComicMasterId() {
		return realmGet$comicMasterId();
	}

	/**
	 * Writes go through realmSet$. On a managed Realm object such a write has to happen inside a
	 * Realm write transaction, while an unmanaged instance just stores the value in its field.
	 */
	public void setComicMasterId(long comicMasterId) {
		this.realmSet$comicMasterId(comicMasterId);
	}

	public String getName() {
		return realmGet$name();
	}

	public void setName(String name) {
		this.realmSet$name(name);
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

	public String getDescription() {
		return realmGet$description();
	}

	public void setDescription(String description) {
		this.realmSet$description(description);
	}

	public String getAuthors() {
		return realmGet$authors();
	}

	public void setAuthors(String authors) {
		this.realmSet$authors(authors);
	}

	public int getBusinessModel() {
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

	/**
	 * Returns the value as stored, with no transformation; it is null until set.
	 */
	public String getPassword() {
		return realmGet$password();
	}

	public void setPassword(String password) {
		this.realmSet$password(password);
	}

	public String getThumbnailUrl() {
		return realmGet$thumbnailUrl();
	}

	public void setThumbnailUrl(String thumbnailUrl) {
		this.realmSet$thumbnailUrl(thumbnailUrl);
	}

	/**
	 * Boolean flags use get-prefixed names that keep the is prefix, so this accessor is
	 * getIsIndies rather than isIndies.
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

	/**
	 * The release date is kept as a raw long with default 0. This class does no conversion, so its
	 * unit is whatever the caller stores.
	 */
	public long getReleaseDate() {
		return realmGet$releaseDate();
	}

	public void setReleaseDate(long releaseDate) {
		this.realmSet$releaseDate(releaseDate);
	}

	/**
	 * Unlike the other fields, this Date has no initializer and is null until set, so callers
	 * comparing access times need to handle null.
	 */
	public Date getLastAccessData() {
		return realmGet$lastAccessData();
	}

	public void setLastAccessData(Date lastAccessData) {
		this.realmSet$lastAccessData(lastAccessData);
	}

	public boolean getIsReadComic() {
		return realmGet$isReadComic();
	}

	public void setIsReadComic(boolean isReadComic) {
		this.realmSet$isReadComic(isReadComic);
	}

	/**
	 * Default 0 until set; no range is checked here, so any int, including a negative one, is
	 * stored as given.
	 */
	public int getNextReadVolume() {
		return realmGet$nextReadVolume();
	}

	public void setNextReadVolume(int nextReadVolume) {
		this.realmSet$nextReadVolume(nextReadVolume);
	}

	/**
	 * Stored as a bare int status code, with its image URL in a separate field. The two are set
	 * independently and nothing here keeps them consistent.
	 */
	public int getExpressionStatus() {
		return realmGet$expressionStatus();
	}

	public void setExpressionStatus(int expressionStatus) {
		this.realmSet$expressionStatus(expressionStatus);
	}

	public String getExpressionStatusImg() {
		return realmGet$expressionStatusImg();
	}

	public void setExpressionStatusImg(String expressionStatusImg) {
		this.realmSet$expressionStatusImg(expressionStatusImg);
	}

	public boolean getIsHideableAd() {
		return realmGet$isHideableAd();
	}

	public void setIsHideableAd(boolean isHideableAd) {
		this.realmSet$isHideableAd(isHideableAd);
	}

	/**
	 * Like the other boolean flags, this is false until explicitly set.
	 */
	public boolean getIsAdNoneBilling() {
		return realmGet$isAdNoneBilling();
	}

	public void setIsAdNoneBilling(boolean isAdNoneBilling) {
		this.realmSet$isAdNoneBilling(isAdNoneBilling);
	}

	/**
	 * Null until set; there is no default category.
	 */
	public String getCategoryName() {
		return realmGet$categoryName();
	}

	public void setCategoryName(String categoryName) {
		this.realmSet$categoryName(categoryName);
	}

	/**
	 * The realmGet$/realmSet$ pairs below are the interface methods the public accessors call. In
	 * this class they only read or write the backing field, and overriding them is what lets a
	 * proxy store the data elsewhere.
	 */
	@Override
	public long realmGet$comicMasterId() {
		return comicMasterId;
	}

	@Override
	public void realmSet$comicMasterId(long comicMasterId) {
		this.comicMasterId = comicMasterId;
	}

	@Override
	public String realmGet$name() {
		return name;
	}

	@Override
	public void realmSet$name(String name) {
		this.name = name;
	}

	@Override
	public String realmGet$furigana() {
		return furigana;
	}

	@Override
	public void realmSet$furigana(String furigana) {
		this.furigana = furigana;
	}

	@Override
	public String realmGet$comicName() {
		return comicName;
	}

	@Override
	public void realmSet$comicName(String comicName) {
		this.comicName = comicName;
	}

	@Override
	public String realmGet$copyright() {
		return copyright;
	}

	@Override
	public void realmSet$copyright(String copyright) {
		this.copyright = copyright;
	}

	@Override
	public String realmGet$description() {
		return description;
	}

	@Override
	public void realmSet$description(String description) {
		this.description = description;
	}

	@Override
	public String realmGet$authors() {
		return authors;
	}

	@Override
	public void realmSet$authors(String authors) {
		this.authors = authors;
	}

	@Override
	public int realmGet$businessModel() {
		return businessModel;
	}

	@Override
	public void realmSet$businessModel(int businessModel) {
		this.businessModel = businessModel;
	}

	@Override
	public long realmGet$releaseDate() {
		return releaseDate;
	}

	@Override
	public void realmSet$releaseDate(long releaseDate) {
		this.releaseDate = releaseDate;
	}

	@Override
	public String realmGet$password() {
		return password;
	}

	@Override
	public void realmSet$password(String password) {
		this.password = password;
	}

	@Override
	public String realmGet$thumbnailUrl() {
		return thumbnailUrl;
	}

	@Override
	public void realmSet$thumbnailUrl(String thumbnailUrl) {
		this.thumbnailUrl = thumbnailUrl;
	}

	@Override
	public boolean realmGet$isIndies() {
		return isIndies;
	}

	/**
	 * The parameter name drops the is prefix, so the assignment reaches the field without a this
	 * qualifier.
	 */
	@Override
	public void realmSet$isIndies(boolean indies) {
		isIndies = indies;
	}

	@Override
	public boolean realmGet$isPosting() {
		return isPosting;
	}

	@Override
	public void realmSet$isPosting(boolean posting) {
		isPosting = posting;
	}

	@Override
	public Date realmGet$lastAccessData() {
		return lastAccessData;
	}

	@Override
	public void realmSet$lastAccessData(Date lastAccessData) {
		this.lastAccessData = lastAccessData;
	}

	@Override
	public boolean realmGet$isReadComic() {
		return isReadComic;
	}

	@Override
	public void realmSet$isReadComic(boolean readComic) {
		isReadComic = readComic;
	}

	@Override
	public int realmGet$nextReadVolume() {
		return nextReadVolume;
	}

	@Override
	public void realmSet$nextReadVolume(int nextReadVolume) {
		this.nextReadVolume = nextReadVolume;
	}

	@Override
	public int realmGet$expressionStatus() {
		return expressionStatus;
	}

	@Override
	public void realmSet$expressionStatus(int expressionStatus) {
		this.expressionStatus = expressionStatus;
	}

	@Override
	public String realmGet$expressionStatusImg() {
		return expressionStatusImg;
	}

	@Override
	public void realmSet$expressionStatusImg(String expressionStatusImg) {
		this.expressionStatusImg = expressionStatusImg;
	}

	@Override
	public boolean realmGet$isHideableAd() {
		return isHideableAd;
	}

	@Override
	public void realmSet$isHideableAd(boolean hideableAd) {
		isHideableAd = hideableAd;
	}

	@Override
	public boolean realmGet$isAdNoneBilling() {
		return isAdNoneBilling;
	}

	@Override
	public void realmSet$isAdNoneBilling(boolean adNoneBilling) {
		isAdNoneBilling = adNoneBilling;
	}

	@Override
	public String realmGet$categoryName() {
		return categoryName;
	}

	@Override
	public void realmSet$categoryName(String categoryName) {
		this.categoryName = categoryName;
	}
}
