/*
 * Contract for objects that render themselves as JSON text.
 */
package com.sylalix.sbs.electrombile.utils.json;

public interface JSONString {

	/**
	 * 为了使JSON转换成普通的字符串方法<br>
	 * 之后，字符串能被JSONObject识别<br>
	 */
	public String toJSONString();

}
