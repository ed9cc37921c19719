/*
 * Sends an HTTP GET to the URL given to setUrl and stores the status code and body in public
 * fields. execute calls sendRequest up to retryCount+1 times and returns true on the first 200
 * response. If any attempt threw, it rethrows the most recent exception; otherwise it returns
 * false. Inside sendRequest, handleError logs every failure, which is then thrown as SdkException
 * code 1001. setUrl must run before execute because it also sets the logger that handleError uses.
 */
package jp.co.privonia.gnadsdk.common;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;

/**
 * HTTPコネクション クラス
 * setUrl等でURLを設定しexecuteメソッドを呼び出すことで HTTPリクエストが実行されます。
 * レスポンスはresponseCode, responseBodyにセットされます。
 */
public final class HttpConnection {
    /**
     * This field and the next hold the last error seen by handleError, overwritten on each
     * failure.
     */
    private StackTraceElement[] stackTrace;
    private Exception exception;

    private SdkLogger logger;

    private String url;
    private String contentType = "application/json; charset=UTF-8";

    /**
     * Both timeouts are in milliseconds and are applied to each new connection before connect.
     */
    public int connectTimeout = 5000;
    public int readTimeout = 2000;

    /**
     * responseCode is overwritten on every attempt, but responseBody only on a 200, so after a
     * failure it keeps the body from an earlier success.
     */
    public int responseCode = 0;
    public String responseBody = "";

    /**
     * The attempt count is retryCount+1, so 0 gives a single attempt and 2 gives three.
     */
    private int retryCount = 0;

    /**
     * リクエストを行うURL
     */
    public HttpConnection setUrl(String _url) {
        url = _url;
        logger = SdkLogger.getInstance();

        return this;
    }

    /**
     * User-Agentの設定
     */
    public HttpConnection setUserAgent(String userAgent) {
        // This sets the JVM-wide "http.agent" property, so it changes the User-Agent of every
        // later HttpURLConnection in the process, not only this one.
        System.setProperty("http.agent", userAgent);
        return this;
    }

    /**
     * リクエストの送信を実行
     *
     * @throws SdkException リトライ込みで失敗した場合
     * @return 成功時は true
     */
    public boolean execute() throws SdkException {
        SdkException e = null;

        // リトライを含めてリクエスト処理
        for (int requestRetryCount = 0; requestRetryCount <= retryCount; requestRetryCount++) {

            // リクエストを行う
            try {
                // 成功
                if (sendRequest()) {
                    return true;
                }
            } catch (SdkException _e) {
                e = _e;
                // The loop continues after an exception, and a later success still returns true
                // even if an earlier attempt threw.
                continue;
            }
        }

        // リトライ込みで失敗時
        if (e != null) {
            throw e;
        }

        // This false is reached only when no attempt threw and none got a 200.
        return false;
    }


    // コネクションを作成して、リクエストを行う
    private boolean sendRequest() throws SdkException {
        BufferedReader rd = null;
        HttpURLConnection httpUrlConnection = null;
        StringBuilder responseSb = null;

        try {
            URL urlObj = new URL(url);
            httpUrlConnection = (HttpURLConnection) urlObj.openConnection();

            httpUrlConnection.addRequestProperty("Content-Type", contentType);
            httpUrlConnection.setRequestMethod("GET");
            httpUrlConnection.setConnectTimeout(connectTimeout);
            httpUrlConnection.setReadTimeout(readTimeout);
            httpUrlConnection.connect();

            responseCode = httpUrlConnection.getResponseCode();

            if (HttpURLConnection.HTTP_OK == responseCode) {
                InputStream in = httpUrlConnection.getInputStream();
                rd = new BufferedReader(new InputStreamReader(in));

                String line;
                responseSb = new StringBuilder();

                // Lines are joined with no separator, so a body of "a\nb" is stored as "ab".
                while ((line = rd.readLine()) != null) {
                    responseSb.append(line);
                }

                responseBody = responseSb.toString();

                return true;
            }

        } catch (SocketTimeoutException e) {
            handleError(e);
            throw new SdkException(1001);
        } catch (IOException e) {
            handleError(e);
            throw new SdkException(1001);
        } catch (Exception e) {
            handleError(e);
            throw new SdkException(1001);
        } finally {
            // An exception while closing is thrown from finally, which replaces even the true
            // returned after a successful read.
            try {
                if (rd != null) {
                    rd.close();
                }

                if (httpUrlConnection != null) {
                    httpUrlConnection.disconnect();
                }
            } catch (IOException e) {
                handleError(e);
                throw new SdkException(1001);
            } catch (Exception e) {
                handleError(e);
                throw new SdkException(1001);
            }
        }

        return false;
    }

    // エラー時の処理
    private void handleError(Exception e) {

        stackTrace = e.getStackTrace();
        this.exception = e;

        // These lines print only when the logger's level is DEBUG or lower, because logDebugError
        // logs through logAtDebug.
        if (e.getCause() != null) {
            logger.logDebugError("GNSHttpConnection" , "Error Causee: " + e.getCause());
        }

        if (e.getMessage() != null) {
            logger.logDebugError("GNSHttpConnection" , "Error Msg: " + e.getMessage());
        }

        for (StackTraceElement element : e.getStackTrace()) {

            logger.logDebugError("GNSHttpConnection" , element.toString());
        }
    }
}
