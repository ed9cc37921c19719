package jp.co.gartavia.comic.factory;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

import jp.co.gartavia.comic.R;
import jp.co.gartavia.comic.content.ComicContentManager;
import jp.co.gartavia.comic.fragments.VolumeListFragment;
import jp.co.gartavia.comic.model.dto.Comic;
import jp.co.gartavia.comic.model.dto.ComicInfo;
import jp.co.gartavia.comic.model.dto.VolumeInfo;
import jp.co.raltato.comic.util.BitmapUtil;
import jp.co.raltato.comic.util.Logger2;
import jp.co.raltato.comic.util.Preferences;

import org.json.JSONObject;

public interface RowFactory {

    /**
     * Contract for one list entry: createView builds a fresh view from the given inflater on each
     * call, and isSelectable tells the list whether the row reacts to taps (true for volume and
     * image rows, false for headline and announce rows).
     */
    public interface ListRow {
        View createView(final LayoutInflater inflater);

        boolean isSelectable();
    }

    /**
     * Row for one volume, with all state supplied through the constructor; volumeInfo is public,
     * so code holding the row can read which volume it shows.
     */
    final class VolumeRow implements ListRow {
        public VolumeInfo volumeInfo;
        Context context;
        /**
         * Series record passed in by the caller; createView uses it only as the source of a
         * fallback release date, while the business-model checks use a copy looked up again
         * through loadComicRealmByComicMasterId.
         */
        ComicInfo comicInfo;

        public VolumeRow(Context context, ComicInfo comicInfo, VolumeInfo volumeInfo) {
            this.context = context;
            this.comicInfo = comicInfo;
            this.volumeInfo = volumeInfo;
        }

