/*
 * Keeps one ComicAdInfos set, reached through the lazily created shared instance from with(), and
 * answers ad lookups from it. SetComicAdInfos must be called before lookups return anything. Until
 * then, list lookups give an empty list, draws give null, and each settings getter gives 0, an
 * empty string, false or null. The GetComicAdInfo overloads filter the stored entries by position
 * or by format, then pick one at random weighted by mRate, walking entries in stored order.
 * GetLotteryKind runs the same draw on a list the caller supplies, and can treat every entry as
 * weight one.
 */
package jp.co.gartavia.comic.model.dto;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import jp.co.raltato.comic.ad.AdTypes;
import jp.co.raltato.comic.util.Logger2;

/**
 * 広告情報を保持するクラスです。
 * また、保存された広告情報は、毎回呼び出されるとランダムで広告種別情報を返します。
 */
public class AdInfoDatabase {

    /** シングルトンインスタンス */
    private static AdInfoDatabase sSingleton;

    /**
     * Null until SetComicAdInfos is called; every getter below checks it before reading any field.
     */
    private ComicAdInfos mComicAdInfos = null;

    /**
     * Creates the shared instance on the first call only. Later calls return it and ignore their
     * context, which the constructor does not keep in any case.
     */
    public static AdInfoDatabase with(Context context) {
        if (sSingleton == null) {
            sSingleton = new AdInfoDatabase(context);
        }

        return sSingleton;
    }

    /**
     * コンストラクタ
     */
    public AdInfoDatabase(Context context) {
    }

    /**
     * Comic広告情報の登録
     * @param comicAdInfos Comic広告情報
     */
    public void SetComicAdInfos(ComicAdInfos comicAdInfos) {
        Logger2.d("SetComicAdInfos comicAdInfos:" + comicAdInfos);
        mComicAdInfos = comicAdInfos;
    }

    /**
     * Comic広告情報を所有しているか確認
     */
    public boolean GetComicAdInfos() {
        // Gives true only when a set has been registered and its adInfos list is non-null.
        if (mComicAdInfos == null) {
            return false;
        }
        return (mComicAdInfos.adInfos != null);
    }

    /**
     * アドコード表示位置情報によって、そのリストを取得
     * @param position 表示位置
     */
    public List<ComicAdInfo> GetComicAdInfoList(AdTypes.AdPosition position) {
        // Matching entries keep their stored order, the same order the draw methods use when
        // mapping a random number to an entry.
        List<ComicAdInfo> result = new ArrayList<ComicAdInfo>();
        List<AdTypes.AdNetwork> adList = new ArrayList<AdTypes.AdNetwork>();
        if (mComicAdInfos != null) {
            for (ComicAdInfo info : mComicAdInfos.adInfos) {
                if (info.mPosition == position) {
                    result.add(info);
                    adList.add(info.mAdnet);
                }
            }
        }
        return result;
    }

    /**
     * wheightから抽選を行う
     * @param adInfos 抽選対象の広告情報
     */
    public ComicAdInfo GetLotteryKind(List<ComicAdInfo> adInfos, boolean isWheight) {
        // A single entry is returned without drawing, whatever its weight; an empty list falls
        // through to null at the end.
        int sum = adInfos.size();
        if (sum == 1) {
            return adInfos.get(0);
        }
        else if (adInfos.size() > 1) {
            // With isWheight the total is the sum of mRate; otherwise it is the entry count, which
            // makes the draw uniform.
            int adnetRate = 0;
            for (ComicAdInfo info : adInfos) {
                if (isWheight) {
                    adnetRate += info.mRate;
                }
                // 同一としてカウント分ＵＰ
                else {
                    adnetRate++;
                }
            }
            // Random.nextInt needs a positive bound, so a total of zero or less ends with null
            // instead of drawing.
            if(adnetRate <= 0){
                Logger2.d("GetLotteryKind mKind:"+adInfos.get(0).mKind+" adnetRate:"+adnetRate);
                return null;
            }
            // ランダムの値を取得[ 比率の総数でランダムを回す ]
            Random rand = new Random();
            // The loop walks the running total until it passes the drawn number. Example with
            // rates 3, 1, 2: the total is 6, draws 0 to 2 stop at index 0, draw 3 stops at index
            // 1, and draws 4 and 5 stop at index 2. An entry with rate 0 never raises the total,
            // so it is never chosen.
            int randomAdapter = rand.nextInt(adnetRate);
            int tempAdapter = 0;
            // 比率の総数より少ない場合に処理を繰り返す
            int roopIndex = 0;
            while (adnetRate > tempAdapter) {
                if (isWheight) {
                    tempAdapter += adInfos.get(roopIndex).mRate;
                }
                else {
                    // 同一としてカウント分ＵＰ
                    tempAdapter++;
                }
                if (randomAdapter < tempAdapter) {
                    break;
                }
                roopIndex++;
            }

            return adInfos.get(roopIndex);

        }
        return null;
    }

