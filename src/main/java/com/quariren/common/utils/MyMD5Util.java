/*
 * Returns the MD5 digest of a string as 32 lowercase hex characters, or an empty string after
 * logging any failure, such as a null input or an unknown charset name.
 */
package com.quariren.common.utils;

import java.security.MessageDigest;
import java.util.UUID;

import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MyMD5Util {

	private final static Logger logger = LoggerFactory.getLogger(MyMD5Util.class);
	
	public static String encrypt(String dataStr, String charSet) {
		try {
			MessageDigest m = MessageDigest.getInstance("MD5");
			if (StringUtils.isBlank(charSet)) {
				m.update(dataStr.getBytes());
			} else {
				m.update(dataStr.getBytes(charSet));
			}
			byte s[] = m.digest();
			String result = "";
			for (byte b : s) {
				// OR-ing with 0xFFFFFF00 always gives eight hex digits, so substring(6) keeps two
				// with any leading zero: byte 0x0A gives ffffff0a, then 0a.
				result += Integer.toHexString((0x000000FF & b) | 0xFFFFFF00).substring(6);
			}
			return result;
		} catch (Exception e) {
			logger.error("-err-", e);
		}
		return "";
	}

	public static void main(String[] args) {
		for(int i=0; i<5; i++) {
			String str = UUID.randomUUID().toString();
			str = str.substring(30);
			System.out.println(str+"--"+encrypt(str, "UTF-8"));
		}
	}
}
