// Stand-in for Realm Java, outside code: the accessor interface Realm generates for the model
// class ComicRealm (one realmGet$/realmSet$ pair per stored field).
package io.realm;

import java.util.Date;

public interface ComicRealmRealmProxyInterface {
    long realmGet$comicMasterId();
    void realmSet$comicMasterId(long comicMasterId);
    String realmGet$name();
    void realmSet$name(String name);
    String realmGet$furigana();
    void realmSet$furigana(String furigana);
    String realmGet$comicName();
    void realmSet$comicName(String comicName);
    String realmGet$copyright();
    void realmSet$copyright(String copyright);
    String realmGet$description();
    void realmSet$description(String description);
    String realmGet$authors();
    void realmSet$authors(String authors);
    int realmGet$businessModel();
    void realmSet$businessModel(int businessModel);
    long realmGet$releaseDate();
    void realmSet$releaseDate(long releaseDate);
    String realmGet$password();
    void realmSet$password(String password);
    String realmGet$thumbnailUrl();
    void realmSet$thumbnailUrl(String thumbnailUrl);
    boolean realmGet$isIndies();
    void realmSet$isIndies(boolean indies);
    boolean realmGet$isPosting();
    void realmSet$isPosting(boolean posting);
    Date realmGet$lastAccessData();
    void realmSet$lastAccessData(Date lastAccessData);
    boolean realmGet$isReadComic();
    void realmSet$isReadComic(boolean readComic);
    int realmGet$nextReadVolume();
    void realmSet$nextReadVolume(int nextReadVolume);
    int realmGet$expressionStatus();
    void realmSet$expressionStatus(int expressionStatus);
    String realmGet$expressionStatusImg();
    void realmSet$expressionStatusImg(String expressionStatusImg);
    boolean realmGet$isHideableAd();
    void realmSet$isHideableAd(boolean hideableAd);
    boolean realmGet$isAdNoneBilling();
    void realmSet$isAdNoneBilling(boolean adNoneBilling);
    String realmGet$categoryName();
    void realmSet$categoryName(String categoryName);
}
