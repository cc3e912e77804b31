/*
 * Process-wide constants and mutable statics shared across the app: the download broadcast type
 * codes, the permission guarding those broadcasts, the server and page addresses, and the running
 * downloads with their tasks and progress.
 */
package com.jalrerio.utils;

import com.jalrerio.updata.DoDownLoad;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 全局共享的常量和变量
 */
public class Cont {

	// 下载广播的类型 (intent "type")
	public static final int LOADING_RATE = -1;// 下载进度
	public static final int LOADED_DONE = -2;// 下载完成
	public static final int LOADING_TITLE = -3;// 下载标题
	public static final int LOADMAX_NUM = -4;// 文件总长度
	public static final int LOAD_BEGIN = -5;// 开始下载
	public static final int LOAD_BAG_LOSE = -6;
	public static final int LOAD_REDOWN = 0;// 安装包损坏,重新下载
	public static final int LOADERROR_FAIL = 1;// 网络异常
	public static final int LOAD_SIGN_ERROR = 2;// 签名错误
	// 下载广播只在本应用内收发 (manifest 中的 signature 权限)
	public static final String UPDATE_PERMISSION = "com.galtario.game.yycsmj.permission.UPDATE";

	public static String hostIPAdress;
	public static String ipAdress;
	public static String url;
	public static String version;
	public static String fullUrl;
	public static String webUrl;
	public static String shareQuery;
	public static String[] fullPaths;

	// 正在下载的地址
	public static List<String> listUrl = new ArrayList<String>();
	/**
	 * These collections do no locking and live as long as the process, so entries stay until they
	 * are removed; the tests clear listUrl and mapTask by hand.
	 */
	public static Map<String, DoDownLoad> mapTask = new HashMap<String, DoDownLoad>();
	public static Map<String, Integer> mapPbPercent = new HashMap<String, Integer>();
}
