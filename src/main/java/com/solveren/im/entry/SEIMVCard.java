package com.solveren.im.entry;

import d.a.a.n.a.a_2;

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
	
	public static SEIMVCard fromVCard(a_2 vCard) {
		SEIMVCard result = new SEIMVCard();
		result.userJid = vCard.f();
		result.nickName = vCard.r();
		result.firstName = vCard.o();
		result.middleName = vCard.q();
		result.lastName = vCard.p();
		result.title = vCard.e("TITLE");
		result.birthday = vCard.e("BDAY");
		result.url = vCard.e("URL");
		result.sex = vCard.e("SEX");
		result.description = vCard.e("DESC");
		result.mobile = vCard.e("MOBILE");
		result.avatarUrl = vCard.e("AVATAR_URL");
		result.emailHome = vCard.m();
		result.emailWork = vCard.n();
		return result;
	}
	
	@Override
	public String toString() {
		return "SEIMVCard [userJid=" + userJid + ", firstName="
				+ firstName + ", middleName=" + middleName + ", lastName="
				+ lastName + ", nickName=" + nickName + ", avatarUrl="
				+ avatarUrl + ", title=" + title + ", bday=" + birthday
				+ ", url=" + url + ", sex=" + sex + ", desc=" + description
				+ ", mobile=" + mobile + ", emailHome=" + emailHome
				+ ", emailWork=" + emailWork + "]";
	}

}
