package jp.co.gartavia.comic.factory;

import android.content.Context;
import android.os.Bundle;

/**
 * フラグメント情報供給クラス
 */
public interface FragmentProvider {
    /** フラグメントクラス取得 */
    Class<?>[] getFragmentClasses();

    /** 引数取得 */
    Bundle[] getArguments(Context context);

    /** タイトル */
    int[] getTitleIds();
}
