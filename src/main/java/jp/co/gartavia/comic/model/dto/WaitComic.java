/*
 * Decides, per calendar day, whether a wait-based free charge and an ad-watch reward are
 * available, using wait records that Jackson parses through Builder. Builder copies the parsed
 * entries into a new WaitComic; each check then formats the current time as yyyy-MM-dd and parses
 * it back to get today's local midnight, and compares that with each entry's date string.
 * isWaitCharged, isCanShowChargeReward and getRemainingChargeNum scan the same list under
 * different rules, while getChargeRemainingTime ignores the list and counts seconds until 24 hours
 * after today's midnight.
 */
package jp.co.gartavia.comic.model.dto;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import jp.co.raltato.comic.util.Logger2;

/**
 * 待機時間
 * */

public class WaitComic{

    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class Builder {
        @JsonProperty("waitComic")
        List<WaitComicsInfo> waitComicList = null;

        @JsonCreator
        public Builder() {
        }

        /**
         * JSON without waitComic leaves the list null, and the result then has an empty list, not
         * null; otherwise each parsed entry object is added itself, not copied.
         */
        public WaitComic build() {
            WaitComic waitComicsInfo = new WaitComic();

            if (waitComicList != null) {
                for (WaitComicsInfo waitComicInfo : waitComicList) {
                    waitComicsInfo.waitComicList.add(waitComicInfo);
                }
            }

            return waitComicsInfo;
        }
    }

    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class WaitComicsInfo {

        public WaitComicsInfo() {
            super();
        }

        /**
         * Every check parses this with the yyyy-MM-dd pattern; null dates are skipped, and text
         * that does not parse throws ParseException, which stops the scan.
         */
        @JsonProperty("date")
        public String mDate;

        /**
         * A value of 0 on an entry dated today makes isWaitCharged return true and
         * isCanShowChargeReward return false at once.
         */
        @JsonProperty("comic_id")
        public long mComicId;

        @JsonProperty("comic_master_id")
        public long mComicMasterId;

        @JsonProperty("ad_movie_count")
        public long mAdMovieCount;

    }

    public List<WaitComicsInfo> waitComicList = new ArrayList<>();

    /*
    * 広告を見る数の上限
    * */
    public static int AD_MOVIE_COUNT_MAX = 1;

    /*
    * 無料待ち時間の残り時間（秒単位）
    * */
    public long getChargeRemainingTime(){
        long dayDiff = 0;

        SimpleDateFormat simpleDate = new SimpleDateFormat("yyyy-MM-dd");

        Date currentDate = new Date();

        Date serverDate = new Date();

        try {
            // Formatting then parsing drops the time of day; adding 24 hours then gives the next
            // midnight. At 15:30 that is 8.5 hours ahead, so dayDiff is 30600 seconds, logged as
            // hour 8 and min 30. If parsing fails, currentDate stays at now and the result is
            // about 0.
            currentDate = simpleDate.parse(simpleDate.format(currentDate));

            Calendar cal = Calendar.getInstance();
            cal.setTime(currentDate);
            cal.add(Calendar.HOUR,24);

            currentDate = cal.getTime();

        } catch (ParseException e) {
            e.printStackTrace();
        }

        //時間差分を秒に変換
        dayDiff = (currentDate.getTime() - serverDate.getTime() )/1000;

        Logger2.d(" getChargeRemainingTime dayDiff:" + dayDiff + " hour:" + dayDiff/3600 + " min:" + dayDiff%3600/60);

        return dayDiff;
    }

