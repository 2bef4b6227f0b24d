/*
 * When the SDK config enables encryption, encrypt DES-encrypts the UTF-8 bytes of content with a
 * fixed key and returns them as Base64 text; otherwise it returns content unchanged.
 */
package com.solveren.im.util;

import android.util.Base64;

import com.solveren.im.SEIMSdk;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

public class DesCipher {
	
	/*
	 *  des加密功能
	 *  
	 */
	public static String encrypt(String content){
		String encryptContent=content;
		if(!SEIMSdk.getConfig().isEncryptionEnabled()){
			return encryptContent;
		}
		// Any failure, including a null content, is swallowed, and the unencrypted input is
		// returned.
		try{
			SecretKey secretKey=null;
			final DESKeySpec dks = new DESKeySpec( "YOUR_DES_KEY".getBytes("UTF-8"));
			
			SecretKeyFactory keyFactory= SecretKeyFactory.getInstance("DES");
			secretKey=keyFactory.generateSecret(dks);
			Cipher cipher=Cipher.getInstance("DES");
			cipher.init(Cipher.ENCRYPT_MODE, secretKey);
			byte[] buf=cipher.doFinal(content.getBytes("UTF-8"));

			// Base64.DEFAULT output includes line breaks, among them a trailing newline.
			encryptContent=Base64.encodeToString(buf, Base64.DEFAULT);
		}catch(Exception e){
			
		}
		return encryptContent;
	}
}
