/*
 * Splits comma-separated strings. parseParamMap also splits each piece on colons, so "a:1,b:2"
 * gives {a=1, b=2}, and a repeated key keeps its last value.
 */
package com.solveren.im.entry;

import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * 解析 key:value,key:value 这样的参数，以MAP的形式返回
 * 字符串按照,进行分隔再按照:进行切分
 * key:value,key2:value2,key3:value3,key4:value4
 *
 * */
public class ParamUtil {
	public static Map<String,String> parseParamMap(String key,String param){
		Map<String, String> result = new HashMap<String, String>();
		if (TextUtils.isEmpty(param)) {
			return result;
		}
		String[] parts = param.split(",");
		for (String s : parts) {
			String[] parts2 = s.split(":");
			if (parts2.length > 1) {
				result.put(parts2[0], parts2[1]);
			} else {
				if (!TextUtils.isEmpty(key)) {
					result.put(key, param);
				}
			}
		}
		return result;
	}
	
	public static String[] splitCommas(String param){
		if (TextUtils.isEmpty(param)) {
			return null;
		}
		return param.split(",");
	}
}
