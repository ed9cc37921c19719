// Stand-in for Realm Java, outside code: the accessor interface Realm generates for the model
// class KeepComicRealm (one realmGet$/realmSet$ pair per stored field).
package io.realm;

import java.util.Date;

public interface KeepComicRealmRealmProxyInterface {
    int realmGet$businessModel();
    long realmGet$comicMasterId();
    String realmGet$comicName();
    String realmGet$copyright();
    String realmGet$furigana();
    boolean realmGet$isIndies();
    boolean realmGet$isPosting();
    Date realmGet$lastAccessData();
    String realmGet$name();
    long realmGet$releaseDate();
    String realmGet$thumbnailUrl();
    void realmSet$businessModel(int businessModel);
    void realmSet$comicMasterId(long comicMasterId);
    void realmSet$comicName(String comicName);
    void realmSet$copyright(String copyright);
    void realmSet$furigana(String furigana);
    void realmSet$isIndies(boolean isIndies);
    void realmSet$isPosting(boolean isPosting);
    void realmSet$lastAccessData(Date lastAccessData);
    void realmSet$name(String name);
    void realmSet$releaseDate(long releaseDate);
    void realmSet$thumbnailUrl(String thumbnailUrl);
}
