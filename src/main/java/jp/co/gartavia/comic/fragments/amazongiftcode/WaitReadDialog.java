/*
 * Shows a popup for one volume that lists how it can be read: a wait-free row, an unlimited
 * purchase and a 48-hour rental, each with its point price. The wait-free row offers free reading
 * when the charge is full, or a video ad while charges remain. volumeId, waitComic and the four
 * listeners are plain fields that must be set on the instance before it is shown, because
 * onCreateView reads them and nothing saves them. onCreateView loads the volume and its comic,
 * fills waitCharged and remainingChargeNum, and builds the Item rows. ItemAdapter then turns each
 * row into a caption and binds the matching listener.
 */
package jp.co.gartavia.comic.fragments.amazongiftcode;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import java.util.ArrayList;
import java.util.List;

import jp.co.gartavia.comic.R;
import jp.co.gartavia.comic.model.dto.ComicInfo;
import jp.co.gartavia.comic.model.dto.VolumeInfo;
import jp.co.gartavia.comic.model.dto.WaitComic;
import jp.co.raltato.comic.util.Logger2;

public final class WaitReadDialog extends DialogFragment {

    private ListView listView;
    private TextView titleView;
    private TextView messageView;
    private View closeButton;
    public WaitReadDialog() {
    }

    /**
     * Volume to show, passed to VolumeInfo.loadVolumeRealmByComicId in onCreateView.
     */
    public long volumeId;
    /**
     * Set in onCreateView from waitComic.isWaitCharged() and read by ItemAdapter to pick the
     * free-read caption and listener over the ad ones.
     */
    boolean waitCharged = false;
    /**
     * Copied from waitComic in both branches of onCreateView; when the charge is not full and this
     * is 0, the wait-free row gets neither caption nor listener.
     */
    int remainingChargeNum = 0;
    /**
     * Wait state for the volume; onCreateView dismisses the dialog while it is null.
     */
    public WaitComic waitComic = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // No title bar; the layout's dialog_title view carries the volume name instead.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Outside taps do not close it; the close button calls dismiss().
        dialog.setCanceledOnTouchOutside(false);
        dialog.getWindow().setBackgroundDrawableResource(R.drawable.back_push_view_box);
        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Re-created by the system (rotation, restore) through the empty constructor, the caller's
        // fields are gone, so the dialog closes.
        if (waitComic == null) {
            dismissAllowingStateLoss();
            return null;
        }
        View rootView = inflater.inflate(R.layout.fragment_wait_read_dialog, null);

        listView = (ListView) rootView.findViewById(R.id.list);
        titleView = (TextView) rootView.findViewById(R.id.dialog_title);
        messageView = (TextView) rootView.findViewById(R.id.dialog_text);
        closeButton = rootView.findViewById(R.id.dialog_close);

        // The comic is found through the volume's mComicMasterId, so the volume must load first;
        // comicInfo feeds only the debug log lines below.
        VolumeInfo volumeInfo = VolumeInfo.loadVolumeRealmByComicId(getActivity(), volumeId);
        ComicInfo comicInfo = ComicInfo.loadComicRealmByComicMasterId(getActivity(), volumeInfo.mComicMasterId);

        {
            titleView.setText(volumeInfo.mVolumeName);
        }
        {
            waitCharged = false;
            if (waitComic.isWaitCharged()) {
                messageView.setText(R.string.wait_read_charged);
                waitCharged = true;
                remainingChargeNum = waitComic.getRemainingChargeNum();
            } else {
                // Integer division by 3600 truncates: a remaining time of 5399 yields 1, and any
                // value below 3600 yields 0.
                long time = waitComic.getChargeRemainingTime();
                long hour = time / 3600;
                final String joke = "あと " + String.valueOf(hour) + "時間 チャージが回復します。";
                messageView.setText(joke);
                waitCharged = false;
                remainingChargeNum = waitComic.getRemainingChargeNum();
            }
        }

        // Rows come in a fixed order: wait-free when present, then purchase, then rental.
        List<Item> items = new ArrayList<>();
        // A full charge always adds the wait-free row; otherwise it is added only when
        // isCanShowChargeReward() is true.
        if (waitComic.isWaitCharged()) {
            Item item = new Item();
            item.businessModel = ComicInfo.BusinessModel.WAIT_FREE;
            items.add(item);
        } else {
            if (waitComic.isCanShowChargeReward()) {
                Item item = new Item();
                item.businessModel = ComicInfo.BusinessModel.WAIT_FREE;
                items.add(item);
            }
        }
        {
            {
                // 購入
                Item item = new Item();
                item.businessModel = ComicInfo.BusinessModel.STORE;

                Logger2.d(" VolumeBusinessData initButton mBusinessModel:" + comicInfo.mBusinessModel + " mPoint:" + volumeInfo.mPoint + " mOriginPoint:" + volumeInfo.mOriginPoint);
                // A negative price means the offer is not available. During a store campaign a
                // non-negative mPoint is used, otherwise mOriginPoint, and the row is added only
                // if that choice is non-negative. Example: campaign on, mPoint -1, mOriginPoint
                // 300 gives 300; campaign off, mPoint 200, mOriginPoint -1 passes the outer test
                // but picks -1, so there is no purchase row.
                if (volumeInfo.mPoint >= 0 || volumeInfo.mOriginPoint >= 0) {
                    if (volumeInfo.mIsStoreCampaign && volumeInfo.mPoint >= 0) {
                        // このようもキャンペーン時の表示に
                        item.point = volumeInfo.mPoint;
                    } else {
                        item.point = volumeInfo.mOriginPoint;
                    }

                    if (item.point >= 0) {
                        items.add(item);
                    }
                }
            }
            {
                // 48時間レンタル
                Item item = new Item();
                item.businessModel = ComicInfo.BusinessModel.RENTAL;

                Logger2.d(" VolumeBusinessData initButton mBusinessModel:" + comicInfo.mBusinessModel + " mRentalPoint:" + volumeInfo.mRentalPoint + " mOriginRentalPoint:" + volumeInfo.mOriginRentalPoint);

                // Same price rule as the purchase row, using mIsRentalCampaign, mRentalPoint and
                // mOriginRentalPoint.
                if (volumeInfo.mRentalPoint >= 0 || volumeInfo.mOriginRentalPoint >= 0) {
                    if (volumeInfo.mIsRentalCampaign && volumeInfo.mRentalPoint >= 0) {
                        // このようもキャンペーン時の表示に
                        item.point = volumeInfo.mRentalPoint;
                    } else {
                        item.point = volumeInfo.mOriginRentalPoint;
                    }

                    if (item.point >= 0) {
                        items.add(item);
                    }
                }
            }
        }

