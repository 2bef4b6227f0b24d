/*
 * Shared base for API action classes. It holds a Context and a default page size, defines cache
 * lifetimes in seconds, serialises parameter objects to JSON and builds request URLs. Subclasses
 * pass a base URL plus path segments and an optional query string to the getURL overloads, which
 * all delegate to the three-argument form.
 */
package com.obtarel.whalebird.base.api;

import android.content.Context;
import android.text.TextUtils;

import com.sd.core.common.json.JsonUtils;
import com.obtarel.whalebird.base.models.base.BaseParams;

public abstract class BaseAction {
	protected Context mContext;
	/**
	 * Default number of items per page, 20.
	 */
	protected int pageSize = 20;

	public BaseAction(Context context) {
		mContext = context;
	}

	/**
	 * Lifetimes are in seconds: 60*5 is 300 (five minutes) and 60*30 is 1800 (thirty minutes).
	 */
	protected final long INVALID_TIME=60*5;
	protected final long INVALID_TIME_30MIN=60*30;

    //3600秒,1小时
    protected final long INVALID_TIME_1HOURS=60*60;
    //86400,1天
    protected final long INVALID_TIME_1DAY=60*60*24;
    //604800,1周
    protected final long INVALID_TIME_1WEEK=60*60*24*7;
    //86400 * 30，1个月
    protected final long INVALID_TIME_1MONTH=60*60*24*30;

	/**
	 * 根据请求参数，返回获取json
	 */
	protected String getInputJson(BaseParams params){
        // Null params give a null JSON string instead of an empty object.
        String json = null;
		if(params != null){
            json =  JsonUtils.toJson(params);
		}
        return json;
	}

	protected String getURL(String requestUrl) {
		return getURL(requestUrl, null, new String[0]);
	}


    /**
     * Joins segments the same way as getURL but never adds a query string, and requestUrl is used
     * as given without an empty check.
     */
    protected String getURLAboutVideo(String requestUrl,String... pathSegment) {
        StringBuilder builder = new StringBuilder(requestUrl);
        if (pathSegment != null) {
            for (String segment : pathSegment) {
                if (!builder.toString().endsWith("/")) {
                    builder.append("/");
                }
                builder.append(segment);
            }
        }

        return builder.toString();
    }

	protected String getURL(String requestUrl, String queryString) {
		return getURL(requestUrl, queryString, new String[0]);
	}

	// The path segments are joined onto requestUrl, then a non-empty queryString follows a "?"
	protected String getURL(String requestUrl, String queryString, String... pathSegment) {
		StringBuilder builder = new StringBuilder();
		if(!TextUtils.isEmpty(requestUrl)){
			builder.append(requestUrl);
		}
		if (pathSegment != null) {
			for (String segment : pathSegment) {
				// A slash is added only when the text so far does not end in one. Example: "api/"
				// with segments "user" and "list" and query "a=1" gives "api/user/list?a=1". With
				// an empty requestUrl, the first segment gets a leading "/".
				if (!builder.toString().endsWith("/")) {
					builder.append("/");
				}
				builder.append(segment);
			}
		}
		if (!TextUtils.isEmpty(queryString)) {
			builder.append("?").append(queryString);
		}
		return builder.toString();
	}
}
