/*
 * Groups three enums for ad format, ad network and screen position, each with a fromOrdinal lookup
 * that turns an integer back into a constant. The lookups use ordinal(), so each constant's
 * integer is its declaration position, and inserting or reordering constants changes what existing
 * integers mean.
 */
package jp.co.raltato.comic.ad;

import java.util.EnumSet;

public final class AdTypes {

	public enum AdFormat {
        NONE,
        BANNER,                //バナー
        NATIVE_BANNER,        //ネイティブバナー
        RECTANGLE,            //レクタングル
        NATIVE_RECTANGLE,    //ネイティブレクタングル
        MOVIE,                //ムービー
        NATIVE_MOVIE,        //ネイティブムービー
        REWARD,                //リワード
        RECTANGLE_TOP,        //レクタングル　トップ用
        RECTANGLE_FOOT,        //レクタングル　フッタ用
        INTERSTISIAL,        //インタースティシャル
        MIDDLE_BANNER;

        /**
         * Scans all constants for a matching ordinal; for example, 4 gives NATIVE_RECTANGLE, while
         * 12 or -1 give null, so callers must handle null.
         */
        public static AdFormat fromOrdinal(int ordinal) {
            for (AdFormat adFormat : EnumSet.allOf(AdFormat.class))
                if (adFormat.ordinal() == ordinal)
                    return adFormat;
            return null;
        }

    }

    public enum AdNetwork {
        NONE,
        FIVE,            //FIVE
        ADGENERATION,    //ADG(ADGENERATION)
        APPLOVIN,        //APPLOVIN
        ADFURIKUN,        //ADFURIKUN
        ADMOB,            //ADmob
        AMAZON,            //AMAZON
        FAN,                //FAN
        VAMP,            //VAMP
        VANGLE,            //VANGLE
        FLUCT,            //FLUCT
        ADSTIR,            //ADSTIR
        PRIVONIA,            //PRIVONIA
        AMOAD;            //amoad

        /**
         * Same lookup as AdFormat.fromOrdinal; for example, 1 gives FIVE, 5 gives ADMOB and 14
         * gives null.
         */
        public static AdNetwork fromOrdinal(int ordinal) {
            for (AdNetwork adNetwork : EnumSet.allOf(AdNetwork.class))
                if (adNetwork.ordinal() == ordinal)
                    return adNetwork;
            return null;
        }
    }

    public enum AdPosition {
        NONE,
        TOP_FOOTER_BANNER,
        TOP_HOME_SECTION,
        TOP_HOME_LIST_BOTTOM,
        TOP_HOME_LIST_TOP,
        TOP_HOME_LIST_MIDDLE,
        TOP_STORE_REWARD,
        TOP_STORE_SECTION,
        TOP_STORE_LIST_MIDDLE,
        TOP_STORE_LIST_BOTTOM,
        VOLUME_HEADER_MOVIE,
        VOLUME_LIST_TOP,
        VOLUME_LIST_BOTTOM,
        VOLUME_SECTION,
        VOLUME_POINT_POPUP,
        VOLUME_FOOTER,
        DL_MOVIE,
        READER_INSERT,
        READER_FOOTER,
        LAST_PAGE_RESUME,
        LAST_PAGE_BUTTON,
        LAST_PAGE_SECTION,
        LAST_PAGE_FOOTER,
        TOP_SEARCH_SECTION,
        LOGIN_BONUS_BANNER,
        WAIT_REWARD,
        COMIC_LIST_AD,
        LAUNCER_INTERSTITIAL;

        /**
         * Same lookup; ordinals run from 0 for NONE to 27 for LAUNCER_INTERSTITIAL, and any value
         * outside that range gives null.
         */
        public static AdPosition fromOrdinal(int ordinal) {
            for (AdPosition adPosition : EnumSet.allOf(AdPosition.class))
                if (adPosition.ordinal() == ordinal)
                    return adPosition;
            return null;
        }
    }
}
