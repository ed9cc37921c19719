/*
 * Collects the sections of comic list responses parsed from JSON with Jackson: banners, various
 * comic lists, up to twelve feature spaces, a pick-up section, purchase and shelf lists, and
 * paging links. A Builder or WaitBuilder is deserialized through its @JsonProperty fields, and its
 * build() then produces a Comics whose lists are never null, since absent JSON keys leave them
 * empty. While copying, build() numbers the soaring, ranking, mens, ladies and store lists from 1
 * by writing mRankingNum into each Comic. Nested ComicsInfo, ComicsLinks and SubComicsLinks follow
 * the same builder pattern, turning JSON objects into plain public fields.
 */
package jp.co.gartavia.comic.model.dto;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;
import java.util.List;

import jp.co.raltato.comic.util.Logger2;

public class Comics {
    /**
     * Every list starts empty and build() only appends to it, so consumers can iterate without
     * null checks even when the JSON key was missing.
     */
    public List<Banner> bannerList = new ArrayList<>();
    public List<Comic> recomendComics = new ArrayList<>();
    /**
     * Filled from the JSON key popularComics, not from a key of its own name.
     */
    public List<Comic> waitFreeComics = new ArrayList<>();
    public List<Comic> newComics = new ArrayList<>();
    /**
     * Each comic here carries an mRankingNum that build() sets to the comic's 1-based position in
     * the JSON array.
     */
    public List<Comic> soaringComics = new ArrayList<>();
    public List<Comic> rankingComics = new ArrayList<>();
    public List<Comic> mensComics = new ArrayList<>();
    public List<Comic> ladiesComics = new ArrayList<>();
    /**
     * Each feature space stays null unless its featureSpaceComics_N key was present, so callers
     * must null-check these, unlike the lists.
     */
    public ComicsInfo featureSpaceComics_1 = null;
    public ComicsInfo featureSpaceComics_2 = null;
    public ComicsInfo featureSpaceComics_3 = null;
    public ComicsInfo featureSpaceComics_4 = null;
    public ComicsInfo featureSpaceComics_5 = null;
    public ComicsInfo featureSpaceComics_6 = null;
    public ComicsInfo featureSpaceComics_7 = null;
    public ComicsInfo featureSpaceComics_8 = null;
    public ComicsInfo featureSpaceComics_9 = null;
    public ComicsInfo featureSpaceComics_10 = null;
    public ComicsInfo featureSpaceComics_11 = null;
    public ComicsInfo featureSpaceComics_12 = null;
    /**
     * Null unless pickUpComicsInfo was present in the JSON.
     */
    public ComicsInfo pickUpComicsInfo = null;
    public List<Comic> originalComics = new ArrayList<>();
    public List<Comic> updateComics = new ArrayList<>();
    public List<Comic> storeComics = new ArrayList<>();
    /**
     * Filled from the JSON key store; buyRentalComics likewise comes from rental.
     */
    public List<Comic> buyStoreComics = new ArrayList<>();
    public List<Comic> buyRentalComics = new ArrayList<>();
    /**
     * Set by both Builder and WaitBuilder from the comicMasters key.
     */
    public List<Comic> comicMasters = new ArrayList<>();
	/**
	 * Comes from the JSON key keep, and shelfComics below comes from shelf.
	 */
	public List<Comic> keepComics = new ArrayList<>();
	public List<Comic> shelfComics = new ArrayList<>();
    /**
     * Only Builder sets this, from a _links object whose entries are href objects. WaitBuilder
     * fills waitComicsLinks instead, so a Comics from build() has at most one of the two set.
     */
    public ComicsLinks comicsLinks = null;
	public SubComicsLinks waitComicsLinks = null;
	/**
	 * Builder copies this from the JSON notFound flag. It is false when the key is absent or when
	 * the Comics was built by WaitBuilder.
	 */
	public boolean notFound = false;

