/*
 * Treats a package file as intact only when the package manager can read its package info; a null
 * answer or any exception gives false.
 */
package com.jalrerio.updata;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

public class InstallAPKUtil {

	// 安装包是否完好(能读出包信息)
	public static boolean getUninatllApkInfo(Context context, String path) {
		try {
			PackageManager pm = context.getPackageManager();
			PackageInfo info = pm.getPackageArchiveInfo(path, PackageManager.GET_ACTIVITIES);
			return info != null;
		} catch (Exception e) {
			return false;
		}
	}
}
