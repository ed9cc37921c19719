/*
 * Lists user reviews in a RecyclerView with one row layout. Each row shows up to five filled star
 * icons, a display name and the review text. Every row uses view type 8 and ReviewViewHolder, and
 * a position indexes the review list directly, with no header or footer.
 */
package jp.co.gartavia.comic.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import jp.co.gartavia.comic.R;
import jp.co.gartavia.comic.model.dto.DokuhaUserReview;

/**
 * @brief 口コミ一覧のアダプタ
 */
public final class ReviewListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * The list passed in is kept as given, not copied, and is read for both count and binding.
     */
    private List<DokuhaUserReview> reviews;
    Context context;

    public ReviewListAdapter(Context context, List<DokuhaUserReview> reviews) {
        this.context = context;
        this.reviews = reviews;
    }

    @Override
    public final int getItemViewType(int position) {
        return 8;
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View rowView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.row_review_list, parent, false);
        RecyclerView.ViewHolder holder = new ReviewViewHolder(rowView);
        return holder;
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        DokuhaUserReview item = reviews.get(position);
        ReviewViewHolder reviewViewHolder = (ReviewViewHolder) holder;

        // mStar must be between 0 and 5, matching the five star views; larger values fill all
        // five.
        for(int s = 0; s < 5; s++){
            // Unfilled stars are cleared rather than skipped, because a recycled row may still
            // show stars from another review. For example, mStar 3 fills stars 0 to 2 and clears 3
            // and 4.
            if (s < item.mStar)
                reviewViewHolder.stars[s].setImageResource(R.drawable.ico_review_star_full);
            else
                reviewViewHolder.stars[s].setImageDrawable(null);
        }

        // The name falls back to the user id and then to the store account id, each prefixed with
        // "u-". For example, no nickname and user id 42 give u-42.
        if (item.mNickName != null && !item.mNickName.isEmpty())
            reviewViewHolder.nickName.setText(item.mNickName);
        else if (item.mDokuhaUserId > 0)
            reviewViewHolder.nickName.setText("u-" + item.mDokuhaUserId);
        else if (item.mStoreAccountId != null && !item.mStoreAccountId.isEmpty())
            reviewViewHolder.nickName.setText("u-" + item.mStoreAccountId);

        reviewViewHolder.reviewText.setText(item.mReview);
    }

    @Override
    public final int getItemCount() {
        return reviews.size();
    }

    public static final class ReviewViewHolder extends RecyclerView.ViewHolder {
        public ImageView [] stars = new ImageView[5];
        public TextView nickName;
        public TextView reviewText;

        public ReviewViewHolder(View itemView) {
            super(itemView);

            // The ids are in star order, so stars[s] is review_star_(s+1).
            int [] review_star = {R.id.review_star_1, R.id.review_star_2, R.id.review_star_3, R.id.review_star_4, R.id.review_star_5};

            for(int s = 0; s < 5; s++)
                stars[s] = (ImageView)itemView.findViewById(review_star[s]);

            this.nickName = (TextView)itemView.findViewById(R.id.nick_name_text);
            this.reviewText = (TextView)itemView.findViewById(R.id.review_text);
        }
    }
}
