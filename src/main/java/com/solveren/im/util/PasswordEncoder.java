/*
 * Hashes the UTF-8 bytes of the password with MD5 and writes each byte as two lower-case hex
 * digits, so the byte -1 becomes "ff".
 */
package com.solveren.im.util;

import java.security.MessageDigest;

/**
 * MD5 of the password, as lower-case hex.
 */
public class PasswordEncoder {

	public static String encode(String pwd) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(pwd.getBytes("UTF-8"));
			StringBuilder hex = new StringBuilder();
			for (byte b : digest) {
				hex.append(String.format("%02x", b & 0xff));
			}
			return hex.toString();
		} catch (Exception e) {
			return pwd;
		}
	}
}