        /**
         * Works out the row's final status in stages, then styles the inflated view by that
         * status. Each call re-reads the preferences and the shared purchase lists, so the same
         * row can render differently if those change between calls.
         */
        @Override
        public final View createView(LayoutInflater inflater) {

            VolumeInfo volume = volumeInfo;
            // This local shadows the comicInfo field: it is looked up by the volume's master id,
            // and every business-model check below uses it rather than the constructor argument.
            ComicInfo comicInfo = ComicInfo.loadComicRealmByComicMasterId(context, volume.mComicMasterId);
            View view = inflater.inflate(R.layout.row_volume_list, null);
            // Starting status only; the blocks below may replace it, and the switch at the end
            // acts on the adjusted value.
            VolumeInfo.ReleaseStatus status = volume.getReleaseStatus(context);
            Logger2.e(" getReleaseStatus status:" + status);

            TextView textFree = (TextView) view.findViewById(R.id.text_free);
            // The free label is visible by default, and each case of the final switch that needs
            // it gone hides it; a status the switch does not match keeps it visible.
            textFree.setVisibility(View.VISIBLE);

            TextView textTitle = (TextView) view.findViewById(R.id.text_title);
            textTitle.setTextColor(context.getResources().getColor(R.color.text_strong));

            String name = volume.mVolumeName;
            Logger2.d("  volume name : " + name);

            textTitle.setText(name);

            ImageView dlImage = (ImageView) view.findViewById(R.id.container_dl_image);
            // With the streaming preference on (true when unset) the download icon is hidden;
            // otherwise it shows ic_no_read when ComicContentManager.removeVolumePages returns
            // true for the volume's comic id, and img_ic_dl otherwise.
            Preferences pref = new Preferences(context);
            if (pref.getBoolean(R.string.pref_key_streaming, true)) {
                dlImage.setVisibility(View.GONE);

            } else {
                dlImage.setVisibility(View.VISIBLE);
                if (ComicContentManager.removeVolumePages(context, volumeInfo.mComicId)) {
                    dlImage.setImageResource(R.drawable.ic_no_read);
                } else {
                    dlImage.setImageResource(R.drawable.img_ic_dl);
                }
            }

            // Fills a missing volume release date from the series passed to the constructor; this
            // writes into the VolumeInfo object itself, so later readers of it, including the
            // NOT_RELEASE case below, see the filled value.
            if (volume.mReleaseDate == null) {
                volume.mReleaseDate = this.comicInfo.mReleaseDate;
            }
            // json holds the last entry read from rentalPurchased; because that loop breaks on a
            // match, it is the matching rental record whenever storePurchased is 2, which the
            // rental end-time code further down relies on.
            JSONObject json = null;
            // Records which purchase list matched: 1 for storePurchased, 2 for rentalPurchased, 3
            // for partPurchased, and -1 for none.
            int storePurchased = -1;
            // Runs for STORE volumes, and for ETCETRA volumes of PART_STORE or WAIT_FREE series.
            // The three lists are checked in the order rental, store, part, and each later match
            // overwrites storePurchased, so a comic id present in all three ends as 3, and one
            // present in rental and store only ends as 1.
            if (status == VolumeInfo.ReleaseStatus.STORE || (status == VolumeInfo.ReleaseStatus.ETCETRA && comicInfo.mBusinessModel == ComicInfo.BusinessModel.PART_STORE ||
                    (status == VolumeInfo.ReleaseStatus.ETCETRA && comicInfo.mBusinessModel == ComicInfo.BusinessModel.WAIT_FREE))) {

                // Each entry is a JSON object with a comic_id field; a missing field or bad entry
                // throws, is logged, and ends the scan of that one list without affecting the
                // others.
                if (VolumeListFragment.rentalPurchased != null && VolumeListFragment.rentalPurchased.length() > 0) {
                    try {
                        for (int i = 0; i < VolumeListFragment.rentalPurchased.length(); i++) {
                            json = VolumeListFragment.rentalPurchased.getJSONObject(i);
                            // A match marks the volume ETCETRA, which sends the switch to the
                            // purchased path instead of the lock-and-price path.
                            if (json.getLong("comic_id") == volume.mComicId) {
                                status = VolumeInfo.ReleaseStatus.ETCETRA;
                                storePurchased = 2;
                                break;
                            }
                        }
                    } catch (Throwable t) {
                        Logger2.e("mStorePurchasedList t:" + t);
                    }
                }

                if (VolumeListFragment.storePurchased != null && VolumeListFragment.storePurchased.length() > 0) {
                    try {
                        for (int storePurchasedLoop = 0; storePurchasedLoop < VolumeListFragment.storePurchased.length(); storePurchasedLoop++) {
                            if (VolumeListFragment.storePurchased.getJSONObject(storePurchasedLoop).getLong("comic_id") == volume.mComicId) {
                                status = VolumeInfo.ReleaseStatus.ETCETRA;
                                storePurchased = 1;
                                break;
                            }
                        }
                    } catch (Throwable t) {
                        Logger2.e("mStorePurchasedList t:" + t);
                    }
                }

                if (VolumeListFragment.partPurchased != null && VolumeListFragment.partPurchased.length() > 0) {
                    try {
                        for (int i = 0; i < VolumeListFragment.partPurchased.length(); i++) {
                            if (VolumeListFragment.partPurchased.getJSONObject(i).getLong("comic_id") == volume.mComicId) {
                                status = VolumeInfo.ReleaseStatus.ETCETRA;
                                storePurchased = 3;
                                break;
                            }
                        }
                    } catch (Throwable t) {
                        Logger2.e("mStorePurchasedList t:" + t);
                    }
                }
            }

            // A WAIT_FREE volume becomes WAIT_FREE_ENABLE if its comic id appears in
            // waitComic.waitComicList; this loop has no break and scans the whole list. The rental
            // and store checks that follow can then replace either value with ETCETRA, and because
            // the store check runs last, its code 1 wins over rental's 2.
            if (status == VolumeInfo.ReleaseStatus.WAIT_FREE) {

                if (VolumeListFragment.waitComic != null && VolumeListFragment.waitComic.waitComicList.size() > 0) {
                    for (int i = 0; i < VolumeListFragment.waitComic.waitComicList.size(); i++) {

                        if (VolumeListFragment.waitComic.waitComicList.get(i).mComicId == volume.mComicId) {
                            status = VolumeInfo.ReleaseStatus.WAIT_FREE_ENABLE;

                        }
                    }
                }

                if (VolumeListFragment.rentalPurchased != null && VolumeListFragment.rentalPurchased.length() > 0) {
                    try {
                        for (int i = 0; i < VolumeListFragment.rentalPurchased.length(); i++) {
                            json = VolumeListFragment.rentalPurchased.getJSONObject(i);


                            if (json.getLong("comic_id") == volume.mComicId) {
                                status = VolumeInfo.ReleaseStatus.ETCETRA;
                                storePurchased = 2;
                                break;
                            }
                        }
                    } catch (Throwable t) {
                        Logger2.e("mStorePurchasedList t:" + t);
                    }
                }
                if (VolumeListFragment.storePurchased != null && VolumeListFragment.storePurchased.length() > 0) {
                    try {
                        for (int storePurchasedLoop = 0; storePurchasedLoop < VolumeListFragment.storePurchased.length(); storePurchasedLoop++) {

                            if (VolumeListFragment.storePurchased.getJSONObject(storePurchasedLoop).getLong("comic_id") == volume.mComicId) {
                                status = VolumeInfo.ReleaseStatus.ETCETRA;
                                storePurchased = 1;
                                break;
                            }

                        }
                    } catch (Throwable t) {
                        Logger2.e("mStorePurchasedList t:" + t);
                    }
                }

            }
            // Second pass over the download icon: an unreleased volume never shows it, whatever
            // the earlier check decided; every other status applies the streaming preference
            // again, keeping the image chosen above.
            if (status == VolumeInfo.ReleaseStatus.NOT_RELEASE) {
                dlImage.setVisibility(View.GONE);
            } else {
                if (pref.getBoolean(R.string.pref_key_streaming, true)) {
                    dlImage.setVisibility(View.GONE);
                } else {
                    dlImage.setVisibility(View.VISIBLE);
                }
            }

            switch (status) {
                // Purchased or otherwise open volume. Store comics hide the free label and show
                // either the purchased label (1) or the rental-in-progress block with an end time
                // (2); a part purchase (3) only logs. WAIT_FREE series repeat the same label
                // handling on their own, so a store comic in a WAIT_FREE series runs both blocks
                // and sets the same views twice.
                case ETCETRA: {
                    Logger2.e(" item.mComicId:" + volume.mComicId + " item.isStoreComic(mContext):" + volume.isStoreComic(context)
                            + " storePurchasedList:" + storePurchased);
                    if (volume.isStoreComic(context)) {
                        textFree.setVisibility(View.GONE);
                        if (storePurchased == 1) {
                            Logger2.e("storePurchasedList 1  text_rental VISIBLE");
                            TextView rental = (TextView) view.findViewById(R.id.text_rental);
                            rental.setVisibility(View.VISIBLE);
                        } else if (storePurchased == 2) {
                            View rentalNow = view.findViewById(R.id.rental_now);
                            TextView rentalDate = (TextView) view.findViewById(R.id.text_rental_date);
                            rentalNow.setVisibility(View.VISIBLE);

                            // The record's create_date_text is read as GMT, 48 hours are added,
                            // and the result is printed in the device's default zone. A create
                            // time of 10:00:00 GMT gives 10:00:00 GMT two days later, which reads
                            // 19:00:00 on a device set to GMT+9. If parsing fails, str stays empty
                            // and the label shows only the suffix.
                            SimpleDateFormat transFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                            transFormat.setTimeZone(TimeZone.getTimeZone("GMT"));

                            Date to = new Date();
                            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

                            String str = "";

                            try {
                                to = transFormat.parse(json.getString("create_date_text"));

                                Logger2.e("create_date_text:" + json.getString("create_date_text"));

                                Calendar c = Calendar.getInstance();
                                c.setTime(to);


                                c.add(Calendar.HOUR, 48);
                                Date date = c.getTime();

                                str = simpleDateFormat.format(date);

                                Logger2.e("str:" + str);
                            } catch (ParseException e) {

                            } catch (Throwable t) {
                                Logger2.e("mStorePurchasedList t:" + t);
                            }

                            rentalDate.setText(str + "まで");
                        } else if (storePurchased == 3) {
                            Logger2.e("storePurchasedList 3  text_rental VISIBLE");
                        }

                    }
                    if (comicInfo.mBusinessModel == ComicInfo.BusinessModel.WAIT_FREE) {
                        if (storePurchased == 1) {
                            textFree.setVisibility(View.GONE);
                            TextView rental = (TextView) view.findViewById(R.id.text_rental);
                            rental.setVisibility(View.VISIBLE);
                        } else if (storePurchased == 2) {
                            textFree.setVisibility(View.GONE);
                            View rentalNow = view.findViewById(R.id.rental_now);
                            TextView rentalDate = (TextView) view.findViewById(R.id.text_rental_date);
                            rentalNow.setVisibility(View.VISIBLE);

                            // Same rental end-time calculation as for store comics: parse in GMT,
                            // add 48 hours, format in the default zone, and leave the text empty
                            // on a parse error.
                            SimpleDateFormat transFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                            transFormat.setTimeZone(TimeZone.getTimeZone("GMT"));

                            Date to = new Date();
                            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

                            String str = "";

                            try {
                                to = transFormat.parse(json.getString("create_date_text"));

                                Logger2.e("create_date_text:" + json.getString("create_date_text"));

                                Calendar c = Calendar.getInstance();
                                c.setTime(to);


                                c.add(Calendar.HOUR, 48);
                                Date date = c.getTime();

                                str = simpleDateFormat.format(date);

                                Logger2.e("str:" + str);
                            } catch (ParseException e) {

                            } catch (Throwable t) {
                                Logger2.e("mStorePurchasedList t:" + t);
                            }

                            rentalDate.setText(str + "まで");
                        }
                    }


                    // isBitOn tests the value 512 in the volume's mState bits; when it is set, the
                    // row gets the bg_volume_state_read background.
                    if (VolumeInfo.isBitOn(512, volume.mState)) {
                        view.setBackgroundColor(context.getResources().getColor(R.color.bg_volume_state_read));
                    }
                }
                break;
                // Wait-free already usable for this comic: the free label goes and the reading
                // icon shows.
                case WAIT_FREE_ENABLE: {
                    textFree.setVisibility(View.GONE);
                    ImageView waitImage = (ImageView) view.findViewById(R.id.icon_wait_image);
                    waitImage.setVisibility(View.VISIBLE);
                    waitImage.setImageResource(R.drawable.img_comicday_reading);
                }
                break;

                // Wait-free volume not yet usable: the free label goes and the wait icon shows
                // with img_comicday_on.
                case WAIT_FREE: {
                    textFree.setVisibility(View.GONE);
                    ImageView waitImage = (ImageView) view.findViewById(R.id.icon_wait_image);
                    waitImage.setVisibility(View.VISIBLE);
                    if (VolumeListFragment.waitComic != null && !VolumeListFragment.waitComic.isWaitCharged()) {

                        waitImage.setImageResource(R.drawable.img_comicday_on);
                    } else {
                        waitImage.setImageResource(R.drawable.img_comicday_on);
                    }
                }
                break;

                // Locked volume: the lock icon shows, and the price shown depends on the series
                // business model. The part-store balloon is hidden first and shown again only for
                // PART_STORE series that have a price.
                case STORE: {
                    textFree.setVisibility(View.GONE);
                    View lockImage = view.findViewById(R.id.icon_lock);
                    lockImage.setVisibility(View.VISIBLE);
                    TextView originPointText = (TextView) view.findViewById(R.id.text_origin_point);
                    View partStoreBalloon = view.findViewById(R.id.part_store_balloon);
                    partStoreBalloon.setVisibility(View.GONE);

                    // Starts at the list price; PART_STORE and any model not tested below keep
                    // this value unchanged.
                    double originPoint = volume.mOriginPoint;


                    Logger2.e("comicInfo.mBusinessModel:" + comicInfo.mBusinessModel);

                    // STORE_BOTH offers both purchase and rental. Each price takes its campaign
                    // value when the campaign flag is set and that value is non-negative, and the
                    // lower valid price is shown with a trailing range mark. A list price of 300
                    // with a campaign price of 200 and a rental price of 100 shows 100. A negative
                    // value means no price, so a purchase price of -1 with a rental price of 80
                    // shows 80.
                    if (comicInfo.mBusinessModel == ComicInfo.BusinessModel.STORE_BOTH) {
                        originPoint = volume.mOriginPoint;
                        if (volume.mPoint >= 0 && volume.mIsStoreCampaign) {
                            originPoint = volume.mPoint;
                        }
                        double rentalPoint = volume.mOriginRentalPoint;
                        if (volume.mRentalPoint >= 0 && volume.mIsRentalCampaign) {
                            rentalPoint = volume.mRentalPoint;
                        }
                        Logger2.e("STORE_BOTH point:" + originPoint + " rental:" + rentalPoint);
                        if (rentalPoint >= 0 && (originPoint < 0 || originPoint > rentalPoint)) {
                            originPoint = rentalPoint;
                        }
                    } else if (comicInfo.mBusinessModel == ComicInfo.BusinessModel.STORE) {
                        // The campaign price is used only when it is non-negative and the campaign
                        // flag is on; otherwise the list price stays.
                        if (volume.mPoint >= 0) {
                            if (volume.mIsStoreCampaign) {
                                originPoint = volume.mPoint;
                            } else {
                                originPoint = volume.mOriginPoint;
                            }
                        } else {
                            originPoint = volume.mOriginPoint;
                        }
                    } else if (comicInfo.mBusinessModel == ComicInfo.BusinessModel.RENTAL) {
                        // Same rule for rental-only series: the rental campaign price replaces the
                        // original rental price only when it is non-negative and flagged.
                        if (volume.mRentalPoint >= 0) {
                            if (volume.mIsRentalCampaign) {
                                originPoint = volume.mRentalPoint;
                            } else {
                                originPoint = volume.mOriginRentalPoint;

                            }
                        } else {
                            originPoint = volume.mOriginRentalPoint;

                        }
                    }

                    // A negative final price leaves both the price text and the balloon hidden.
                    if (originPoint >= 0) {

                        // A price whose fractional part exceeds 0.01 prints with one decimal and
                        // locale grouping, so 1234.5 shows as 1,234.5; one closer to a whole
                        // number is truncated to an int, so 12.004 shows as 12.
                        if (originPoint - (int) originPoint > 0.01f) {
                            String str;
                            str = String.format("%,.1f", originPoint);

                            if (comicInfo.mBusinessModel == ComicInfo.BusinessModel.STORE_BOTH) {
                                originPointText.setText(str + "〜");
                            } else {
                                originPointText.setText(str);
                            }
                            originPointText.setVisibility(View.VISIBLE);

                        } else {
                            if (comicInfo.mBusinessModel == ComicInfo.BusinessModel.STORE_BOTH) {
                                originPointText.setText(String.valueOf((int) originPoint) + "〜");
                            } else {
                                originPointText.setText(String.valueOf((int) originPoint));
                            }
                            originPointText.setVisibility(View.VISIBLE);

                        }

                        if (comicInfo.mBusinessModel == ComicInfo.BusinessModel.PART_STORE) {
                            partStoreBalloon.setVisibility(View.VISIBLE);
                        }

                    }


                }
                break;
                // Unreleased volume: the title and date use the thin colour, and the date text
                // appears only when a release date is known, including one copied from the series
                // earlier. The date is formatted with a fixed year-month-day pattern in the
                // default time zone.
                case NOT_RELEASE: {
                    textFree.setVisibility(View.GONE);
                    textTitle.setTextColor(context.getResources().getColor(R.color.text_thin));
                    TextView releaseDate = (TextView) view.findViewById(R.id.text_release_date);

                    if (volume.mReleaseDate != null) {
                        SimpleDateFormat format = new SimpleDateFormat("yyyy年 MM月 dd日〜 ");
                        String strReleaseDate = format.format(volume.mReleaseDate);
                        releaseDate.setText(context.getString(R.string.notice_release_date, strReleaseDate));
                        releaseDate.setVisibility(View.VISIBLE);
                        releaseDate.setTextColor(context.getResources().getColor(R.color.text_thin));
                    }
                }
                break;
                // Any status not matched above keeps the default view, with the free label still
                // visible.
                default:
                    break;
            }

            return view;
        }

