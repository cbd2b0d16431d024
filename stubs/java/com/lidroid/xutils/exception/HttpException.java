/* Stand-in for xUtils 2's HttpException (com.lidroid.xutils), written for this project: a checked error carrying an HTTP status code. */
package com.lidroid.xutils.exception;

/** Failure of an HTTP request; {@link #getExceptionCode()} is the HTTP status, or 0 when there was none. */
public class HttpException extends Exception {

    private static final long serialVersionUID = 1L;

    private final int exceptionCode;

    public HttpException(String msg) {
        super(msg);
        this.exceptionCode = 0;
    }

    public HttpException(Throwable cause) {
        super(cause);
        this.exceptionCode = 0;
    }

    public HttpException(int exceptionCode, String msg) {
        super(msg);
        this.exceptionCode = exceptionCode;
    }

    /** Returns the HTTP status code of the failed response, or 0 for errors without a response. */
    public int getExceptionCode() {
        return exceptionCode;
    }
}
