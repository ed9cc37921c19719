package jp.quatevan.compass.smartphone.sdk.android.toolbox;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

/**
 * Fragmentに関するユーティリティ
 */
public class FragmentUtil {
    /**
     * タグ
     */
    private static final String TAG = "FragmentUtil";

    /**
     * Supplies the one transaction step that differs between operations, such as replace.
     */
    interface TransactionController {
        /**
         * Fragmentの追加、変更、削除を行う
         *
         * @param transaction フラグメントトランザクション
         * @param fragment    追加したいFragmentクラス
         * @param fragmentTag タグ名
         */
        void controlTransaction(final FragmentTransaction transaction, final Fragment fragment, final String fragmentTag);
    }

    /**
     * フラグメントを設定する。<br/>
     * <p/>
     * すでに指定Viewに同一のフラグメントが設定されている場合がある場合は何もせずに終了する。<br/>
     * 同一のViewに別のFragmentが設定されている場合は、nullを返す。<br/>
     * </p>
     *
     * @param activity      フラグメントマネージャからフラグメントを置き換えるアクティビティ
     * @param viewId        フラグメントを載せ替えるView
     * @param setFragment   設定したいフラグメント
     * @param argumentsData フラグメントの引数に使いたいバンドルデータ
     * @param <T>           フラグメントの子クラス
     * @return 設定済みのフラグメント。
     */
    public static <T extends Fragment> T replace(final Activity activity, final int viewId, final Class<T> setFragment, final Bundle argumentsData) {
        // Only fills a view that holds no fragment. A fragment of the exact class already there is
        // returned unchanged, and one of any other class makes this return null. So this never
        // swaps one fragment for another.
        return manageFragment(activity, viewId, setFragment, argumentsData, new TransactionController() {
            @Override
            public final void controlTransaction(final FragmentTransaction transaction, final Fragment fragment, final String fragmentTag) {
                transaction.replace(viewId, fragment, fragmentTag);
            }
        });
    }

    /**
     * フラグメントを設定する。
     * <p/>
     * すでに指定Viewに同一のフラグメントが設定されている場合がある場合は何もせずに終了する。<br/>
     * 同一のViewに別のFragmentが設定されている場合は、nullを返す。<br/>
     *
     * @param activity      フラグメントマネージャからフラグメントを置き換えるアクティビティ
     * @param viewId        フラグメントを載せ替えるView
     * @param setFragment   設定したいフラグメント
     * @param argumentsData フラグメントの引数に使いたいバンドルデータ
     * @param transaction   トランザクション
     * @param <T>           フラグメントの子クラス
     * @return 設定済みのフラグメント。
     */
    private static <T extends Fragment> T manageFragment(final Activity activity, final int viewId,
                                                         final Class<T> setFragment,
                                                         final Bundle argumentsData,
                                                         final TransactionController transaction) {
        //Activityが終了時に何もしない
        if (!canProcessActivity(activity)) {
            Log.w(TAG, "Activity is finishing already.");
            return null;
        }

        final FragmentManager manager = activity.getFragmentManager();

        //クラスが同じインスタンスが存在
        final T fragment = findAlreadyFragmentById(manager, viewId, setFragment);
        if (fragment != null) {
            //それを返す。
            Log.i(TAG, String.format("Fragment is setting already.(id=%s)", String.valueOf(viewId)));
            return fragment;
        }

        //すでに別のクラスをAddしている
        if (isSettingFragment(manager, viewId)) {
            Log.w(TAG, String.format("Other fragment is setting already.(id=%s)", String.valueOf(viewId)));
            return null;
        }

        return createCommitFragment(activity, manager, setFragment, argumentsData, transaction);
    }

    /**
     * 同一のViewにAddしている同じクラスのFragmentを取得する<br/>
     * 無ければnull
     *
     * @param manager       フラグメントマネージャ
     * @param viewId        ViewのID
     * @param setFragment   設定したいフラグメント
     * @param <T>           フラグメントのクラス
     * @return すでに追加されている同一クラスのフラグメント
     */
    @SuppressWarnings("unchecked")
    public static <T extends Fragment> T findAlreadyFragmentById(final FragmentManager manager,
                                                                 final int viewId,
                                                                 final Class<T> setFragment) {
        final Fragment addedFragment = manager.findFragmentById(viewId);

        //IDに一致するfragmentがない
        if (addedFragment == null) {
            return null;
        }

        // Exact class match: a subclass or superclass of setFragment counts as a different
        // fragment and blocks the replace.
        if (addedFragment.getClass() == setFragment) {
            return (T) addedFragment;
        }

        return null;
    }

    /**
     * すでに別のfragmentクラスが設定されているか
     *
     * @param manager フラグメントマネージャ
     * @param viewId  ViewID
     * @return Fragmentを設定済み
     */
    public static boolean isSettingFragment(final FragmentManager manager, final int viewId) {
        // True for any fragment in the view, whatever its class.
        return (manager.findFragmentById(viewId) != null);
    }

    /**
     * フラグメントの作成・コミットを行う。
     *
     * @param manager       フラグメントマネージャ
     * @param setFragment   設定したいフラグメント
     * @param argumentsData フラグメントの引数に使いたいバンドルデータ
     * @param transaction   トランザクションコントローラー
     * @param <T>           フラグメントのクラス
     * @return 設定したフラグメント
     */
    private static <T extends Fragment> T createCommitFragment(final Context context,
                                                               final FragmentManager manager,
                                                               final Class<T> setFragment,
                                                               final Bundle argumentsData,
                                                               final TransactionController transaction) {
        final String fragmentName = setFragment.getName();
        // Built by class name through Fragment.instantiate, so the class needs a public
        // no-argument constructor. argumentsData becomes its arguments.
        final T fragment = (T) Fragment.instantiate(context, fragmentName, argumentsData);
        final FragmentTransaction fragmentTransaction = manager.beginTransaction();

        // The class name doubles as the fragment tag.
        transaction.controlTransaction(fragmentTransaction, fragment, fragmentName);

        // commitAllowingStateLoss lets this run after the activity has saved its state, but then
        // the change can be lost on restore. The commit is asynchronous, so the returned fragment
        // may not be attached yet.
        fragmentTransaction.commitAllowingStateLoss();

        return fragment;
    }

    /**
     * アクティビティが終了処理に入っていないか
     *
     * @param activity アクティビティ
     * @return true or false
     */
    private static boolean canProcessActivity(final Activity activity) {
        //OSのバージョンが JELLY_BEAN_MR1 以上
        final int currentApiVersion = Build.VERSION.SDK_INT;
        // isDestroyed exists only from JELLY_BEAN_MR1, so older versions check isFinishing alone.
        // A null activity always counts as unusable.
        if (currentApiVersion >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            return activity != null && !activity.isFinishing() && !activity.isDestroyed();
        } else {
            return activity != null && !activity.isFinishing();
        }
    }

    /**
     * バンドルの中身から文字列を抽出する。<br/>
     *
     * @param fragment   フラグメント元
     * @param keyName    バンドルに入っているキー
     * @param defaultStr デフォルト文字列　これは省略可能
     * @return 文字列
     */
    public static String getStringFromArguments(final Fragment fragment, final String keyName, final String... defaultStr) {
        final Bundle bundle = fragment.getArguments();

        if (bundle == null) {
            // The default applies only when there is no arguments bundle. With a bundle, a missing
            // key gives null, not the default. Example: with no arguments, ("k", "x") returns "x".
            return (defaultStr.length != 0) ? defaultStr[0] : null;
        }

        return bundle.getString(keyName);
    }
}
