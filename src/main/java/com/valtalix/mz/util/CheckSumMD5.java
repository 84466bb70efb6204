/*
 * Computes the lower-case hex MD5 digest of a file by streaming it in chunks of a caller-chosen
 * size. A failure to open or read the file makes getCheckSum return null.
 */
package com.valtalix.mz.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class CheckSumMD5 {
	
	long end;
	long start;
	private int arraySize;
	private String path;

	/**
	 * arraySize is the largest number of bytes read per call, and path is the file to hash.
	 */
	public CheckSumMD5(int arraySize,String path) {
		this.arraySize = arraySize;
		this.path = path;
	}

	public String getCheckSum() {
		String CheckSum = null;
		MessageDigest digest = null;
		
		try {
			digest = MessageDigest.getInstance("MD5");
			
			File file = new File(path);
			long file_size = file.length();

			try (FileInputStream in = new FileInputStream(path)) {

			long i = 0;
			// Each pass reads the smaller of arraySize and the bytes left by the length taken
			// before reading. For example, a 10-byte file with arraySize 4 reads 4, 4 and then 2
			// bytes; the next pass allocates a zero-length array, read returns 0 and the loop
			// ends.
			while (true) {
				long temp = file_size - i;
				if (temp < arraySize) {
					byte[] arr = new byte[(int) temp];
					int n = in.read(arr);
					if (n <= 0) {
						break;
					}
					digest.update(arr, 0, n);
					i += n;
				} else {
					byte[] arr = new byte[arraySize];
					int n = in.read(arr);
					if (n <= 0) {
						break;
					}
					digest.update(arr, 0, n);
					i += n;
				}
			}
			}
			
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			return CheckSum;
		} catch (IOException e) {
			e.printStackTrace();
			return CheckSum;
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}

		// An MD5 digest is 16 bytes, so the result is 32 hex characters.
		CheckSum = hashByte2MD5(digest.digest());
		return CheckSum;
	}


	/**
	 * Masking with 0xFF turns each signed byte into 0 to 255, and values below 0x10 get a leading
	 * zero, so 0x0a becomes "0a" rather than "a".
	 */
	private static String hashByte2MD5(byte[] hash) {
		StringBuffer hexString = new StringBuffer();
		for (int i = 0; i < hash.length; i++) {
			if ((0xFF & hash[i]) < 0x10) {
				hexString.append("0" + Integer.toHexString((0xFF & hash[i])));
			} else {
				hexString.append(Integer.toHexString(0xFF & hash[i]));
			}
		}
		return hexString.toString();
	}
}
