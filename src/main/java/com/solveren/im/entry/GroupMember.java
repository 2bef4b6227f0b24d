/*
 * Plain holder for one group member's jid, nickname, role and affiliation.
 */
package com.solveren.im.entry;

public class GroupMember {
	
	public String jid;
	
	public String nickName;
	
	public String role; // 用户在群中的角色
	
	public String affiliation;	// 用户从属关系
}