    /*
    * 待機時間終了チェック（次の無料購入日）
    * */
    public boolean isWaitCharged(){
        // A null or empty list means no record blocks the charge, so the else branch returns true.
        if(waitComicList != null && waitComicList.size() > 0 ){

            SimpleDateFormat simpleDate = new SimpleDateFormat("yyyy-MM-dd");

            Date currentDate = new Date();
            Date serverDate = new Date();

            try {
                currentDate = simpleDate.parse(simpleDate.format(serverDate));

                boolean isMatch = false;
                // Only entries dated today count: any with comicId 0 returns true at once; if some
                // exist but none has comicId 0, the method returns false; with none dated today it
                // returns true. A parse failure also returns false.
                for(int i = 0; i <  waitComicList.size(); i++){
                    if(waitComicList.get(i).mDate != null){
                        Date dbDate = simpleDate.parse(waitComicList.get(i).mDate);
                        if(currentDate.compareTo(dbDate) == 0){

                            if(waitComicList.get(i).mComicId == 0 ){
                                //登録日と現在日付が等しい場合かつcomicIDが０の場合 作品を１回も読んでいない or チャージなし（有料済みor待機中）
                                return true;
                            }else{
                                //漫画を読んでいる場合
                                isMatch = true;
                            }
                        }
                    }
                }

                //マッチしなかったら待ち時間完了
                if(!isMatch){
                    return true;
                }

            } catch (ParseException e) {
                e.printStackTrace();
            }
        }else{
            return true;
        }
        return false;
    }

    /*
   * チャージの報酬をみせられるとき
   * */
    public boolean isCanShowChargeReward(){

        if(waitComicList != null && waitComicList.size() > 0){

            SimpleDateFormat simpleDate = new SimpleDateFormat("yyyy-MM-dd");

            Date currentDate = new Date();
            Date serverDate = new Date();

            try {
                currentDate = simpleDate.parse(simpleDate.format(serverDate));

                boolean isMatch = false;

                for(int i = 0; i <  waitComicList.size(); i++){
                    if(waitComicList.get(i).mDate != null){
                        Date dbDate = simpleDate.parse(waitComicList.get(i).mDate);
                        if(currentDate.compareTo(dbDate) == 0) {

                            // Returns false as soon as a today entry has comicId 0 or an ad count
                            // equal to AD_MOVIE_COUNT_MAX; true needs at least one today entry and
                            // none meeting either condition. With the limit at 1, one watched ad
                            // blocks the reward.
                            if (waitComicList.get(i).mComicId == 0 ||
                                    waitComicList.get(i).mAdMovieCount == AD_MOVIE_COUNT_MAX) {
                                //登録日と現在日付が等しい場合かつcomicIDが０の場合 作品を１回も読んでいない or チャージなし（有料済みor待機中）
                                return false;
                            } else {
                                //漫画を読んでいる場合
                                isMatch = true;
                            }
                        }
                    }
                }

                //マッチしなかったら待ち時間完了
                if(!isMatch) {

                    return false;
                }

            } catch (ParseException e) {
                e.printStackTrace();
            }
        }else{
            return false;
        }

        return true;
    }

    /*
    * 広告視聴する残り回数
    * */
    public int getRemainingChargeNum(){
        // Starts from AD_MOVIE_COUNT_MAX and subtracts 1 per entry dated today with an ad count
        // above 0; with the limit at 1, one such entry gives 0, and a null or empty list gives 1.
        int remainingCount = AD_MOVIE_COUNT_MAX;
        if(waitComicList != null && waitComicList.size() > 0 ){

            SimpleDateFormat simpleDate = new SimpleDateFormat("yyyy-MM-dd");

            Date currentDate = new Date();
            Date serverDate = new Date();

            try {
                currentDate = simpleDate.parse(simpleDate.format(serverDate));

                for(int i = 0; i <  waitComicList.size(); i++){
                    if(waitComicList.get(i).mDate != null){
                        Date dbDate = simpleDate.parse(waitComicList.get(i).mDate);
                        if(currentDate.compareTo(dbDate) == 0){

                            if(waitComicList.get(i).mAdMovieCount > 0 ){
                                //広告を1回見ている場合
                                remainingCount = remainingCount - 1;
                            }
                        }
                    }
                }

            } catch (ParseException e) {
                e.printStackTrace();
            }
        }

        return remainingCount;
    }


}
