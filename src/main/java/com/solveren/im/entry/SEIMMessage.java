/*
 * Extends the file-transfer holder with the fields of a stored chat message: conversation and
 * sender ids, direction, type, read, send and delivery states, times, and extra fields for link,
 * command, location and invite messages. Each int state field is meant to hold one of the constant
 * groups declared here. The groups reuse small numbers, so MSG_STATUS_UNREAD, MSG_STATUS_REMOVED
 * and MSG_SEND_STATUS_SENDING are all 1, and a value only has meaning against its own group.
 * Category constants are bit flags that parseCategory and containCategory decode.
 */
package com.solveren.im.entry;

import java.io.Serializable;

public class SEIMMessage extends SEIMFileTransferInfo implements Serializable {
	
	private static final long serialVersionUID = 1L;
	
	/**
	 * 未读
	 */
	public static final int MSG_STATUS_UNREAD = 1;	
	/**
	 * 已读
	 */
	public static final int MSG_STATUS_READ = 0;	
	
	public int rosAvailable;	// 是否在线
	public int unRead;	// 未读消息数量（UnReadMessageCount）

	/**
	 * 删除了的
	 */
	public static final int MSG_STATUS_REMOVED = 1;	
	/**
	 * 正在发送
	 */
	public static final int MSG_SEND_STATUS_SENDING = 1;	
	/**
	 * 发送失败
	 */
	public static final int MSG_SEND_STATUS_FAIL = 2;
	/**
	 * 发送成功
	 */
	public static final int MSG_SEND_STATUS_SEND = 0;
	/**
	 * 已读
	 */
	public static final int MSG_DELIVERY_STATUS_READ = 0;	
	/**
	 * 未读
	 */
	public static final int MSG_DELIVERY_STATUS_UNREAD = 1;		

	public static final int MSG_DIRECTION_RECEIVE = 0;	
	
	public static final int MSG_DIRECTION_SEND = 1;	

    /**
     * 文字
     */
    public static final int MSG_TYPE_TEXT = 1;

    /**
     * 图片
     */
    public static final int MSG_TYPE_IMAGE = 2;

    /**
     * 声音类型
     */
    public static final int MSG_TYPE_VOICE = 3;

    /**
     * 音视频提示语
     */
    public static final int MSG_TYPE_AV_TIPS = 4;

	/**
	 * 文件
	 */
	public static final int MSG_TYPE_FILE = 5;
	
    /**
     * 加入成员
     */
    public static final int MSG_TYPE_MEMBER_JOIN = 6;
    
    /**
     * 删除成员
     */
    public static final int MSG_TYPE_MEMBER_LEAVE = 7;

	/**
	 * 邀请成员
	 */
	public static final int MSG_TYPE_MEMBER_INVITE = 8;

	/**
	 * 群信息变化提示
	 */
	public static final int MSG_TYPE_ROOMINFO_CHANGE = 9;

	/**
	 * 公告
	 */
	public static final int MSG_TYPE_NOTICE = 10;

	/**
	 * kick room member
	 */
	public static final int MSG_TYPE_KICK_MEMBER = 11;

    /**
     * 视频
     */
    public static final int MSG_TYPE_VIDEO = 12;

    /**
     * 位置信息
     */
    public static final int MSG_TYPE_LOCATION = 13;

	/**
	 * LM-连接类型
	 */
	public static final int MSG_TYPE_LINK = 14;

	/**
	 * 命令类型
	 */
	public static final int MSG_TYPE_COMMAND = 15;


	/**
	 * 会话消息 外键
	 */
	public String cmJid;

	/**
	 * 消息id
	 */
	public String cmPacketid;


	/**
	 * 消息发送人jid
	 */
	public String cmUserJid;

	/**
	 * 多人会话 发送者名称
	 */
	public String cmOwner;

	/**
	 * 方向 0：接收 1：发送
	 */
	public int cmDirection;

	/**
	 * 消息类型，见MSG_TYPE_*
	 */
	public int cmType;

	/**
	 * 消息
	 */
	public String cmBody;

	/**
	 * 消息状态，见MSG_STATUS_*
	 */
	public int cmStatus;

	/**
	 * 发送状态，见MSG_SEND_STATUS_*
	 */
	public int cmSentStatus;

	/**
	 * 消息发送时间
	 */
	public String sendtime;

	/**
	 * 消息到达时间
	 */
	public String receivetime;

	 public String cmSubject;
	 
	 /**
	 *备用字段
	 */
	public String extentionStr;
	
	/**
	 * 投递状态，见MSG_DELIVERY_STATUS_*
	 */
	public int cmDeliveryStatus;
	
	/**
	 * 删除状态
	 */
	public int removed;

	/**
	 * LM-连接标题
	 */
	public String linkTitle;

	/**
	 * LM-连接地址
	 */
	public String linkUrl;
	/**
	 * LM-连接图片
	 */
	public String linkImageUrl;
	/**
	 * LM-连接描述
	 */
	public String linkDes;

