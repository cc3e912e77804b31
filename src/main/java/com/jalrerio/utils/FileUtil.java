/*
 * Builds the paths of the app's folders under the external storage root, creates those folders,
 * clears voice files, reads text files from the storage root and keeps one string in private
 * preferences. Each folder path is getRootCache plus a fixed suffix. The getters only build
 * strings, so creadFyFile must run before anything is written there.
 */
package com.jalrerio.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;

import org.cocos2dx.lib.Cocos2dxActivity;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;

/**
 * 外部存储上的App目录
 */
public class FileUtil {

	private static final String PREF_NAME = "fyUnique";
	private static final String PREF_KEY = "uniqueModifyTime";

	public static String getRootCache() {
		return Environment.getExternalStorageDirectory().getAbsolutePath() + "/yycsmj";
	}

	public static String getPropPicCache() {
		return getRootCache() + "/propPic";
	}

	public static String getPicCache() {
		return getRootCache() + "/pic";
	}

	public static String getThirdCache() {
		return getRootCache() + "/third";
	}

	public static String getVosCache() {
		return getRootCache() + "/vos";
	}

	public static String getWebCache() {
		return getRootCache() + "/web";
	}

	public static String getAppBagCache() {
		return getRootCache() + "/appBag";
	}

	// App目录之外,卸载后仍保留
	public static String getGuestCache() {
		return Environment.getExternalStorageDirectory().getAbsolutePath();
	}

	/**
	 * mkdirs also makes any missing parents, so the order of the array doesn't matter; a folder
	 * that already exists is skipped.
	 */
	public static void creadFyFile() {
		String[] dirs = new String[] { getRootCache(), getPropPicCache(), getPicCache(),
				getThirdCache(), getVosCache(), getWebCache(), getAppBagCache() };
		for (int i = 0; i < dirs.length; i++) {
			File dir = new File(dirs[i]);
			if (!dir.exists()) {
				dir.mkdirs();
			}
		}
	}

	// 清除录音缓存
	public static void cleanVocCache() {
		// listFiles gives null for a missing or unreadable folder, and nothing is deleted then;
		// subfolders are never removed.
		File[] files = new File(getVosCache()).listFiles();
		if (files == null) {
			return;
		}
		for (int i = 0; i < files.length; i++) {
			if (files[i].isFile()) {
				files[i].delete();
			}
		}
	}

	public static String getInfo(String name) {
		// Reads from the storage root, not from the app folder. A missing file and a read error
		// both give an empty string.
		File file = new File(getGuestCache(), name);
		if (!file.isFile()) {
			return "";
		}
		StringBuilder sb = new StringBuilder();
		BufferedReader reader = null;
		try {
			reader = new BufferedReader(new InputStreamReader(new FileInputStream(file), "UTF-8"));
			String line;
			// readLine strips the line breaks, so the lines join directly: a file holding "a\nb\n"
			// gives "ab".
			while ((line = reader.readLine()) != null) {
				sb.append(line);
			}
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		} finally {
			if (reader != null) {
				try {
					reader.close();
				} catch (Exception e) {
				}
			}
		}
		return sb.toString().trim();
	}

	public static String getFileLastModifiedTime(String path) {
		// File.lastModified is 0 for a missing file, so the answer is then "0".
		return String.valueOf(new File(path).lastModified());
	}

	public static String getKey() {
		// getKey gives null until saveKey has stored a value; both methods need the Cocos2dx
		// activity's context to be set.
		SharedPreferences sp = Cocos2dxActivity.getContext().getSharedPreferences(PREF_NAME,
				Context.MODE_PRIVATE);
		return sp.getString(PREF_KEY, null);
	}

	public static void saveKey(String value) {
		SharedPreferences sp = Cocos2dxActivity.getContext().getSharedPreferences(PREF_NAME,
				Context.MODE_PRIVATE);
		sp.edit().putString(PREF_KEY, value).commit();
	}
}
