/* Stand-in for xUtils 2's DbException (com.lidroid.xutils.exception), written for this project: a checked error of the database helper. */
package com.lidroid.xutils.exception;

public class DbException extends Exception {

    private static final long serialVersionUID = 1L;

    public DbException(Throwable cause) {
        super(cause);
    }
}