	/**
	 * 命令
	 */
	public String commandRef;

	/**
	 * 命令标题
	 */
	public String commandTitle;

	/**
	 * 命令操作
	 */
	public String commandOperation;

	/**
	 * 命令描述
	 */
	public String commandDescription;


    // 以下及用户地址信息
    /**
     * 地址中加上的位置经度
     */
    public double longitude;

    /**
     * 地址中加上的位置纬度
     */
    public double latitude;

	public String city;//市

	public String district;//县区

	public String street;//街道

	public String building;//建筑物

    
    
	// 以下是邀请消息字段
	public static final int MSG_INVITE_MSG_TYPE_REQUEST = 0;	//接收好友邀请 	
	
	public static final int MSG_INVITE_MSG_TYPE_ACCEPT = 1;	// 接收好友申请通过	
	
	public static final int MSG_INVITE_MSG_TYPE_REJECT = 2;	// 拒绝好友申请通过	
	
	
	public static final int MSG_INVITE_MSG_STATUS_ACCEPT = 0;	// 邀请信息 已接受状态， 或者其他用户接受自己状态	
	
	public static final int MSG_INVITE_MSG_STATUS_REJECT = 1;	// 邀请信息 已拒绝 	
	
	public static final int MSG_INVITE_MSG_STATUS_UNHANDLER = 2;	// 未处理	
	
	/**
     * 	S_inviteStatus 邀请信息 0接受 1拒绝 2未处理
	 * 	S_inviteType 0 请求 1接受  2 拒绝
     */
    public int inviteType;
    public String inviteTimeStamp;
    public int inviteStatus;
    public String inviteExtra;		
    
    /**
     * Categories are distinct powers of two (1, 2, 4, 8, 16, 32), so several can be OR-ed into one
     * int, e.g. CHAT_MSG | DISCUSSION_MSG = 40; ALL is 0 and sets no bit.
     */
    public static final int MSG_CATEGORY_ALL = 0;
    
    public static final int MSG_CATEGORY_NOTIFICATION = 1;
    
    public static final int MSG_CATEGORY_TASK = 2;
    
    public static final int MSG_CATEGORY_ADD_FRIEND = 4;
    
	/**
	 * 联系人消息
	 */
	public static final int MSG_CATEGORY_CHAT_MSG = 8;
	  
	/**
	 * 推送消息
	 */
    public static final int MSG_CATEGORY_PUSH_MSG = 16;  
    
    /**
     * 群组消息
     */
    public static final int MSG_CATEGORY_DISCUSSION_MSG = 32; 
    
    /**
     * 解析消息类别
     */
    public static String parseCategory(int category) {
    	// Lists each set category bit as its decimal value, lowest first, joined by commas: 9 (1 +
    	// 8) gives "1,8", 0 gives "", and bits outside the six flags, such as 64, are ignored.
    	String result = "";
    	StringBuffer buffer = new StringBuffer(result);
    	if ((category & MSG_CATEGORY_NOTIFICATION) == MSG_CATEGORY_NOTIFICATION) {
    		buffer.append(MSG_CATEGORY_NOTIFICATION).append(",");
    	}
    	if ((category & MSG_CATEGORY_TASK) == MSG_CATEGORY_TASK) {
    		buffer.append(MSG_CATEGORY_TASK).append(",");
    	}
    	if ((category & MSG_CATEGORY_ADD_FRIEND) == MSG_CATEGORY_ADD_FRIEND) {
    		buffer.append(MSG_CATEGORY_ADD_FRIEND).append(",");
    	}
    	if ((category & MSG_CATEGORY_CHAT_MSG) == MSG_CATEGORY_CHAT_MSG) {
    		buffer.append(MSG_CATEGORY_CHAT_MSG).append(",");
    	}
    	if ((category & MSG_CATEGORY_PUSH_MSG) == MSG_CATEGORY_PUSH_MSG) {
    		buffer.append(MSG_CATEGORY_PUSH_MSG).append(",");
    	}
    	if ((category & MSG_CATEGORY_DISCUSSION_MSG) == MSG_CATEGORY_DISCUSSION_MSG) {
    		buffer.append(MSG_CATEGORY_DISCUSSION_MSG).append(",");
    	}    	
    	result = buffer.toString();

    	// The trailing comma is cut at its last index only when at least one flag matched, so
    	// "1,8," becomes "1,8"; an empty buffer is returned as "" unchanged.
    	if (buffer.length() > 0) {
    		result = buffer.substring(0, buffer.lastIndexOf(","));
    	}
		return result;
	}
    
    /**
     * 判断是否包含消息类别
     */
    public static boolean containCategory(int category, int flag) {
    	// True only if every bit of flag is set in category: (3, 1) and (3, 3) are true, (1, 3) is
    	// false, and a flag of 0, as MSG_CATEGORY_ALL, is true for any category.
    	if ((category & flag) == flag) {
    		return true;
    	}
    	else {
    		return false;
    	}
	}
}
