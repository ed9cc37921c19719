/*
 * Lists the ways a single volume can be bought or rented, chosen from the comic's business model,
 * and routes a tap on each row to one of three caller-supplied click listeners. The caller sets
 * volumeId and calls setClickListeners before the dialog is shown. onCreateView loads the volume
 * and its comic from local storage, builds PurchaseOption entries carrying the price to show, and
 * hands them to PurchaseOptionAdapter, which renders each row's label and price and attaches the
 * matching listener. Options whose chosen price is negative are left out.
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
import jp.co.raltato.comic.util.Logger2;

public final class StorePurchaseDialogFragment extends DialogFragment {

    /**
     * Read by the adapter each time a row is bound, so they must be set through setClickListeners
     * before the list is displayed.
     */
    View.OnClickListener onStoreClickListener;
    View.OnClickListener onRentalClickListener;
    View.OnClickListener onPartStoreClickListener;

    /**
     * Must be assigned before onCreateView runs, since it is the only input used to look up the
     * volume and, through it, the comic.
     */
    public long volumeId;

    private ListView listView;
    private TextView titleView;
    private TextView textView;
    private View closeButton;

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onAttach(final Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public Dialog onCreateDialog(final Bundle savedInstanceState) {
        final Dialog dialog = super.onCreateDialog(savedInstanceState);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Outside touches are ignored, leaving the close button and the back key as the ways to
        // leave.
        dialog.setCanceledOnTouchOutside(false);

        dialog.getWindow().setBackgroundDrawableResource(R.drawable.back_push_view_box);
        return dialog;
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
                             final Bundle savedInstanceState) {
        View layout = inflater.inflate(R.layout.fragment_store_purchase_dialog, null);
        listView = (ListView) layout.findViewById(R.id.list);
        titleView = (TextView) layout.findViewById(R.id.dialog_title);
        textView = (TextView) layout.findViewById(R.id.dialog_text);
        closeButton = layout.findViewById(R.id.dialog_close);

        VolumeInfo volume = VolumeInfo.loadVolumeRealmByComicId(getActivity(), volumeId);
        // The comic is found through the volume's master id, and its business model decides which
        // rows appear below.
        ComicInfo comic = ComicInfo.loadComicRealmByComicMasterId(getActivity(), volume.mComicMasterId);
        Logger2.e(" VolumeBusinessData initButton:" + volumeId);
        titleView.setText(volume.mVolumeName);

        List<PurchaseOption> items = new ArrayList<PurchaseOption>();
        // STORE_BOTH and WAIT_FREE pass both this check and the rental check below, giving two
        // rows; STORE alone gives only this row.
        if (comic.mBusinessModel == ComicInfo.BusinessModel.STORE
                || comic.mBusinessModel == ComicInfo.BusinessModel.STORE_BOTH
                || comic.mBusinessModel == ComicInfo.BusinessModel.WAIT_FREE) {
            {
                Logger2.e(" VolumeBusinessData initButton mBusinessModel:" + comic.mBusinessModel + " mPoint:" + volume.mPoint + " mOriginPoint:" + volume.mOriginPoint);
                PurchaseOption purchase = new PurchaseOption();
                purchase.model = ComicInfo.BusinessModel.STORE;
                // With mIsStoreCampaign true, mPoint 80 and mOriginPoint 100 the row shows 80;
                // with the campaign off it shows 100; with the campaign on but mPoint -1 it falls
                // back to 100. If the chosen price is negative, such as campaign off, mOriginPoint
                // -1 and mPoint 50, no row is added.
                if (volume.mPoint >= 0 || volume.mOriginPoint >= 0) {
                    if (volume.mIsStoreCampaign && volume.mPoint >= 0) {
                        purchase.point = volume.mPoint;
                    } else {
                        purchase.point = volume.mOriginPoint;
                    }
                    if (purchase.point >= 0) {
                        items.add(purchase);
                    }
                }
            }
        }
        if (comic.mBusinessModel == ComicInfo.BusinessModel.RENTAL
                || comic.mBusinessModel == ComicInfo.BusinessModel.STORE_BOTH
                || comic.mBusinessModel == ComicInfo.BusinessModel.WAIT_FREE) {
            {
                Logger2.e(" VolumeBusinessData initButton mBusinessModel:" + comic.mBusinessModel + " mRentalPoint:" + volume.mRentalPoint + " mOriginRentalPoint:" + volume.mOriginRentalPoint);
                PurchaseOption purchase = new PurchaseOption();
                purchase.model = ComicInfo.BusinessModel.RENTAL;
                // Same selection as the purchase row, using the rental prices and
                // mIsRentalCampaign.
                if (volume.mRentalPoint >= 0 || volume.mOriginRentalPoint >= 0) {
                    if (volume.mIsRentalCampaign && volume.mRentalPoint >= 0) {
                        purchase.point = volume.mRentalPoint;
                    } else {
                        purchase.point = volume.mOriginRentalPoint;
                    }
                    if (purchase.point >= 0) {
                        items.add(purchase);
                    }
                }
            }
        }
        // PART_STORE matches neither check above, so it yields at most this one row, priced from
        // the same store fields and campaign flag.
        if (comic.mBusinessModel == ComicInfo.BusinessModel.PART_STORE) {
            Logger2.e(" VolumeBusinessData initButton mBusinessModel:" + comic.mBusinessModel + " mPoint:" + volume.mPoint + " mOriginPoint:" + volume.mOriginPoint);
            PurchaseOption purchase = new PurchaseOption();
            purchase.model = ComicInfo.BusinessModel.PART_STORE;
            if (volume.mPoint >= 0 || volume.mOriginPoint >= 0) {
                if (volume.mIsStoreCampaign && volume.mPoint >= 0) {
                    purchase.point = volume.mPoint;
                } else {
                    purchase.point = volume.mOriginPoint;
                }
                if (purchase.point >= 0) {
                    items.add(purchase);
                }
            }
        }
        // The list can be empty when every chosen price is negative or the model matches no
        // branch; the dialog then shows only the title and close button.
        listView.setAdapter(new PurchaseOptionAdapter(getActivity(), items));

        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                dismiss();
            }
        });

        return layout;
    }

    @Override
    public void onActivityCreated(final Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    public void setClickListeners(View.OnClickListener onStoreClickListener, View.OnClickListener onRentalClickListener, View.OnClickListener onPartStoreClickListener) {
        this.onStoreClickListener = onStoreClickListener;
        this.onRentalClickListener = onRentalClickListener;
        this.onPartStoreClickListener = onPartStoreClickListener;
    }

    class PurchaseOptionAdapter extends ArrayAdapter<PurchaseOption> {
        public PurchaseOptionAdapter(Context context, List<PurchaseOption> items) {
            super(context, 0, items);
        }

        @Override
        public View getView(int position, View row, ViewGroup parent) {
            // Rows are reused when the list recycles them, so the text and listener below are set
            // again on each call rather than only on inflation.
            if (row == null) {
                row = LayoutInflater.from(getContext()).inflate(R.layout.row_storepurchase_dialog_item, null);
            }


            PurchaseOption option = getItem(position);

            TextView textPoint = (TextView) row.findViewById(R.id.text_point);
            String text = "";
            // The label prefix depends only on the option's model; a model outside these three
            // gets no prefix.
            if (option.model == ComicInfo.BusinessModel.STORE) text += "無期限レンタル：";
            else if (option.model == ComicInfo.BusinessModel.RENTAL)
                text += "48時間レンタル：";
            else if (option.model == ComicInfo.BusinessModel.PART_STORE)
                text += "ポイントで先読み：";
            // A fractional part above 0.01 shows one decimal with grouping, so in an English
            // locale 1234.5 becomes 1,234.5; otherwise the value is truncated to an int, so 100.0
            // and 100.005 both show as 100.
            if (option.point - (int) option.point > 0.01f) {
                text += String.format("%,.1f", option.point) + "ポイント";
            } else {
                text += String.valueOf((int) option.point) + "ポイント";
            }
            textPoint.setText(text);


            // The tap target is the row's content group, so the chosen listener receives that view
            // rather than the option itself.
            View content = row.findViewById(R.id.vg_content);
            if (option.model == ComicInfo.BusinessModel.STORE) {
                content.setOnClickListener(onStoreClickListener);
            } else if (option.model == ComicInfo.BusinessModel.RENTAL) {
                content.setOnClickListener(onRentalClickListener);
            } else if (option.model == ComicInfo.BusinessModel.PART_STORE) {
                content.setOnClickListener(onPartStoreClickListener);
            }
            return row;
        }
    }

    /**
     * One list entry: the model that decides label and listener, and the price already chosen
     * between campaign and regular point values.
     */
    class PurchaseOption {
        public ComicInfo.BusinessModel model;
        public double point;
    }
}
