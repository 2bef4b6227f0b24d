/*
 * Maps a MIME type's main part to a message type code and treats any type it does not know as a
 * file.
 */
package com.solveren.im.util;

import android.text.TextUtils;

import com.solveren.im.entry.SEIMMessage;

import java.util.HashMap;
import java.util.Map;

/**
 * MediaType类型工具类
 *   audio 音频:3
 *   image 图片:2
 *   file 其他:5
 *   video 视频:12
 *
 *
 */
public class MediaTypeUtil {	
	/**
	 * mimeType主类型到code的映射表
	 */	
	private static Map<String, Integer> TYPE_CODES = new HashMap<String, Integer>();	
	static {		
		/**
		 * 类型:音频
		 */
		TYPE_CODES.put("audio", SEIMMessage.MSG_TYPE_VOICE);		
		/**
		 * 类型:图片
		 */	
		TYPE_CODES.put("image", SEIMMessage.MSG_TYPE_IMAGE);		
		/**
		 * 类型:视频
		 */
		TYPE_CODES.put("video", SEIMMessage.MSG_TYPE_VIDEO);		
	}

	/**
	 *  通过mimeType 获得类型
	 * @param mimeType （文件mimeType）
	 * @return 对应的code码，不存在的类型返回5（文件）
	 */
	public static int getTypeCode(String mimeType) {
		if(TextUtils.isEmpty(mimeType)){
			return SEIMMessage.MSG_TYPE_FILE;
		}
		String type = mimeType;
		// Only the part before the first slash is looked up, case-sensitively: "image/png" gives
		// MSG_TYPE_IMAGE, "audio" alone gives MSG_TYPE_VOICE, and "application/pdf" or "IMAGE/PNG"
		// give MSG_TYPE_FILE.
		String[] arr = type.split("/");
		if(arr != null){
			type = arr[0];
			if(TYPE_CODES.containsKey(type))
				return TYPE_CODES.get(type).intValue();
			else{
				return SEIMMessage.MSG_TYPE_FILE;
			}
				
		}else{
			return SEIMMessage.MSG_TYPE_FILE;
		}											
	}
}
