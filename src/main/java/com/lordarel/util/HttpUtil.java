/*
 * send posts the parameters through xUtils and turns its string callbacks into HttpCallback calls.
 * A body that parses as JSON goes to onSuccess, while a failure or an unparsable body goes to
 * onError as an HttpException. Start, progress, cancel and finish events pass straight through,
 * and waiting is dropped.
 */
package com.lordarel.util;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.ex.HttpException;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * Posts a request through xUtils and hands its JSON reply, or its failure, to an HttpCallback.
 */
public class HttpUtil {

    /**
     * Subclasses must handle success and error; the other four hooks do nothing by default.
     */
    public static abstract class HttpCallback {
        public abstract void onSuccess(JSONObject result);

        public abstract void onError(HttpException ex);

        public void onStart() {
        }

        public void onLoading(long total, long current, boolean isDownloading) {
        }

        public void onCancelled() {
        }

        public void onFinished() {
        }
    }

    public static void send(RequestParams params, final HttpCallback callback) {
        x.http().post(params, new Callback.ProgressCallback<String>() {
            @Override
            public void onSuccess(String result) {
                JSONObject json;
                try {
                    json = new JSONObject(result);
                } catch (JSONException e) {
                    // A body that isn't JSON is routed through the same error path, so the caller
                    // sees onError and never onSuccess.
                    onError(e, false);
                    return;
                }
                callback.onSuccess(json);
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // Failures that are not an HttpException, such as the JSONException above, are
                // wrapped with code 0 and the throwable's string as the message.
                callback.onError(ex instanceof HttpException ? (HttpException) ex
                        : new HttpException(0, String.valueOf(ex)));
            }

            @Override
            public void onCancelled(CancelledException cex) {
                callback.onCancelled();
            }

            @Override
            public void onFinished() {
                callback.onFinished();
            }

            @Override
            public void onWaiting() {
            }

            @Override
            public void onStarted() {
                callback.onStart();
            }

            @Override
            public void onLoading(long total, long current, boolean isDownloading) {
                callback.onLoading(total, current, isDownloading);
            }
        });
    }
}