    /**
     * A titled section pair: a pick-up title with its comics and a space title with its comics,
     * used for each feature space and for the pick-up info.
     */
    public static class ComicsInfo {
        public List<Comic> mPickUpComics = new ArrayList<>();
        public String mPickUpComicsTitle;
        public String mSpaceTitle;
        public List<Comic> mSpaceComics = new ArrayList<>();

        /**
         * Unknown JSON keys are ignored, so extra fields in a section do not make deserialization
         * fail.
         */
        @JsonIgnoreProperties(ignoreUnknown = true)
        public static class Builder {
            @JsonProperty(value="pickUpComicsTitle")
            String mPickUpComicsTitle = null;
            @JsonProperty(value="pickUpComics")
            List<Comic> mPickUpComics = null;
            @JsonProperty(value="spaceTitle")
            String mSpaceTitle = null;
            @JsonProperty(value="spaceComics")
            List<Comic> mSpaceComics = null;

            /**
             * Titles are copied as is and may stay null. Each comic list is copied element by
             * element into the new instance's preinitialized list, so a missing list yields an
             * empty one, and the Comic objects themselves are shared, not copied.
             */
            public ComicsInfo build() {
                ComicsInfo comicsInfo = new ComicsInfo();
                comicsInfo.mPickUpComicsTitle = mPickUpComicsTitle;
                comicsInfo.mSpaceTitle = mSpaceTitle;
                if (mPickUpComics != null) {
                    Logger2.d("+ build　pickUp mPickUpComics:" + mPickUpComics.size());
                    for (Comic comic : mPickUpComics) {
                        comicsInfo.mPickUpComics.add(comic);
                    }
                }
                if (mSpaceComics != null) {
                    Logger2.d("+ build　pickUp mSpaceComics:" + mSpaceComics.size());
                    for (Comic comic : mSpaceComics) {
                        comicsInfo.mSpaceComics.add(comic);
                    }
                }
                return comicsInfo;
            }
        }
    }
    /**
     * Paging links given as plain strings, as in the wait response's _links object.
     */
    public static class SubComicsLinks {
        public String mSelf;
        public String mNext;
        public String mLast;

        @JsonIgnoreProperties(ignoreUnknown = true)
        public static class Builder {
            @JsonProperty(value="self")
            String mSelf = null;
            @JsonProperty(value="next")
            String mNext = null;
            @JsonProperty(value="last")
            String mLast = null;

            /**
             * Each absent key leaves the corresponding field null.
             */
            public SubComicsLinks build() {
                SubComicsLinks subComicsLinks = new SubComicsLinks();
                if (mSelf != null) {
                    subComicsLinks.mSelf = mSelf;
                }
                if (mNext != null) {
                    subComicsLinks.mNext = mNext;
                }
                if (mLast != null) {
                    subComicsLinks.mLast = mLast;
                }
                return subComicsLinks;
            }
        }
    }
    /**
     * Paging links flattened to URL strings; in the JSON each link is an object holding an href.
     */
    public static class ComicsLinks {
        public String mSelf;
        public String mFirst;
        public String mPrev;
        public String mNext;
        public String mLast;

        /**
         * Wraps a single link object so Jackson can read its href key.
         */
        public static class ComicsLinksParam {
            public String mHref;

            @JsonIgnoreProperties(ignoreUnknown = true)
            public static class Builder {
                @JsonProperty(value="href")
                String mHref = null;

                public ComicsLinksParam build() {
                    ComicsLinksParam comicsLinksParam = new ComicsLinksParam();
                    comicsLinksParam.mHref = mHref;
                    return comicsLinksParam;
                }
            }
        }
        @JsonIgnoreProperties(ignoreUnknown = true)
        public static class Builder {
            @JsonProperty(value="self")
            ComicsLinksParam.Builder mSelf = null;
            @JsonProperty(value="first")
            ComicsLinksParam.Builder mFirst = null;
            @JsonProperty(value="prev")
            ComicsLinksParam.Builder mPrev = null;
            @JsonProperty(value="next")
            ComicsLinksParam.Builder mNext = null;
            @JsonProperty(value="last")
            ComicsLinksParam.Builder mLast = null;