        /**
         * Volume rows accept taps whatever their status, unreleased ones included.
         */
        @Override
        public final boolean isSelectable() {
            return true;
        }
    }

    final class ComicImageRow implements ListRow {
        public Comic comic;
        Context context;

        public ComicImageRow(Context context, Comic comic) {
            this.comic = comic;
            this.context = context;
        }


        @Override
        public final View createView(LayoutInflater inflater) {
            View view = inflater.inflate(R.layout.row_volume_list_image, null);


            Comic item = comic;
            /*
            モデルからデータを読み取る
             */
            ImageView thumbnailView = (ImageView) view.findViewById(R.id.image_thumbnail);
            Bitmap bmp = null;
            // When this lookup returns null, only the Comic's own values are used.
            ComicInfo info = ComicInfo.findByComicMasterId(item.mComicMasterId);


            String url = item.mThumbnailUrl;
            String copyright = item.mCopyright;
            String comicName = item.mComicName;

            if (info != null) {
                // Stored thumbnail bytes are decoded by BitmapUtil.decode using the device's
                // androidId; any failure is logged and leaves bmp null, so the URL path below is
                // tried.
                byte b[] = info.mThumbnail;
                if (b != null) {
                    try {
                        bmp = BitmapUtil.decode(b, BitmapUtil.androidId(context));
                    } catch (Exception e) {
                        Logger2.logException(e);
                    }
                }

                url = info.mThumbnailUrl;
                copyright = info.mCopyright;
                comicName = info.mComicName;
            }
            Logger2.d("thumbnailUrl:" + url);
            // Image source order: the decoded stored bitmap, then the URL loaded through Picasso
            // with thumb_null as placeholder and error image, then thumb_null directly when the
            // URL is null or empty.
            if (bmp != null) {
                thumbnailView.setImageBitmap(bmp);
            } else if (!TextUtils.isEmpty(url)) {
                Picasso.with(context)
                        .load(url)
                        .placeholder(R.drawable.thumb_null)
                        .error(R.drawable.thumb_null)
                        .into(thumbnailView, null);
            } else {
                thumbnailView.setImageResource(R.drawable.thumb_null);
            }

            /*
            表示内容設定処理
             */

            TextView titleView = (TextView) view.findViewById(R.id.text_title);
            TextView index = (TextView) view.findViewById(R.id.text_summary);
            titleView.setText(comicName);

            index.setText(copyright);

            return view;
        }

