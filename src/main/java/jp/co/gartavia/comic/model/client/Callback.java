/*
 * Receives an asynchronous result of type T, or the Throwable that prevented it.
 */
package jp.co.gartavia.comic.model.client;

public interface Callback<T> {

    void onSuccess(T result);

    void onError(Throwable exception);

}