            /**
             * For each link that is present, builds its param and keeps only the href string. For
             * example, a next entry whose href is some string gives mNext that string, while
             * first, prev and last stay null when absent. An entry present without an href also
             * yields null.
             */
            public ComicsLinks build() {
                ComicsLinks comicsLinks = new ComicsLinks();
                if (mSelf != null) {
                    comicsLinks.mSelf = mSelf.build().mHref;
                    Logger2.d("+ build　_links mSelf:" + mSelf.mHref);
                }
                if (mFirst != null) {
                    comicsLinks.mFirst = mFirst.build().mHref;
                    Logger2.d("+ build　_links mFirst:" + mFirst.mHref);
                }
                if (mPrev != null) {
                    comicsLinks.mPrev = mPrev.build().mHref;
                    Logger2.d("+ build　_links mPrev:" + mPrev.mHref);
                }
                if (mNext != null) {
                    comicsLinks.mNext = mNext.build().mHref;
                    Logger2.d("+ build　_links mNext:" + mNext.mHref);
                }
                if (mLast != null) {
                    comicsLinks.mLast = mLast.build().mHref;
                    Logger2.d("+ build　_links mLast:" + mLast.mHref);
                }
                return comicsLinks;
            }
        }
    }

    /**
     * Builder for the wait-list response, which carries only comicMasters and a _links object
     * whose entries are plain strings rather than href objects.
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class WaitBuilder {
        @JsonProperty(value="comicMasters")
        List<Comic> comicMasters = null;
        @JsonProperty(value="_links")
		SubComicsLinks.Builder comicsLinks = null;

        /**
         * Jackson creates the builder through this no-argument constructor and then sets the
         * annotated fields directly.
         */
        @JsonCreator
        public WaitBuilder() {
            super();
        }

