/*
 * Handles push SDK callbacks. A successful bind posts the channel id as a NoticeEvent on EventBus.
 * A tapped notification is parsed from its JSON custom content, mapped by noticeType to an
 * activity, and that activity is launched in a new task with the key fields as extras; without
 * custom content the app falls back to TabActivity. When a notification arrives, a notification
 * builder with sound, vibration and auto-cancel is registered. Message and tag callbacks log
 * through logInfo, which writes at error level under TAG.
 */
package com.obtarel.whalebird.listener;

import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import com.baidu.android.pushservice.BasicPushNotificationBuilder;
import com.baidu.android.pushservice.PushManager;
import com.baidu.android.pushservice.PushNotificationBuilder;
import com.solveren.common.utils.EmptyChecker;
import com.obtarel.whalebird.activity.AuthenticationActivity;
import com.obtarel.whalebird.activity.ChatListActivity;
import com.obtarel.whalebird.activity.ConsumRecordActivity;
import com.obtarel.whalebird.activity.HelpActivity;
import com.obtarel.whalebird.activity.NoticeTabActivity;
import com.obtarel.whalebird.activity.PackageDetailAbnormalActivity;
import com.obtarel.whalebird.activity.RechargeActivity;
import com.obtarel.whalebird.activity.TabActivity;
import com.obtarel.whalebird.base.models.event.APPEvents;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Push消息处理receiver。onBind用来处理startWork返回值；
 * onMessage用来接收透传消息； onSetTags、onDelTags、onListTags是tag相关操作的回调；
 * onNotificationClicked在通知被点击时回调； onUnbind是stopWork接口的返回值回调
 */
public class PushMessageReceiver extends com.baidu.android.pushservice.PushMessageReceiver {
    /** TAG to Log */
    public static final String TAG = PushMessageReceiver.class
            .getSimpleName();


    /**
     * 绑定请求的结果通过onBind返回。绑定成功时发送channel id。
     * 
     * @param context
     *            BroadcastReceiver的执行Context
     * @param errorCode
     *            绑定接口返回值，0 - 成功
     * @param appid
     *            应用id
     * @param userId
     *            应用user id
     * @param channelId
     *            应用channel id
     * @param requestId
     *            向服务端发起的请求id
     */
    @Override
    public void onBind(Context context, int errorCode, String appid,
            String userId, String channelId, String requestId) {
        // The full bind result is logged, including the channel id.
        String responseString = "onBind errorCode=" + errorCode + " appid="
                + appid + " userId=" + userId + " channelId=" + channelId
                + " requestId=" + requestId;
        Log.e(TAG,responseString);
        // Both conditions are needed: a failed bind, or a successful one with an empty channel id,
        // posts nothing.
        if (errorCode == 0&&!EmptyChecker.isEmpty(channelId)) {
          EventBus.getDefault().post(new APPEvents.NoticeEvent(channelId));
        }
       }


