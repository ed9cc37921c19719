package jp.co.gartavia.comic.fragments;

import org.json.JSONObject;

import jp.co.gartavia.comic.model.UserAccount;

final class TakeoverRequestCallback implements UserAccount.UserCallback {

    final TakeoverDialogClickListener dialogListener;

    TakeoverRequestCallback(TakeoverDialogClickListener param1) {
        super();
        this.dialogListener = param1;
    }

    @Override
    public void onResult(boolean success, JSONObject result) {
        dialogListener.listener.fragment.getActivity().runOnUiThread(new TakeoverSuccessRunnable(this, success));
    }

    @Override
    public void onFailure() {
        dialogListener.listener.fragment.getActivity().runOnUiThread(new TakeoverFailureRunnable(this));
    }

}