        /**
         * Puts the links into waitComicsLinks and leaves comicsLinks null. All other lists of the
         * result stay empty and notFound stays false.
         */
        public Comics build() {
            Comics comics = new Comics();
            if (comicMasters != null) {
                for(Comic comic : comicMasters) {
                    comics.comicMasters.add(comic);
                }
            }
            if (comicsLinks != null) {
				comics.waitComicsLinks = comicsLinks.build();
            }
            return comics;
        }
    }

    /**
     * Builder for the main comic response. Each field takes the JSON key named in its annotation,
     * which differs from the field name for several lists.
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class Builder {
        @JsonProperty(value="banners")
        List<Banner> bannerList = null;
        @JsonProperty(value="recomendComics")
        List<Comic> recomendComics = null;
        /**
         * The key popularComics feeds the waitFreeComics list.
         */
        @JsonProperty(value="popularComics")
        List<Comic> waitFreeComics = null;
        @JsonProperty(value="newComics")
        List<Comic> newComics = null;
        @JsonProperty(value="soaringComics")
        List<Comic> soaringComics = null;
        @JsonProperty(value="rankingComics")
        List<Comic> rankingComics = null;
        @JsonProperty(value="mensComics")
        List<Comic> mensComics = null;
        @JsonProperty(value="ladiesComics")
        List<Comic> ladiesComics = null;
        /**
         * Each feature space is a nested object that its own builder turns into a ComicsInfo.
         */
        @JsonProperty(value="featureSpaceComics_1")
        ComicsInfo.Builder featureSpaceComics_1 = null;
        @JsonProperty(value="featureSpaceComics_2")
        ComicsInfo.Builder featureSpaceComics_2 = null;
        @JsonProperty(value="featureSpaceComics_3")
        ComicsInfo.Builder featureSpaceComics_3 = null;
        @JsonProperty(value="featureSpaceComics_4")
        ComicsInfo.Builder featureSpaceComics_4 = null;
        @JsonProperty(value="featureSpaceComics_5")
        ComicsInfo.Builder featureSpaceComics_5 = null;
        @JsonProperty(value="featureSpaceComics_6")
        ComicsInfo.Builder featureSpaceComics_6 = null;
        @JsonProperty(value="featureSpaceComics_7")
        ComicsInfo.Builder featureSpaceComics_7 = null;
        @JsonProperty(value="featureSpaceComics_8")
        ComicsInfo.Builder featureSpaceComics_8 = null;
        @JsonProperty(value="featureSpaceComics_9")
        ComicsInfo.Builder featureSpaceComics_9 = null;
        @JsonProperty(value="featureSpaceComics_10")
        ComicsInfo.Builder featureSpaceComics_10 = null;
        @JsonProperty(value="featureSpaceComics_11")
        ComicsInfo.Builder featureSpaceComics_11 = null;
        @JsonProperty(value="featureSpaceComics_12")
        ComicsInfo.Builder featureSpaceComics_12 = null;
        @JsonProperty(value="pickUpComicsInfo")
        ComicsInfo.Builder pickUpComicsInfo = null;

        @JsonProperty(value="originalComics")
        List<Comic> originalComics = null;
        @JsonProperty(value="updateComics")
        List<Comic> updateComics = null;
        @JsonProperty(value="storeComics")
        List<Comic> storeComics = null;
        @JsonProperty(value="comicMasters")
        List<Comic> comicMasters = null;
        /**
         * Purchased items arrive under the short keys store and rental.
         */
        @JsonProperty(value="store")
        List<Comic> buyStoreComics = null;
        @JsonProperty(value="rental")
        List<Comic> buyRentalComics = null;
		@JsonProperty(value="keep")
        List<Comic> keepComics = null;
		@JsonProperty(value="shelf")
		List<Comic> shelfComics = null;

        /**
         * Here the _links entries are href objects, unlike the plain strings WaitBuilder expects.
         */
        @JsonProperty(value="_links")
        ComicsLinks.Builder comicsLinks = null;

		/**
		 * This is a primitive, so an absent key leaves it false.
		 */
		@JsonProperty(value="notFound")
		boolean notFound = false;

        @JsonCreator
        public Builder() {
            super();
        }

        /**
         * Copies every non-null list and builds every present nested section in turn. A null
         * source list or section is skipped, leaving the Comics default.
         */
        public Comics build() {
            Comics comics = new Comics();
            if (bannerList != null) {
                for(Banner banner : bannerList) {
                    comics.bannerList.add(banner);
                }
            }
            if (recomendComics != null) {
                for(Comic comic : recomendComics) {
                    comics.recomendComics.add(comic);
                }
            }
            if (waitFreeComics != null) {
                for(Comic comic : waitFreeComics) {
                    comics.waitFreeComics.add(comic);
                }
            }
            if (newComics != null) {
                for(Comic comic : newComics) {
                    comics.newComics.add(comic);
                }
            }
            // The counter restarts at 0 before each ranked list, so numbering is per list. With
            // three soaring comics and two ranking comics, the soaring ones get 1, 2, 3 and the
            // ranking ones get 1, 2.
            int rankingCnt = 0;
            if (soaringComics != null) {
                for(Comic comic : soaringComics) {
                    rankingCnt++;
                    // Writes the rank into the deserialized Comic itself, the same object that
                    // goes into the result list.
                    comic.mRankingNum = rankingCnt;
                    comics.soaringComics.add(comic);
                }
            }
            rankingCnt = 0;
            if (rankingComics != null) {
                for(Comic comic : rankingComics) {
                    rankingCnt++;
                    comic.mRankingNum = rankingCnt;
                    comics.rankingComics.add(comic);
                }
            }
            rankingCnt = 0;
            if (mensComics != null) {
                for(Comic comic : mensComics) {
                    rankingCnt++;
                    comic.mRankingNum = rankingCnt;
                    comics.mensComics.add(comic);
                }
            }
            rankingCnt = 0;
            if (ladiesComics != null) {
                for(Comic comic : ladiesComics) {
                    rankingCnt++;
                    comic.mRankingNum = rankingCnt;
                    comics.ladiesComics.add(comic);
                }
            }
            // Builds only the feature spaces that are present; the rest stay null.
            if (featureSpaceComics_1!= null) {
                comics.featureSpaceComics_1 = featureSpaceComics_1.build();
            }
            if (featureSpaceComics_2!= null) {
                comics.featureSpaceComics_2 = featureSpaceComics_2.build();
            }
            if (featureSpaceComics_3!= null) {
                comics.featureSpaceComics_3 = featureSpaceComics_3.build();
            }
            if (featureSpaceComics_4!= null) {
                comics.featureSpaceComics_4 = featureSpaceComics_4.build();
            }
            if (featureSpaceComics_5!= null) {
                comics.featureSpaceComics_5 = featureSpaceComics_5.build();
            }
            if (featureSpaceComics_6!= null) {
                comics.featureSpaceComics_6 = featureSpaceComics_6.build();
            }
            if (featureSpaceComics_7!= null) {
                comics.featureSpaceComics_7 = featureSpaceComics_7.build();
            }
            if (featureSpaceComics_8!= null) {
                comics.featureSpaceComics_8 = featureSpaceComics_8.build();
            }
            if (featureSpaceComics_9!= null) {
                comics.featureSpaceComics_9 = featureSpaceComics_9.build();
            }
            if (featureSpaceComics_10!= null) {
                comics.featureSpaceComics_10 = featureSpaceComics_10.build();
            }
            if (featureSpaceComics_11!= null) {
                comics.featureSpaceComics_11 = featureSpaceComics_11.build();
            }
            if (featureSpaceComics_12!= null) {
                comics.featureSpaceComics_12 = featureSpaceComics_12.build();
            }
            if (pickUpComicsInfo !=null) {
                comics.pickUpComicsInfo = pickUpComicsInfo.build();
            }
            // The lists below are copied without ranking numbers, apart from storeComics.
            if (originalComics != null) {
                for(Comic comic : originalComics) {
                    comics.originalComics.add(comic);
                }
            }
            if (updateComics != null) {
                for(Comic comic : updateComics) {
                    comics.updateComics.add(comic);
                }
            }
            if (storeComics != null) {
                // The counter is reset inside the null check, giving store comics their own
                // 1-based ranks.
                rankingCnt = 0;
                for(Comic comic : storeComics) {
                    rankingCnt++;
                    comic.mRankingNum = rankingCnt;
                    comics.storeComics.add(comic);
                }
            }
            if (comicMasters != null) {
                for(Comic comic : comicMasters) {
                    comics.comicMasters.add(comic);
                }
            }
            if (buyStoreComics != null) {
                for(Comic comic : buyStoreComics) {
                    comics.buyStoreComics.add(comic);
                }
            }
            if (buyRentalComics != null) {
                for(Comic comic : buyRentalComics) {
                    comics.buyRentalComics.add(comic);
                }
            }
            if (keepComics != null) {
			 	for (Comic comic : keepComics) {
					comics.keepComics.add(comic);
			 	}
		 	}
		 	if (shelfComics != null) {
			 	for (Comic comic : shelfComics) {
					comics.shelfComics.add(comic);
			 	}
		 	}
            // Converts the nested link objects into href strings.
            if (comicsLinks != null) {
                comics.comicsLinks = comicsLinks.build();
            }
			// Copied unconditionally, so the result mirrors the parsed flag.
			comics.notFound = notFound;
            return comics;
        }
    }
}
