/*
 * Flat copy of a Smack VCard's fields as public strings, built by fromVCard and printed by
 * toString.
 */
package com.solveren.im.entry;

import org.jivesoftware.smackx.vcardtemp.packet.VCard;

public class SEIMVCard {
	
	public String userJid;
	
	public String firstName;
	
	public String middleName;
	
	public String lastName;
	
	public String nickName;
	
	public String avatarUrl;
	
	public String title;
	
	public String birthday;
	
	public String url;
	
	public String sex;
	
	public String description;
	
	public String mobile;
	
	public String emailHome;
	
	public String emailWork;
	
	/**
	 * Copies name and email fields through the VCard getters and the rest through getField with
	 * the keys TITLE, BDAY, URL, SEX, DESC, MOBILE and AVATAR_URL. userJid comes from the card's
	 * to address, and any field the card lacks may be null. vCard itself must not be null.
	 */
	public static SEIMVCard fromVCard(VCard vCard) {
		SEIMVCard result = new SEIMVCard();
		result.userJid = vCard.getTo();
		result.nickName = vCard.getNickName();
		result.firstName = vCard.getFirstName();
		result.middleName = vCard.getMiddleName();
		result.lastName = vCard.getLastName();
		result.title = vCard.getField("TITLE");
		result.birthday = vCard.getField("BDAY");
		result.url = vCard.getField("URL");
		result.sex = vCard.getField("SEX");
		result.description = vCard.getField("DESC");
		result.mobile = vCard.getField("MOBILE");
		result.avatarUrl = vCard.getField("AVATAR_URL");
		result.emailHome = vCard.getEmailHome();
		result.emailWork = vCard.getEmailWork();
		return result;
	}
	
	@Override
	public String toString() {
		// Prints birthday under the label bday and description under desc.
		return "SEIMVCard [userJid=" + userJid + ", firstName="
				+ firstName + ", middleName=" + middleName + ", lastName="
				+ lastName + ", nickName=" + nickName + ", avatarUrl="
				+ avatarUrl + ", title=" + title + ", bday=" + birthday
				+ ", url=" + url + ", sex=" + sex + ", desc=" + description
				+ ", mobile=" + mobile + ", emailHome=" + emailHome
				+ ", emailWork=" + emailWork + "]";
	}

}