    /**
     * アドコード表示位置情報によって、重みから表示する広告を抽選
     * @param position 表示位置
     */
    public ComicAdInfo GetComicAdInfo(AdTypes.AdPosition position) {
        // Collects the entries for the position and sums their weights in one pass, then draws as
        // GetLotteryKind does with weights on.
        List<ComicAdInfo> adInfos = new ArrayList<ComicAdInfo>();
        List<AdTypes.AdNetwork> adList = new ArrayList<AdTypes.AdNetwork>();
        int adnetRate = 0;
        // 以下のコードで、各広告の比率割合をひく
        if (mComicAdInfos != null) {
            for (ComicAdInfo info : mComicAdInfos.adInfos) {
                if (info.mPosition == position) {
                    adInfos.add(info);
                    adList.add(info.mAdnet);
                    adnetRate += info.mRate;
                }
            }
        }
        // A single match is returned whatever its rate. Two or more matches whose rates sum to
        // zero or less give null, as nextInt would throw IllegalArgumentException.
        if (adInfos.size() == 1) {
            return adInfos.get(0);
        }
        else if (adInfos.size() > 1) {
            if (adnetRate <= 0) {
                return null;
            }
            // ランダムの値を取得[ 比率の総数でランダムを回す ]
            Random rand = new Random();
            // The draw lies in 0 to total minus 1, and the loop picks the first entry whose
            // cumulative rate exceeds it. For example, rates 5 and 5 give the first entry for 0 to
            // 4 and the second for 5 to 9.
            int randomAdapter = rand.nextInt(adnetRate);
            int tempAdapter = 0;
            // 比率の総数より少ない場合に処理を繰り返す
            int roopIndex = 0;
            while (adnetRate > tempAdapter) {
                tempAdapter += adInfos.get(roopIndex).mRate;
                if (randomAdapter < tempAdapter) {
                    break;
                }
                roopIndex++;
            }

            return adInfos.get(roopIndex);

        }
        return null;
    }

    /**
     * 広告種別によって、重みから表示する広告を抽選
     * @param kind 広告種別
     */
    public ComicAdInfo GetComicAdInfo(AdTypes.AdFormat kind) {
        List<ComicAdInfo> adInfos = new ArrayList<ComicAdInfo>();
        List<AdTypes.AdNetwork> adList = new ArrayList<AdTypes.AdNetwork>();
        int adnetRate = 0;
        // 以下のコードで、各広告の比率割合をひく
        if (mComicAdInfos != null) {
            // For RECTANGLE_TOP and RECTANGLE_FOOT the scan stops at the first match. The list
            // then holds one entry, and that first stored entry is returned without drawing. Other
            // formats draw by weight among all matches.
            for (ComicAdInfo info : mComicAdInfos.adInfos) {
                if (info.mKind == kind) {
                    adInfos.add(info);
                    adList.add(info.mAdnet);
                    adnetRate += info.mRate;
                    // 1種類のみでいい
                    if (info.mKind == AdTypes.AdFormat.RECTANGLE_TOP || info.mKind == AdTypes.AdFormat.RECTANGLE_FOOT) {
                        break;
                    }
                }
            }
        }
        // Same outcome rules as the position overload: one match is returned as is, and a
        // non-positive total across several matches gives null.
        if (adInfos.size() == 1) {
            return adInfos.get(0);
        }
        else if (adInfos.size() > 1) {
            if (adnetRate <= 0) {
                return null;
            }
            // ランダムの値を取得[ 比率の総数でランダムを回す ]
            Random rand = new Random();
            int randomAdapter = rand.nextInt(adnetRate);
            int tempAdapter = 0;
            // 比率の総数より少ない場合に処理を繰り返す
            int roopIndex = 0;
            while (adnetRate > tempAdapter) {
                tempAdapter += adInfos.get(roopIndex).mRate;
                if (randomAdapter < tempAdapter) {
                    break;
                }
                roopIndex++;
            }

            return adInfos.get(roopIndex);

        }
        return null;
    }

    /**
     * リワード上限値
     */
    public int GetRewardMaxNum() {
        if (mComicAdInfos != null) {
            return mComicAdInfos.mRewardMax;
        }
        return 0;
    }

    /**
     * 広告を表示する頻度
     */
    public int GetAdPageInterval() {
        if (mComicAdInfos != null) {
            return mComicAdInfos.mAdInterval;
        }
        return 0;
    }

    /**
     *  ボーナス動画を表示する頻度
     */
    public int GetBonusMovieInterval() {
        if (mComicAdInfos != null) {
            return mComicAdInfos.mBonusMovieInterval;
        }
        return 0;
    }

    public ComicAdPointInfo GetComicAdPointInfo() {
        if (mComicAdInfos != null) {
            return mComicAdInfos.mPointInfo;
        }
        return null;
    }

    public String GetTweetMessage() {
        // Escaped line breaks in this message have already been turned into real ones by
        // ComicAdInfos.Builder.build.
        if (mComicAdInfos != null) {
            return mComicAdInfos.mTweetMessage;
        }
        return "";
    }
    public String GetTweetTag() {
        if (mComicAdInfos != null) {
            return mComicAdInfos.mTweetTag;
        }
        return "";
    }
    public String GetTweetSpecialLink() {
        if (mComicAdInfos != null) {
            return mComicAdInfos.mTweetSpecialLink;
        }
        return "";
    }
    public String GetTweetBannerUrl() {
        if (mComicAdInfos != null) {
            return mComicAdInfos.mTweetBannerUrl;
        }
        return "";
    }
    public String GetTweetTitle() {
        if (mComicAdInfos != null) {
            return mComicAdInfos.mTweetTitle;
        }
        return "";
    }
    /**
     * The primitive field is autoboxed, so callers get false rather than null when nothing is
     * registered.
     */
    public Boolean GetIsSpecialLoginBonus() {
        if (mComicAdInfos != null) {
            return mComicAdInfos.mIsSpecialLoginBonus;
        }
        return false;
    }

    public Boolean GetIsMangaLinkEnable() {
        if (mComicAdInfos != null) {
            return mComicAdInfos.mIsMangaLinkEnable;
        }
        return false;
    }
}
