// Stand-in for Realm Java, outside code: the accessor interface Realm generates for the model
// class VolumeRealm (one realmGet$/realmSet$ pair per stored field).
package io.realm;

import java.util.Date;

public interface VolumeRealmRealmProxyInterface {
    long realmGet$comicId();
    long realmGet$comicMasterId();
    int realmGet$downloadState();
    Date realmGet$earlyReleaseDate();
    boolean realmGet$isHideableAd();
    boolean realmGet$isPublish();
    boolean realmGet$isReadComicDay();
    boolean realmGet$isRentalCampaign();
    boolean realmGet$isStoreCampaign();
    long realmGet$lastPagePosition();
    double realmGet$originPoint();
    double realmGet$originRentalPoint();
    int realmGet$pageDirection();
    double realmGet$point();
    Date realmGet$releaseDate();
    Date realmGet$rentalDate();
    double realmGet$rentalPoint();
    int realmGet$state();
    String realmGet$uniqId();
    int realmGet$volume();
    long realmGet$volumeDataId();
    String realmGet$volumeDescription();
    String realmGet$volumeName();
    long realmGet$zipSize();
    void realmSet$comicId(long comicId);
    void realmSet$comicMasterId(long comicMasterId);
    void realmSet$downloadState(int downloadState);
    void realmSet$earlyReleaseDate(Date earlyReleaseDate);
    void realmSet$isHideableAd(boolean isHideableAd);
    void realmSet$isPublish(boolean isPublish);
    void realmSet$isReadComicDay(boolean isReadComicDay);
    void realmSet$isRentalCampaign(boolean isRentalCampaign);
    void realmSet$isStoreCampaign(boolean isStoreCampaign);
    void realmSet$lastPagePosition(long lastPagePosition);
    void realmSet$originPoint(double originPoint);
    void realmSet$originRentalPoint(double originRentalPoint);
    void realmSet$pageDirection(int pageDirection);
    void realmSet$point(double point);
    void realmSet$releaseDate(Date releaseDate);
    void realmSet$rentalDate(Date rentalDate);
    void realmSet$rentalPoint(double rentalPoint);
    void realmSet$state(int state);
    void realmSet$uniqId(String uniqId);
    void realmSet$volume(int volume);
    void realmSet$volumeDataId(long volumeDataId);
    void realmSet$volumeDescription(String volumeDescription);
    void realmSet$volumeName(String volumeName);
    void realmSet$zipSize(long zipSize);
}
