/*
 * Reads and writes whole text files with the platform's default charset. readFile opens a file and
 * hands the stream to readStream, which joins its lines, and writeFile replaces a file's contents
 * with a string. Each method closes what it opens, even when an IOException is thrown.
 */
package com.pelmebex.common.cache;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class TextFiles {

	public static String readFile(File file) throws IOException {
		InputStream in = null;
		try {
			in = new FileInputStream(file);
			return readStream(in);
		} finally {
			if (in != null) {
				in.close();
			}
		}
	}
	
	public static String readStream(InputStream in) throws IOException {
		StringBuffer result = new StringBuffer();
		BufferedReader reader = null;
		String line;
		try {
			reader = new BufferedReader(new InputStreamReader(in));
			while ((line = reader.readLine()) != null) {
				// Every line gets "\r\n" appended, whatever line ending the file used, including
				// the last line; for example "a\nb" reads back as "a\r\nb\r\n", and an empty file
				// gives "".
				result.append(line).append("\r\n");
			}
		} finally {
			if (reader != null) {
				reader.close();
			}
		}
		return result.toString();
	}
	
	public static void writeFile(File file, String input) throws IOException {
		DataOutputStream fileOS = null;
		try {
			// Opening without append truncates any existing file, so the cache always holds only
			// the latest content.
			fileOS = new DataOutputStream(new FileOutputStream(file));
			fileOS.write(input.getBytes());
			
		} finally {
			if (null != fileOS) {
				fileOS.close();
			}
		}
	}
}
