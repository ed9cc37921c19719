/*
 * Holds a comic's page list together with a page count, built from JSON by the nested Builder and
 * passed between components as a Parcelable. The count is written before the list and read back in
 * the same order. The pages themselves go through ComicPage's own Parcelable code.
 */
package jp.co.gartavia.comic.model.dto;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;
import java.util.List;

/**
 * コミックのページ一覧を表すクラスです.
 */
public class ComicPageList implements Parcelable {

	public int mPageNum = 0;
	public List<ComicPage> mComicPageList = new ArrayList<ComicPage>();

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(mPageNum);
		// writeTypedList writes the list size followed by each page's writeToParcel output;
		// createTypedArrayList in the Parcel constructor reads it back using ComicPage.CREATOR.
		dest.writeTypedList(mComicPageList);
	}

	public static final Parcelable.Creator<ComicPageList> CREATOR = new Parcelable.Creator<ComicPageList>() {

		@Override
		public ComicPageList createFromParcel(Parcel source) {
			return new ComicPageList(source);
		}

		@Override
		public ComicPageList[] newArray(int size) {
			return new ComicPageList[size];
		}
	};


	private ComicPageList() {
	}

	private ComicPageList(Parcel in) {

		this.mPageNum = in.readInt();
		this.mComicPageList = in.createTypedArrayList(ComicPage.CREATOR);

	}

	/**
	 * ページ一覧のビルダークラスです.
	 */
	@JsonIgnoreProperties(ignoreUnknown = true)
	public static class Builder {

		@JsonProperty("comic_page")
		List<ComicPage> comicPageList = null;

		@JsonCreator
		public Builder() {
		}

		public ComicPageList build() {

			ComicPageList c = new ComicPageList();

			// With a null comic_page value the result keeps an empty list and mPageNum stays 0.
			if (comicPageList != null) {
				for (ComicPage p : comicPageList) {
					c.mComicPageList.add(p);
				}

				// The count is always the number of pages copied, so a JSON array of three pages
				// gives mPageNum 3.
				c.mPageNum = c.mComicPageList.size();
			}
			return c;
		}
	}
}