        // Rows bind when the list draws, reading waitCharged, remainingChargeNum and the listener
        // fields at that moment.
        listView.setAdapter(new ItemAdapter(getActivity(), items));

        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });

        return rootView;
    }

    @Override
    public void onActivityCreated(final Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    /**
     * One list row: the offer kind and its price; the wait-free row keeps point 0 and never prints
     * it.
     */
    private final class Item {
        public ComicInfo.BusinessModel businessModel;
        public double point;
    }

    /**
     * Builds rows from row_storepurchase_dialog_item, reusing convertView when the list passes
     * one.
     */
    private final class ItemAdapter extends ArrayAdapter<Item> {
        public ItemAdapter(final Context context, final List<Item> items) {
            super(context, 0, items);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final WaitReadDialog dialog = WaitReadDialog.this;

            View view = convertView;
            if (view == null) {
                view = LayoutInflater.from(getContext()).inflate(R.layout.row_storepurchase_dialog_item, null);
            }

            Item item = getItem(position);

            TextView pointTextView = (TextView) view.findViewById(R.id.text_point);
            // Each branch below appends the label for its offer kind to this empty start.
            String caption = "";
            {
                // 購買タイトル
                if (item.businessModel == ComicInfo.BusinessModel.STORE) {
                    final String str1 = "無期限レンタル：";
                    caption += str1;
                } else if (item.businessModel == ComicInfo.BusinessModel.RENTAL) {
                    final String str1 = "48時間レンタル：";
                    caption += str1;
                } else if (item.businessModel == ComicInfo.BusinessModel.WAIT_FREE) {
                    if (waitCharged) {
                        caption += "無料で読む";
                    } else {
                        if (remainingChargeNum > 0) {
                            // With 2 charges left the caption reads 動画CMを見て今すぐ読む：あと2回.
                            caption = "動画CMを見て今すぐ読む：" + ("あと" + remainingChargeNum + "回");
                        }
                    }
                }
            }
            // Only purchase and rental rows get a price. One decimal with digit grouping is shown
            // only when the fraction exceeds 0.01: in a locale that groups with commas, 1234.5
            // gives 1,234.5ポイント, 300.0 gives 300ポイント, and 300.005 also gives 300ポイント because its
            // fraction is under the threshold.
            if (item.businessModel == ComicInfo.BusinessModel.STORE
                    || item.businessModel == ComicInfo.BusinessModel.RENTAL) {
                // 端数があるときだけ小数点以下1桁まで表示する
                if (item.point - (int) item.point > 0.01f) {
                    // カンマあり
                    final String str2 = String.format("%,.1f",item.point) + "ポイント";
                    caption += str2;
                } else {
                    // カンマなし
                    final String str2 = (int) item.point + "ポイント";
                    caption += str2;
                }
            }

            pointTextView.setText(caption);

            // イベント処理
            View vg_content = view.findViewById(R.id.vg_content);
            // The handler follows the offer kind; an uncharged wait-free row with no charges left
            // gets none.
            if (item.businessModel == ComicInfo.BusinessModel.STORE) {
                vg_content.setOnClickListener(dialog.storeClickListener);
            } else if (item.businessModel == ComicInfo.BusinessModel.RENTAL) {
                vg_content.setOnClickListener(dialog.rentalClickListener);
            } else if (item.businessModel == ComicInfo.BusinessModel.WAIT_FREE) {
                if (waitCharged) {
                    vg_content.setOnClickListener(dialog.freeReadClickListener);
                } else {
                    if (remainingChargeNum > 0) {
                        vg_content.setOnClickListener(dialog.adClickListener);
                    }
                }
            }
            return view;
        }
    }

    /**
     * Row handlers stored by setOnClickListeners and bound in getView; any left null gives rows
     * that do nothing when tapped.
     */
    View.OnClickListener freeReadClickListener;
    View.OnClickListener adClickListener;
    View.OnClickListener storeClickListener;
    View.OnClickListener rentalClickListener;

    /**
     * Takes the handlers for the free-read, ad, purchase and rental rows, in that order.
     */
    public void setOnClickListeners(final View.OnClickListener freeReadClickListener, final View.OnClickListener adClickListener, final View.OnClickListener storeClickListener, final View.OnClickListener rentalClickListener) {
        this.freeReadClickListener = freeReadClickListener;
        this.adClickListener = adClickListener;
        this.storeClickListener = storeClickListener;
        this.rentalClickListener = rentalClickListener;
    }
}
