/*
 * Describes one comic page read from JSON by Jackson, with its page number and four URL strings.
 * It is Parcelable, so it can be passed between Android components. CREATOR rebuilds it through
 * the private Parcel constructor, which must read the fields in the order writeToParcel writes
 * them.
 */
package jp.co.gartavia.comic.model.dto;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * コミックのページを表すクラスです.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class ComicPage implements Parcelable {

    @JsonProperty("page")
    public int mPage;
    @JsonProperty("binUrl")
    public String mBinUrl;
    @JsonProperty("pageImage_url")
    public String mPageImageUrl;
    @JsonProperty("recipeUrl")
    public String mRecipeUrl;
    @JsonProperty("pageJson_url")
    public String mPageJsonUrl;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order is page, binUrl, recipeUrl, pageImageUrl, pageJsonUrl, and the Parcel
        // constructor reads them back in that same order; swapping two writes would swap the URLs
        // on restore.
        dest.writeInt(mPage);
        dest.writeString(mBinUrl);
        dest.writeString(mRecipeUrl);
        dest.writeString(mPageImageUrl);
        dest.writeString(mPageJsonUrl);
    }

    public static final Creator<ComicPage> CREATOR = new Creator<ComicPage>() {

        @Override
        public ComicPage[] newArray(int size) {
            return new ComicPage[size];
        }

        @Override
        public ComicPage createFromParcel(Parcel source) {
            return new ComicPage(source);
        }
    };


    private ComicPage() {
    }

    /**
     * Reads the fields in exactly the order writeToParcel wrote them.
     */
    private ComicPage(Parcel in) {
        this.mPage = in.readInt();
        this.mBinUrl = in.readString();
        this.mRecipeUrl = in.readString();
        this.mPageImageUrl = in.readString();
        this.mPageJsonUrl = in.readString();
    }

}
