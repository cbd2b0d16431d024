/*
 * Turns a version-check reply into an UpdateInfo.
 */
package com.galbebex.mobile.teacher.model.update;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

/**
 * 解析 /version.action 的返回
 */
public class UpdateInfoParser {

	/**
	 * @return 版本信息；返回码不是 200 或没有版本时为 null
	 */
	public static UpdateInfo getUpdateInfo(String jsonData) {
		// The reply must be a JSON object with a code member; only the exact string "200" counts,
		// and a missing or JSON-null datas also yields null instead of an empty UpdateInfo.
		JsonObject result = new JsonParser().parse(jsonData).getAsJsonObject();
		JsonElement datas = result.get("datas");
		if (!"200".equals(result.get("code").getAsString()) || datas == null
				|| datas.isJsonNull()) {
			return null;
		}
		return new Gson().fromJson(datas, UpdateInfo.class);
	}
}
