/*
 * Named group of members, whose GroupType enum pairs an int code with a display label.
 */
package com.solveren.im.entry;

import java.util.ArrayList;
import java.util.List;

public class SEIMGroup {
	
	public enum GroupType {
		FRIEND(0, "我的好友"),
		NONE(1, "陌生人"),
		BLOCK(-1, "黑名单")
		;

		private int code;
		private String msg;

		private GroupType(int code, String msg) {
			this.code = code;
			this.msg = msg;
		}

		/**
		 * Finds the type whose code equals value; an unknown code such as 5 falls back to FRIEND.
		 */
		public static GroupType setValue(int value) {
			GroupType[] enums = GroupType.values();
			for (GroupType e : enums) {
				if (e.getValue() == value) return e;
			}
			return FRIEND;
		}

		public int getValue() {
			return code;
		}

		public String getMessage() {
			return msg;
		}
	} 
	
	public String name;
	public List<GroupMember> members = new ArrayList<GroupMember>();
}