        @Override
        public final boolean isSelectable() {
            return true;
        }
    }

    /**
     * Section header with no data of its own.
     */
    final class HeadlineRow implements ListRow {
        @Override
        public final View createView(LayoutInflater inflater) {
            return inflater.inflate(R.layout.row_volume_list_headline, null);
        }

        @Override
        public final boolean isSelectable() {
            return false;
        }
    }

    /**
     * Row announcing the series' next release date.
     */
    final class AnnounceRow implements ListRow {
        Context context;
        ComicInfo comicInfo;

        public AnnounceRow(Context context, ComicInfo comicInfo) {
            this.comicInfo = comicInfo;
            this.context = context;
        }

        @Override
        public final View createView(LayoutInflater inflater) {
            View view = inflater.inflate(R.layout.row_volume_list_announce, null);
            // When comicInfo is null, the current time is shown instead; the date uses the
            // yyyy/MM/dd pattern in the default zone and is placed into the notice_release_date
            // string.
            Date releaseDate = new Date();

            if (comicInfo != null) {
                releaseDate = comicInfo.mReleaseDate;
            }
            TextView releaseDateView = (TextView) view.findViewById(R.id.text_release_date);
            SimpleDateFormat format = new SimpleDateFormat("yyyy/MM/dd");
            String str = format.format(releaseDate);
            releaseDateView.setText(context.getString(R.string.notice_release_date, str));


            return view;
        }

        /**
         * Announce rows, like headlines, return false, so the list does not treat them as volumes.
         */
        @Override
        public final boolean isSelectable() {
            return false;
        }
    }
}
