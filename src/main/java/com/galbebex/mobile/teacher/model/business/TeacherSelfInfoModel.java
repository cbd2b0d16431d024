package com.galbebex.mobile.teacher.model.business;

import com.google.gson.Gson;

import java.util.HashMap;
import java.util.Map;

/**
 * 老师自己的信息：以 JSON 存在 SYSTEM_INFORMATION_TEACHER 的 teacherInfo 里，修改后整份提交
 */
public class TeacherSelfInfoModel {

	// 构造时传入的 JSON，不随模型保存
	private transient String json;

	private String realName;
	// 1 表示隐藏真实姓名
	private int nameHide;
	private String nickName;
	// 1 为女，其他为男
	private int sex;
	private String teachAge;
	private String mobile;
	// 个人简介
	private String summary;
	// 教学特色
	private String trait;
	// 头像
	private String pic;
	// 银行卡
	private String bankName;
	private String subbranchName;
	private String bankCard;

	public TeacherSelfInfoModel(String json) {
		this.json = json;
	}

	/**
	 * 解析构造时传入的 JSON
	 */
	public TeacherSelfInfoModel getModel() {
		return new Gson().fromJson(json, TeacherSelfInfoModel.class);
	}

	public String getJsonString() {
		return new Gson().toJson(this);
	}

	/**
	 * 基本信息的请求参数
	 */
	public Map<String, Object> genBasicInfoRequestParams() {
		Map<String, Object> params = new HashMap<String, Object>();
		put(params, "realName", realName);
		put(params, "nameHide", String.valueOf(nameHide));
		put(params, "nickName", nickName);
		put(params, "sex", String.valueOf(sex));
		put(params, "teachAge", teachAge);
		put(params, "mobile", mobile);
		put(params, "summary", summary);
		put(params, "trait", trait);
		return params;
	}

	/**
	 * 银行卡信息的请求参数
	 */
	public Map<String, Object> genBankInfoRequestParams() {
		Map<String, Object> params = new HashMap<String, Object>();
		put(params, "bankName", bankName);
		put(params, "subbranchName", subbranchName);
		put(params, "bankCard", bankCard);
		return params;
	}

	// 没有的字段不提交
	private static void put(Map<String, Object> params, String key, String value) {
		if (value != null) {
			params.put(key, value);
		}
	}

	public String getRealName() {
		return realName;
	}

	public int getNameHide() {
		return nameHide;
	}

	public void setNameHide(int nameHide) {
		this.nameHide = nameHide;
	}

	public String getNickName() {
		return nickName;
	}

	public void setNickName(String nickName) {
		this.nickName = nickName;
	}

	public int getSex() {
		return sex;
	}

	public String getTeachAge() {
		return teachAge;
	}

	public String getMobile() {
		return mobile;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	public String getSummary() {
		return summary;
	}

	public void setSummary(String summary) {
		this.summary = summary;
	}

	public String getTrait() {
		return trait;
	}

	public void setTrait(String trait) {
		this.trait = trait;
	}

	public String getPic() {
		return pic;
	}
}
