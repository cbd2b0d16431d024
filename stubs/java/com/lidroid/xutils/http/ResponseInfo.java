/* Stand-in for xUtils 2's ResponseInfo (com.lidroid.xutils), written for this project: the status and result of a finished request. */
package com.lidroid.xutils.http;

/** Outcome of a successful request: the HTTP status code and the decoded result. */
public final class ResponseInfo<T> {

    public final int statusCode;
    public final T result;

    public ResponseInfo(int statusCode, T result) {
        this.statusCode = statusCode;
        this.result = result;
    }
}
