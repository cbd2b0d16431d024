/*
 * Reads values out of string-keyed maps by casting them: strings are cast directly, and numbers
 * are expected as Double and truncated to int.
 */
package com.galbebex.mobile.teacher.tools;

import java.util.Map;

/**
 * MapUtil
 */
public class MapUtil {
    public static String getMapString(Map<String, ?> map, String key) {
        return (String) map.get(key);
    }

    // 数值以 Double 形式存放（如 Gson 解析结果）
    public static int getMapInt(Map<String, ?> map, String key) {
        return ((Double)map.get(key)).intValue();
    }
}
