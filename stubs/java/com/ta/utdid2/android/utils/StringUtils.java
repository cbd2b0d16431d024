/* Stand-in for the StringUtils of the utdid SDK (com.ta.utdid2.android.utils), written for this project: the one check the app calls. */
package com.ta.utdid2.android.utils;

public class StringUtils {

    /** True for null and for "". */
    public static boolean isEmpty(String str) {
        return str == null || str.length() == 0;
    }
}