    /**
     * 接收透传消息的函数。
     * 
     * @param context
     *            上下文
     * @param message
     *            推送的消息
     * @param customContentString
     *            自定义内容,为空或者json字符串
     */
    @Override
    public void onMessage(Context context, String message,
            final String customContentString) {
        String messageString = "透传消息 onMessage=\"" + message
                + "\" customContentString=" + customContentString;
        logInfo(messageString);

        // 自定义内容获取方式，mykey对应透传消息推送时自定义内容中设置的键
        if (!TextUtils.isEmpty(customContentString)) {
            JSONObject customJson;
            try {
                customJson = new JSONObject(customContentString);
                if (!customJson.isNull("mykey")) {
                    customJson.getString("mykey");
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        logContent(context, messageString);
    }

    /**
     * 接收通知到达的函数。
     * 
     * @param context
     *            上下文
     * @param title
     *            推送的通知的标题
     * @param description
     *            推送的通知的描述
     * @param customContentString
     *            自定义内容，为空或者json字符串
     */
    @Override
    public void onNotificationArrived(Context context, String title,
            String description, String customContentString) {
        String notifyString = "通知到达 onNotificationArrived  title=\"" + title
                + "\" description=\"" + description + "\" customContent="
                + customContentString;
        logInfo(notifyString);

        // 自定义内容获取方式，mykey对应通知推送时自定义内容中设置的键
        if (!TextUtils.isEmpty(customContentString)) {
            JSONObject customJson;
            try {
                customJson = new JSONObject(customContentString);
                if (!customJson.isNull("mykey")) {
                    customJson.getString("mykey");
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        
        logContent(context, notifyString);
        
        // FLAG_AUTO_CANCEL dismisses the notification once tapped, and the bitwise OR enables both
        // the default sound and vibration.
        PushNotificationBuilder builder = new BasicPushNotificationBuilder();
        builder.setNotificationFlags(Notification.FLAG_AUTO_CANCEL);
        builder.setNotificationDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE);

        builder.setNotificationTitle(title);
        builder.setNotificationText(description);
        // The builder carries this notification's title and text and is handed to PushManager
        // under the id 22.
        PushManager.setNotificationBuilder(context, 22, builder);
    }

    /**
     * 接收通知点击的函数。
     * 
     * @param context
     *            上下文
     * @param title
     *            推送的通知的标题
     * @param description
     *            推送的通知的描述
     * @param customContentString
     *            自定义内容，为空或者json字符串
     */
    @Override
    public void onNotificationClicked(Context context, String title,
            String description, String customContentString) {
        String notifyString = "通知点击 onNotificationClicked title=\"" + title
                + "\" description=\"" + description + "\" customContent="
                + customContentString;
        logInfo(notifyString);
        // Only notifications with custom content are routed by type; the else branch below opens
        // TabActivity.
        if (!TextUtils.isEmpty(customContentString)) {
            JSONObject customJson;
            try {
                customJson = new JSONObject(customContentString);
                String noticeType = "";
                String primaryKey = "";
                String primaryValue = "";
                String packageId = "";
                // Each field stays "" when its key is missing or JSON null. JSONObject.getString
                // coerces non-string values, so a numeric noticeType 2 becomes "2". The package
                // key is lowercase "packageid".
                if (!customJson.isNull("noticeType")) {
                	noticeType = customJson.getString("noticeType");
                }
                if (!customJson.isNull("primaryKey")) {
                	primaryKey = customJson.getString("primaryKey");
                }
                if (!customJson.isNull("primaryValue")) {
                	primaryValue = customJson.getString("primaryValue");
                }
                if (!customJson.isNull("packageid")) {
                	packageId = customJson.getString("packageid");
                }

                Class target = null;
                Intent i = new Intent();
                // Type "0" opens HelpActivity using the notification title and primaryKey as the
                // page URL, and type "1" passes packageid to the package detail screen. Types "2"
                // to "6" need no extra data. For example, {"noticeType":"1","packageid":"P1"}
                // opens PackageDetailAbnormalActivity with packageid "P1" plus the three shared
                // extras.
                switch (noticeType) {
				case "0":
					target = HelpActivity.class;//H5
					i.putExtra("showTitle",title);
					i.putExtra("showUrl",primaryKey);
					break;
				case "1":
					target = PackageDetailAbnormalActivity.class;//包裹详情
					i.putExtra("packageid", packageId);
					break;
                case "2":
                    target = NoticeTabActivity.class;//通知中心
                    break;
				case "3":
					target = ChatListActivity.class;//聊天消息
					break;
				case "4":
					target = AuthenticationActivity.class;//实名验证
					break;
				case "5":
					target = ConsumRecordActivity.class;//消费记录
					break;
				case "6":
					target = RechargeActivity.class;//充值
					break;
				}

                // Any other noticeType, including a missing one (""), launches nothing.
                if (target == null) {
                	return;
                }
				i.setClass(context.getApplicationContext(), target);
				i.putExtra("noticeType",noticeType);
				i.putExtra("primaryKey", primaryKey);
				i.putExtra("primaryValue", primaryValue);
				// Starting an activity from the application context, outside any activity,
				// requires FLAG_ACTIVITY_NEW_TASK.
				i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.getApplicationContext().startActivity(i);

			} catch (JSONException e) {
				e.printStackTrace();
			}
		} else {
			Intent i = new Intent();
			// Without custom content, a tap opens TabActivity in a new task with no extras.
			i.setClass(context.getApplicationContext(), TabActivity.class);
			i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.getApplicationContext().startActivity(i);
		}
        
    }

    /**
     * setTags() 的回调函数。
     * 
     * @param context
     *            上下文
     * @param errorCode
     *            错误码
     * @param sucessTags
     *            设置成功的tag
     * @param failTags
     *            设置失败的tag
     * @param requestId
     *            分配给对云推送的请求的id
     */
    @Override
    public void onSetTags(Context context, int errorCode,
            List<String> sucessTags, List<String> failTags, String requestId) {
        // The success and fail tag lists are logged using List.toString.
        String responseString = "onSetTags errorCode=" + errorCode
                + " sucessTags=" + sucessTags + " failTags=" + failTags
                + " requestId=" + requestId;
        logInfo(responseString);

        logContent(context, responseString);
    }

    /**
     * delTags() 的回调函数。
     * 
     * @param context
     *            上下文
     * @param errorCode
     *            错误码
     * @param sucessTags
     *            成功删除的tag
     * @param failTags
     *            删除失败的tag
     * @param requestId
     *            分配给对云推送的请求的id
     */
    @Override
    public void onDelTags(Context context, int errorCode,
            List<String> sucessTags, List<String> failTags, String requestId) {
        String responseString = "onDelTags errorCode=" + errorCode
                + " sucessTags=" + sucessTags + " failTags=" + failTags
                + " requestId=" + requestId;
        logInfo(responseString);

        logContent(context, responseString);
    }

    /**
     * listTags() 的回调函数。
     * 
     * @param context
     *            上下文
     * @param errorCode
     *            错误码
     * @param tags
     *            当前应用设置的所有tag。
     * @param requestId
     *            分配给对云推送的请求的id
     */
    @Override
    public void onListTags(Context context, int errorCode, List<String> tags,
            String requestId) {
        // The logged string includes the error code and tags but not requestId.
        String responseString = "onListTags errorCode=" + errorCode + " tags="
                + tags;
        logInfo(responseString);

        logContent(context, responseString);
    }

    /**
     * PushManager.stopWork() 的回调函数。
     * 
     * @param context
     *            上下文
     * @param errorCode
     *            错误码。0表示从云推送解绑定成功
     * @param requestId
     *            分配给对云推送的请求的id
     */
    @Override
    public void onUnbind(Context context, int errorCode, String requestId) {
        String responseString = "onUnbind errorCode=" + errorCode
                + " requestId = " + requestId;
        logInfo(responseString);

        // Per the callback's contract, error code 0 means the unbind succeeded, and only then is
        // the extra line logged.
        if (errorCode == 0) {
          logInfo("解绑成功");
        }

        logContent(context, responseString);
    }

    private void logContent(Context context, String content) {
        // Adds the "updateContent" prefix and logs it; nothing else is done with the content.
        logInfo("updateContent" + content);
    }

    private void logInfo(String content) {
        // Every message, successful or not, is logged at error level under TAG.
        Log.e(TAG,content);
    }


}
