/*
 * Computes the MD5 of a file's contents as 32 lowercase hex characters, streaming the file in
 * 2048-byte chunks.
 */
package com.evvarel.client.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.security.MessageDigest;

public class MyMD5 {
	static char[] hexdigits={'0','1','2','3','4','5','6',
		'7','8','9','a','b','c','d','e','f'};	
	public static String getMD5(File file){
	    MessageDigest md;
	    byte[] b=null;
	    FileInputStream fis=null;
	    String s = null;
		try {
			md = MessageDigest.getInstance("MD5");
			 fis = new FileInputStream(file);
			 byte[] buffer = new byte[2048];
			 int length = -1;
			 while((length = fis.read(buffer)) != -1){
			     md.update(buffer, 0, length);
			 }
			 b=md.digest();
			 s = byteToHexString(b);
		}catch (Exception ex) {
			 ex.printStackTrace();
			 return null;
		}finally{
			if (fis != null) {
				try {
					fis.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}

	    return s ;
	}

	private static String byteToHexString(byte[] bytes)
	{
		char[] buf=new char[32];
		int index=0;
		// Reads exactly 16 bytes, the MD5 digest length. For byte 0xA7 (-89) the high nibble gives
		// 'a' and the low nibble '7', so the output is "a7".
		for(int i=0;i<16;i++)
		{
			byte tmp=bytes[i];
			//无符号右移
			buf[index++]=hexdigits[tmp>>>4 & 0xf];
			//与运算保证了tmp<=15
			buf[index++]=hexdigits[tmp & 0xf];
		}
		return new String(buf);
	}
}
