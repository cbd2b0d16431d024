/* Stand-in for xUtils 2's RequestCallBack (com.lidroid.xutils), written for this project: listener for one HTTP request. */
package com.lidroid.xutils.http.callback;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;

/**
 * Receives the progress and outcome of a request. {@link #onStart()} runs on the thread that
 * started the request; the other methods run on the main looper.
 */
public abstract class RequestCallBack<T> {

    /** Called before the request is sent. */
    public void onStart() {
    }

    /** Called while the response body is read; {@code total} is -1 when the length is unknown. */
    public void onLoading(long total, long current, boolean isUploading) {
    }

    /**
     * xUtils 2's onCancelled is absent.
     */
    public abstract void onSuccess(ResponseInfo<T> responseInfo);

    public abstract void onFailure(HttpException error, String msg);
}
