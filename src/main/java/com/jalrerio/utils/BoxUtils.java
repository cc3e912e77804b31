/*
 * Bridges the Cocos2d-x JavaScript layer and Android: JS sends a JSON string with a numeric
 * fucType, and doJavaFunction (actions) or getJavaData (queries that return a string) dispatch it
 * to the matching helper. UI work is handed to AppActivity's game handler as Message objects, or
 * run through runOnUiThread, while replies to JS are built as source text and evaluated on the GL
 * thread by callJS, callJsByExps or evalJavascriptString. State is shared through static fields on
 * AppActivity (wake lock, battery values, the activity itself) and Cont (share query, update
 * settings), so AppActivity must already be set up before any method here runs.
 */
package com.jalrerio.utils;

import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.os.Vibrator;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.ClipboardManager;
import android.util.Log;
import android.view.WindowManager;

import com.belvira.game.texas.Application;
import com.igexin.sdk.PushManager;
import com.tencent.bugly.crashreport.CrashReport;
import com.jalrerio.utils.RecordUtil.RecordControl;
import com.jalrerio.utils.RongCloud.RongCloudCustomerService;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.cocos2dx.javascript.AppActivity;
import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;
import org.json.JSONException;
import org.json.JSONObject;

public class BoxUtils {

	/**
	 * Wraps the text in a new Throwable so that CrashReport records it as a caught exception; no
	 * real stack trace from the JS side is kept.
	 */
	static void postException(String exInfo) {
		CrashReport.postCatchedException(new Throwable(exInfo));
	}

	/**
	 * Delivers a pending share query to JS at most once. The JS function callBack receives an
	 * object such as {"result":"mwsdk","query":q,"key":"begin"}, or "again" when key is false.
	 * Cont.shareQuery is then cleared, so a second call does nothing until a new query is stored.
	 * A JSONException skips the JS call and leaves the query in place.
	 */
	static void gameStarted(boolean key) {
		String query = Cont.shareQuery;
		if (query != null && !query.equals("")) {
			try {
				String keyStr = "";
				if (key) {
					keyStr = "begin";
				} else {
					keyStr = "again";
				}
				JSONObject callback = new JSONObject();
				System.out.println("onStart callback--------------1----");
				callback.put("result", "mwsdk");
				System.out.println("onStart callback--------------2----:");
				callback.put("query", query);
				System.out.println("onStart callback--------------3----:"
						+ callback.toString());
				callback.put("key", keyStr);
				// The object's text goes in as a raw JS expression, not a quoted string, so JS
				// receives an object rather than a string.
				BoxUtils.callJsByExps("callBack", callback.toString());
				System.out.println("onStart callback---------------4---:");
				Cont.shareQuery = "";
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 
	 * @param data
	 *            ---- 根据Js返回的fucType处理Java或Android的方法
	 * @return
	 */
	static boolean doJavaFunction(String data) {
		// No branch sets this to true, so the method returns false for every fucType, whether it
		// matched or failed.
		boolean flag = false;
		System.out.println("111doJavaFunction:" + data);
		JSONObject json;
		try {
			json = new JSONObject(data);
			// A missing or non-integer fucType throws JSONException here, so nothing is
			// dispatched.
			int iType = json.getInt("fucType");
			switch (iType) {
			case 1: // 修改横竖屏
				setScreenLandscape();
				break;
			case 2:
				setScreenPortrait();
				break;
			case 3:
				System.out.println("android add button!!!!!");
				safeAddActivityBackBtn();
				break;
			case 4:
				safeRemoveActivityBackBtn();
				break;
			case 7: // 弹出竖屏
				// The case-scoped names (params, key, token, text, url, intent) are declared
				// straight in the switch body, so each name can appear in only one case.
				JSONObject params = json.getJSONObject("data");
				showPortraitWebViewByPost(params);
				break;
			case 10:
				System.out.println("game was started");
				boolean key = json.getBoolean("key");
				gameStarted(key);
				break;
			case 11:
				// Java方法------震动
				BoxUtils.vibrateTrigger();
				break;
			case 14:
				// Java---开始录音
				RecordControl.recordBegin();
				break;
			case 15:
				// Java---结束录音
				RecordControl.recordEnd();
				break;
			case 18:
				((AppActivity) AppActivity.getActivity()).showCamera();
				break;
			case 19:
				((AppActivity) AppActivity.getActivity()).showPhoto();
				break;
			case 21: // Uppay
				break;
			case 24:
				String exInfo = json.getString("exInfo");
				// exInfo is forwarded to the crash reporter as a caught exception.
				postException(exInfo);
				break;
			case 25: // 微信登陆
				((AppActivity) AppActivity.getActivity()).loginWX();
				break;
			case 26:
				break;
			case 29: // 客服
				String token = json.getString("token");
				Log.d("yycsmj", "customer server rong cloud sdk-------token received");
				openCustomerServer(token);
				break;
			case 31: // Alipay
				break;
			case 42: // QQ登陆
				((AppActivity) AppActivity.getActivity()).qqLogin();
				break;

			case 43: // 分享到QQ
				((AppActivity) AppActivity.getActivity()).shareToQQ(data);
				break;
			case 44: // 分享到微信
				((AppActivity) AppActivity.getActivity()).shareToWx(data);
				break;
			case 45: // 分享到短信
				String text = json.getString("text");
				((AppActivity) AppActivity.getActivity()).shareToSms(text);
				break;
			case 51:
				JSONObject partialWebData = json.getJSONObject("data");
				addWeb(partialWebData);
				break;
			case 52:
				JSONObject portraitWebData = json.getJSONObject("data");
				addPortraitWeb(portraitWebData);
				break;
			case 53:
				JSONObject landScapeWebData = json.getJSONObject("data");
				addLandScapeWeb(landScapeWebData);
				break;
			case 56:
				// 版本更新
				JSONObject versionData = json.getJSONObject("data");
				versionUp(versionData);
				break;
			case 60: // 打电话
				String telNumber = json.getString("data");
				((AppActivity) AppActivity.getActivity()).callPhone(telNumber);
				break;
			case 62: // 设置常亮
				isGameing();
				break;
			case 63: // 取消常亮
				isNotGameing();
				break;
			case 105: // 清除录音缓存
				System.out.println("BoxUtils---cleanVoiceCache");
				FileUtil.cleanVocCache();
				break;
			case 181:
				// Android方法---调用系统浏览器打开链接
				Uri url = Uri.parse(json.getString("data"));
				Intent intent = new Intent(Intent.ACTION_VIEW, url);
				AppActivity.getActivity().startActivity(intent);
				break;
			default:
				System.out.println("MISMATCHING");
				break;
			}
		} catch (JSONException e) {
			e.printStackTrace();
			flag = false;
		}
		return flag;
	}

	// 获得数据
	static String getJavaData(String data) {
		// Returned unchanged for unknown fucTypes and for 155 and 160, which set no result. A
		// JSONException returns the exception's text instead.
		String flag = "nothing";
		try {
			JSONObject json = new JSONObject(data);
			int iType = json.getInt("fucType");
			System.out.println("fucType--------------:" + iType);
			switch (iType) {
			case 120:
				flag = FileUtil.getRootCache();
				break;
			case 151:
				String subflag = json.getString("data");
				flag = getCache(subflag);
				break;
			case 152:
				flag = getDeviceInfo();
				break;
			case 153:
				flag = getUniqueStr();
				break;
			case 154: // 获取是否安装微信
				flag = getCheckWx();
				break;
			case 155:
				break;
			case 158:
				// Java方法-----电池电量
				flag = AppActivity.electric + " ";
				Log.d("yycsmj", "getMobileBattery---getJavaData----electric:"
						+ AppActivity.electric);
				break;
			case 159:
				// Java方法-----电池可充电状态
				flag = AppActivity.batteryState;
				break;
			case 160: // 设置剪切板的文字
				// Sets the clipboard asynchronously on the UI thread, so the call returns
				// "nothing" before the text is in place.
				String text = json.getString("text");
				BoxUtils.pasteboard(text);
				break;
			case 161:
				flag = getPushData();
				break;
			default:
				System.out.println("MISMATCHING");
				break;
			}

		} catch (JSONException e) {
			e.printStackTrace();
			flag = e.toString();
		}

		return flag;
	}

	// 得到推送信息的cid及appid数据
	public static String getPushData() {
		// Returned when any step throws, for example if the manifest has no meta-data bundle and
		// metaData is null.
		String result = "undefind";
		try {
			String clientId = PushManager.getInstance().getClientid(
					AppActivity.getActivity());
			System.out.println("getPushData-----clientId："
					+ clientId);
			ApplicationInfo appInfo = AppActivity.getActivity()
					.getPackageManager().getApplicationInfo(
							AppActivity.getActivity().getPackageName(),
							PackageManager.GET_META_DATA);

			// The app id is read from the manifest meta-data key PUSH_APPID, while the client id
			// comes from the push SDK at runtime.
			String appId = appInfo.metaData.getString("PUSH_APPID");

			System.out.println("getPushData-----appId："
					+ appId);
			JSONObject obj = new JSONObject();
			obj.put("appId", appId);
			obj.put("clientId", clientId);
			result = obj.toString();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;

	}

	// Java方法---得到经纬度信息
	public static String getPositionData() {
		// Delegates entirely to the Application object, which supplies the string.
		return Application.getApplication().getData();

	}

	/**
	 * 得到cache
	 * 
	 * @param datainfo
	 *            path
	 * 
	 */

	static String getCache(String datainfo) {
		// Kept for an unknown datainfo. The directory check below then runs on the relative path
		// "unfind", which is not a directory, so FileUtil.creadFyFile is still called.
		String cache = "unfind";
		if (datainfo.equals("propPic")) { // 道具图片
			cache = FileUtil.getPropPicCache();
		} else if (datainfo.equals("pic")) {
			// 图片访问路径
			cache = FileUtil.getPicCache();
		} else if (datainfo.equals("third")) {
			// 第三方登陆cache
			cache = FileUtil.getThirdCache();
		} else if (datainfo.equals("vos")) {
			// 录音文件cache
			cache = FileUtil.getVosCache();
		} else if (datainfo.equals("guest")) {
			// unique.txt所在目录
			cache = FileUtil.getGuestCache();
		}
		File dir = new File(cache);
		// The folder creation runs for any key whose path does not yet exist as a directory, so
		// callers can rely on the returned path after the call.
		if (!dir.isDirectory()) {
			// 创建文件夹
			FileUtil.creadFyFile();
		}
		return cache;
	}

	public static void sendShareResult(final String platform, final String result) {
		// new Handler() binds to the calling thread's Looper, so this must be called from a thread
		// that has one. The JS callback then runs about 1000 ms later on that thread before being
		// passed to the GL thread.
		Handler handler = new Handler();
        handler.postDelayed(new Runnable(){
            @Override
            public void run() {
        		JSONObject object = new JSONObject();
        		try {
        			object.put("platform", platform);
        			object.put("result", result);
        		} catch (Exception e) {
        		}
                // If the JSON put fails the object may be partly filled, but shareResult is still
                // called with whatever it holds.
                callJsByExps("shareResult", object.toString());
            }
        }, 1000);
	}

	static String getDeviceInfo() {
		// Produces brand|model|release|netType|carrier|telNo|imei. For example, a phone on Wi-Fi
		// with no readable number gives "Brand|Model|9|1|0||<imei>". A null IMEI is appended as
		// the text "null".
		StringBuffer sb = new StringBuffer();
		sb.append(Build.BRAND); // 品牌
		sb.append("|" + Build.MODEL);
		sb.append("|" + Build.VERSION.RELEASE); // 系统版本
		sb.append("|" + getNetworkType()); // 网络类型
		sb.append("|" + getTelephoneSponsor(AppActivity.getContext())); // 运营商
		sb.append("|" + doGetMyTelNo()); // 电话号码
		sb.append("|" + getTelephoneIMEI(AppActivity.getContext())); // IMEI号码
		return sb.toString();
	}

	/**
	 * 获得IMEI号码
	 * 
	 * @param context
	 * @return
	 */
	public static String getTelephoneIMEI(Context context) {
		// 获取手机的唯一标识IMEI
		TelephonyManager tel = (TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE);

		// Reading the device id needs the phone-state permission at runtime; without it the
		// platform throws rather than returning null.
		String imei = tel.getDeviceId();
		return imei;
	}

	/**
	 * 获得网络类型
	 * 
	 * @return
	 */
	public static int getNetworkType() {
		// Stays 0 when there is no connected network, when the network is neither Wi-Fi nor
		// mobile, or when a mobile subtype is not recognised.
		int netType = 0;
		// Java方法---- 获取网络类型 1:Wifi, 2:2G, 3:3G, 4:4G
		String strNetworkType = "";
		ConnectivityManager connectivityManager = (ConnectivityManager) AppActivity
				.getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
		if (networkInfo != null && networkInfo.isConnected()) {
			if (networkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
				netType = 1;
				strNetworkType = "WIFI";
			} else if (networkInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
				// The subtype name is used only as a fallback in the default branch, where it is
				// matched against three 3G names.
				String _strSubTypeName = networkInfo.getSubtypeName();

				Log.e("cocos2d-x", "Network getSubtypeName : "
						+ _strSubTypeName);

				// TD-SCDMA networkType is 17
				int networkType = networkInfo.getSubtype();
				// For example, a subtype of NETWORK_TYPE_HSPA lands in the second group and gives
				// 3, and NETWORK_TYPE_LTE gives 4. Anything later than LTE falls to default and
				// yields 0 unless its name matches.
				switch (networkType) {
				case TelephonyManager.NETWORK_TYPE_GPRS:
				case TelephonyManager.NETWORK_TYPE_EDGE:
				case TelephonyManager.NETWORK_TYPE_CDMA:
				case TelephonyManager.NETWORK_TYPE_1xRTT:
				case TelephonyManager.NETWORK_TYPE_IDEN: // api<8 : replace by
															// 11
					netType = 2;
					strNetworkType = "2G";
					break;
				case TelephonyManager.NETWORK_TYPE_UMTS:
				case TelephonyManager.NETWORK_TYPE_EVDO_0:
				case TelephonyManager.NETWORK_TYPE_EVDO_A:
				case TelephonyManager.NETWORK_TYPE_HSDPA:
				case TelephonyManager.NETWORK_TYPE_HSUPA:
				case TelephonyManager.NETWORK_TYPE_HSPA:
				case TelephonyManager.NETWORK_TYPE_EVDO_B: // api<9 : replace by
															// 14
				case TelephonyManager.NETWORK_TYPE_EHRPD: // api<11 : replace by
															// 12
				case TelephonyManager.NETWORK_TYPE_HSPAP: // api<13 : replace by
															// 15
					netType = 3;
					strNetworkType = "3G";
					break;
				case TelephonyManager.NETWORK_TYPE_LTE: // api<11 : replace by
														// 13
					netType = 4;
					strNetworkType = "4G";
					break;
				default:
					// 中国移动 联通 电信 三种3G制式
					if (_strSubTypeName.equalsIgnoreCase("TD-SCDMA")
							|| _strSubTypeName.equalsIgnoreCase("WCDMA")
							|| _strSubTypeName.equalsIgnoreCase("CDMA2000")) {
						netType = 3;
						strNetworkType = "3G";
					} else {
						// Only the logged label changes here; the return value stays 0.
						strNetworkType = _strSubTypeName;
					}

					break;
				}

				Log.d("yycsmj",
						"Network------getSubtype :"
								+ networkType);
			}
		}
		Log.d("yycsmj", "Network------ Type :" + strNetworkType);
		Log.d("yycsmj", "Network------ netType :" + netType);
		return netType;
	}

	/**
	 * 获得运营商
	 * 
	 * @param context
	 * @return
	 */
	public static int getTelephoneSponsor(Context context) {

		// 获取当前运营商
		TelephonyManager tel = (TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE);
		// The carrier code is chosen from the first five digits of the subscriber id: two prefixes
		// map to 1, one to 2 and one to 3. A null id or any other prefix returns 0.
		String imsi = tel.getSubscriberId();
		if (imsi != null) {
			if (imsi.startsWith("46000") || imsi.startsWith("46002")) {
				System.out.println("运营商：中国移动");
				return 1;
			} else if (imsi.startsWith("46001")) {
				System.out.println("运营商：中国联通");
				return 2;
			} else if (imsi.startsWith("46003")) {
				System.out.println("运营商：中国电信");
				return 3;
			}
		}
		return 0;
	}

	/**
	 * 此处获取手机本地电话号码
	 * 
	 * @return
	 */
	public static String doGetMyTelNo() {
		final TelephonyManager mTelephonyMgr = (TelephonyManager) AppActivity
				.getContext().getSystemService(
						Context.TELEPHONY_SERVICE);
		System.out.println("mTelephonyMgr.getLine1Number()="
				+ mTelephonyMgr.getLine1Number());
		String telNumber = "";
		// getLine1Number is queried up to four times; each call asks the telephony service again.
		if (mTelephonyMgr.getLine1Number() != null
				&& !mTelephonyMgr.getLine1Number().equals("")) {
			String value = mTelephonyMgr.getLine1Number();
			// Only values of at least 13 characters are tested. The first 3 characters are dropped
			// and the remaining text must be exactly 11 digits starting with 1 and then 3 to 8.
			// For example, "xyz13812345678" passes after the cut, while a 13-character value
			// leaves only 10 characters and fails.
			if (value != null && value.length() >= 13) {
				value = value.substring(3);
				System.out.println("doGetMyTelNo  value=" + value);
				String regExp = "^[1][3-8][0-9]{9}$";
				Pattern p = Pattern.compile(regExp);
				Matcher m = p.matcher(value);
				if (m.find()) {
					System.out.println("doGetMyTelNo---------------m.find()=true");
					// On a match the full original value, prefix included, is returned, not the
					// trimmed part.
					telNumber = mTelephonyMgr.getLine1Number();
				}
			}
		}
		return telNumber;
	}

	public static String getUniqueStr() {
		// 先检测外置SD卡是否有unique文件
		String msg = FileUtil.getInfo("unique.txt");
		if (msg == null || msg.equals("")) { // SD卡没有硬件唯一标识
			msg = androidGetHardwareNum(); // 得到硬件唯一标识
		} else { // sd卡有unique文件
			String cacheGuest = BoxUtils.getCache("guest"); // 得到App内置外的目录

			String path = cacheGuest + "/unique.txt"; // 得到unique文件的路径

			String lastModifyTime = FileUtil.getFileLastModifiedTime(path); // 得到文件最后修改的时间

			String tempString = FileUtil.getKey(); // 检测SharedPreferences是否有需要读取的数据

			// The first time the file is seen, its modified time is saved and its content
			// returned. Later, a different modified time means the file was replaced, so the
			// hardware id is used instead. A matching time keeps the file content.
			if (tempString != null) {
				// 有数据

				if (!tempString.equals(lastModifyTime)) {
					// 当前的Unique.txt文件不是最后判断为新账号的unique文件

					// 硬件唯一标识
					msg = androidGetHardwareNum();

				} else {
					// 当前的Unique.txt文件是最后判断为新账号的unique文件
				}

			} else {
				// 无数据，需要写入数据
				FileUtil.saveKey(lastModifyTime);

			}

		}
		return msg;

	}

	// Java方法---- 判断是否安装微信应用
	public static String getCheckWx() {
		// The package is looked up by name; if it is not installed, NameNotFoundException leaves
		// flag at "0", otherwise it becomes "1".
		String packageName = "com.tencent.mm";
		String flag;
		if (packageName == null || "".equals(packageName)) {
			flag = "0";
			return flag;
		}
		flag = "0";
		try {
			AppActivity.getActivity().getPackageManager()
					.getApplicationInfo(packageName,
							PackageManager.GET_UNINSTALLED_PACKAGES);
			flag = "1";
		} catch (PackageManager.NameNotFoundException e) {
		}
		return flag;
	}

	// 获取硬件唯一标识
	public static String androidGetHardwareNum() {
		// Falls back to a random id only when the computed id is empty or null, which genReqID
		// makes unlikely to repeat.
		String str = getUniqueId();
		if ("".equals(str) || str == null) {
			str = BoxUtils.genReqID();
		}
		return str;
	}

	// 获取硬件唯一标识，基于IMEI, SIM卡序列号, AndriodID和MAC地址
	public static String getUniqueId() {

		final TelephonyManager tm = (TelephonyManager) AppActivity
				.getActivity().getSystemService(Context.TELEPHONY_SERVICE);

		// 取得IMEI
		final String tmDevice = "" + tm.getDeviceId();

		// 获取取得SIM卡的SERIAL
		final String tmSerial = "" + tm.getSimSerialNumber();

		final String androidId = ""
				+ Settings.Secure.getString(AppActivity.getActivity()
						.getContentResolver(), Settings.Secure.ANDROID_ID);

		// 获取Mac地址
		final String deviceId = androidId + BoxUtils.getLocalMacAddress();

		// 将上面的ID组合起来使用的UUID
		final UUID deviceUuid = new UUID(deviceId.hashCode(),
				((long) tmDevice.hashCode() << 32) | tmSerial.hashCode());

		final String uniqueId = deviceUuid.toString();

		return uniqueId;
	}

	// 取得本地Mac地址
	public static String getLocalMacAddress() {
		WifiManager wifi = (WifiManager) AppActivity.getActivity()
				.getSystemService(Context.WIFI_SERVICE);
		// Reads the address from the current Wi-Fi connection info, so the value depends on the
		// Wi-Fi service state.
		WifiInfo info = wifi.getConnectionInfo();
		return info.getMacAddress();
	}

	public static String genReqID() {
		// Returns a random 36-character UUID in upper case, for example
		// "3F2504E0-4F89-11D3-9A0C-0305E82C3301".
		return java.util.UUID.randomUUID().toString().toUpperCase();
	}

	// Java方法, 添加webview
	static void addWeb(JSONObject data) {
		// If a key is missing, the exception stops the reads, but the map keeps the entries
		// already put and the message is still sent, so the handler must cope with absent keys.
		Map<String, String> info = new HashMap<String, String>();
		try {
			String url = data.getString("url");
			String heightRate = data.getString("heightRate");
			String isHidden = data.getString("isHidden");
			info.put("url", url);
			info.put("heightRate", heightRate);
			info.put("isHidden", isHidden);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		Message msg = Message.obtain();
		// The handler tells these requests apart by msg.what and reads the map from msg.obj; the
		// same pattern is used by the other web and back-button senders below.
		msg.what = GameHandler.HANDLER_SHOW_PARTIALTWEB;
		msg.obj = info;
		AppActivity.getGameHandler().sendMessage(msg);
	}

	// Java方法, 添加webview(竖屏)
	static void addPortraitWeb(JSONObject data) {
		Map<String, String> info = new HashMap<String, String>();
		try {
			String url = data.getString("url");
			String title = data.getString("title");
			String isShowRefreshBtn = data.getString("isShowRefreshBtn");
			info.put("url", url);
			info.put("title", title);
			info.put("isShowRefreshBtn", isShowRefreshBtn);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		Message msg = Message.obtain();
		msg.what = GameHandler.HANDLER_SHOW_PORTRAITWEB;
		msg.obj = info;
		AppActivity.getGameHandler().sendMessage(msg);
	}

	// Java方法, 添加webview（横屏）
	static void addLandScapeWeb(JSONObject data) {
		Map<String, String> info = new HashMap<String, String>();
		try {
			String url = data.getString("url");
			String title = data.getString("title");
			String isShowRefreshBtn = data.getString("isShowRefreshBtn");
			String isLandScape = data.getString("isLandScape");
			info.put("url", url);
			info.put("title", title);
			info.put("isShowRefreshBtn", isShowRefreshBtn);
			info.put("isLandScape", isLandScape);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		Message msg = Message.obtain();
		msg.what = GameHandler.HANDLER_SHOW_LANDSCAPEWEB;
		msg.obj = info;
		AppActivity.getGameHandler().sendMessage(msg);
	}

	// Java方法---添加返回按钮
	public static void safeAddActivityBackBtn() {
		Message msg = Message.obtain();
		msg.what = GameHandler.HANDLER_ADD_BACKBTN;
		AppActivity.getGameHandler().sendMessage(msg);
	}

	// Java方法---移除返回按钮
	public static void safeRemoveActivityBackBtn() {
		Message msg = Message.obtain();
		msg.what = GameHandler.HANDLER_SAFE_CLOSE_BACKBTN;
		AppActivity.getGameHandler().sendMessage(msg);
	}

	// Java方法---显示竖屏WebView
	public static void showPortraitWebViewByPost(JSONObject data) {
		// Defaults to empty strings, so a missing field reaches the handler as "" rather than as
		// an absent key.
		String title = "";
		String path = "";
		String params = "";
		try {
			title = data.getString("title");
			path = data.getString("path");
			params = data.getString("params");
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		HashMap<String, String> message = new HashMap<String, String>();
		message.put("title", title);
		message.put("path", path);
		message.put("params", params);

		Message msg = new Message();
		msg.what = GameHandler.HANDLER_SHOW_PORTRAITWEB_BY_POST;
		msg.obj = message;
		AppActivity.getGameHandler().sendMessage(msg);
	}

	// android震动
	public static void vibrateTrigger() {
		Vibrator vibrator = (Vibrator) AppActivity.getActivity()
				.getSystemService(Context.VIBRATOR_SERVICE);
		// The pattern alternates wait and vibrate times in milliseconds: 100 off, 400 on, 100 off,
		// 400 on. The -1 plays it once without repeating.
		long[] pattern = { 100, 400, 100, 400 };
		vibrator.vibrate(pattern, -1);
	}

	public static void openUppay(JSONObject data) {
		// Java方法--------拉银联支付
		String orderInfo = null;
		Map<String, String> info = new HashMap<String, String>();
		try {
			// A missing "tn" still sends the message, with an empty map and orderInfo printed as
			// null.
			orderInfo = data.getString("tn");
			info.put("tn", orderInfo);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		System.out.println("Uppay!!!!!!!!" + orderInfo);
		Message msg = Message.obtain();
		msg.what = GameHandler.HANDLER_SHOW_UPPAY;
		msg.obj = info;
		AppActivity.getGameHandler().sendMessage(msg);
	}

	// 支付宝
	public static void openAlipay(JSONObject data) {

		String sign, sign_type, partner, out_trade_no, subject, body, total_fee, service, _input_charset, payment_type, seller_id, notify_url;
		try {
			// Each value is cast to String; a non-string value throws ClassCastException, which
			// this catch does not handle.
			sign = (String) data.get("sign");
			sign_type = (String) data.get("sign_type");
			partner = (String) data.get("partner");
			out_trade_no = (String) data.get("out_trade_no");
			subject = (String) data.get("subject");
			body = (String) data.get("body");
			total_fee = (String) data.get("total_fee");
			service = (String) data.get("service");
			_input_charset = (String) data.get("_input_charset");
			payment_type = (String) data.get("payment_type");
			seller_id = (String) data.get("seller_id");
			notify_url = (String) data.get("notify_url");

			String orderInfo = BoxUtils.getNewOrderInfo(partner, out_trade_no,
					subject, body, total_fee, service, _input_charset,
					payment_type, seller_id, notify_url);
			// The signature and sign type are appended after the order fields, in the same quoted
			// key="value" form joined by &.
			orderInfo = orderInfo + "&sign=\"" + sign + "\"&"
					+ BoxUtils.getSignType(sign_type);

			System.out.println("jsOrder detail:" + orderInfo);

			System.out.println("orderinfo:" + orderInfo);

			Message msg = Message.obtain();
			msg.what = GameHandler.HANDLER_SHOW_ALIPAY;
			msg.obj = orderInfo; // 字符串
			AppActivity.getGameHandler().sendMessage(msg);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * SignType
	 */
	private static String getSignType(String SignType) {
		return "sign_type=\"" + SignType + "\"";
	}

	// 拼接支付宝订单信息
	private static String getNewOrderInfo(String partner, String out_trade_no,
			String subject, String body, String total_fee, String service,
			String _input_charset, String payment_type, String seller_id,
			String notify_url) {
		StringBuilder sb = new StringBuilder();
		// Builds partner="p"&out_trade_no="o"&... in a fixed order. Only notify_url is
		// URL-encoded; the other values are inserted as given, and a quote inside them is not
		// escaped.
		sb.append("partner=\"");
		sb.append(partner);
		sb.append("\"&out_trade_no=\"");
		sb.append(out_trade_no);
		sb.append("\"&subject=\"");
		sb.append(subject);
		sb.append("\"&body=\"");
		sb.append(body);
		sb.append("\"&total_fee=\"");
		sb.append(total_fee);
		sb.append("\"&service=\"");
		sb.append(service);
		sb.append("\"&_input_charset=\"");
		sb.append(_input_charset);
		sb.append("\"&payment_type=\"");
		sb.append(payment_type);
		sb.append("\"&seller_id=\"");
		sb.append(seller_id);
		sb.append("\"&notify_url=\"");
		try {
			// If encoding fails, the value is left out but the closing quote below is still
			// appended.
			sb.append(URLEncoder.encode(notify_url, "utf-8"));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		sb.append("\"");
		return sb.toString();
	}

	// 版本更新
	private static void versionUp(JSONObject data) {
		try {
			String urlStr = data.getString("url");
			String versionStr = data.getString("version");
			String fullUrlStr = data.getString("fullUrl");
			String webUrlStr = data.getString("webUrl");
			// The Cont fields are set before the broadcast because the receiver reads the update
			// settings from them, not from the intent.
			Cont.url = urlStr;
			Cont.version = versionStr;
			Cont.fullUrl = fullUrlStr;
			Cont.webUrl = webUrlStr;
			Cont.fullPaths = AppActivity.getFullPaths();
			System.out.println("versionUp----" + Cont.url + "   "
					+ Cont.version + "   " + Cont.fullUrl + "   "
					+ Cont.webUrl + "   " + Cont.fullPaths);
			Intent intent = new Intent("updateBroad");
			intent.putExtra("normal", false);
			intent.putExtra("type", Cont.LOAD_BEGIN);
			// Only receivers holding Cont.UPDATE_PERMISSION get the "updateBroad" intent with type
			// LOAD_BEGIN.
			AppActivity.getContext().sendBroadcast(intent, Cont.UPDATE_PERMISSION);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public static void callJS(final String funName, String funPrm) {
		// For example, callJS("f", "a\"b") evaluates f("a\"b"): JSONObject.quote makes the
		// argument a JS string literal. An empty argument gives "f()". A null argument throws on
		// length().
		String js = funName + "(";
		if (funPrm.length() > 0) {

			js += JSONObject.quote(funPrm);
		}
		js += ")";
		System.out.println("callJS: " + js);
		// The text is built on the calling thread, but the JS engine is only touched on the GL
		// thread through runOnGLThread.
		final String commond = js;
		((AppActivity) AppActivity.getActivity()).runOnGLThread(new Runnable() {

			@Override
			public void run() {
				Cocos2dxJavascriptJavaBridge.evalString(commond);
			}
		});
	}

	public static void callJsByExps(final String funName, String exps) {
		String js = funName + "(";
		if (exps.length() > 0) {
			// Unlike callJS, the text is inserted raw, so it must already be a valid JS
			// expression; for example, "{\"a\":1}" becomes f({"a":1}).
			js += exps;
		}
		js += ")";
		System.out.println("callJsByExps:" + js);
		final String commond = js;
		((AppActivity) AppActivity.getActivity()).runOnGLThread(new Runnable() {

			@Override
			public void run() {
				Cocos2dxJavascriptJavaBridge.evalString(commond);
			}
		});
	}

	public static void evalJavascriptString(final String evalString) {
		((AppActivity) AppActivity.getActivity()).runOnGLThread(new Runnable() {
			@Override
			public void run() {
				Cocos2dxJavascriptJavaBridge.evalString(evalString);
			}
		});
	}

	// 设置屏幕常亮
	public static void isGameing() {
		// The lock is swapped only when one already exists: the old lock is released first, so the
		// process never holds two, and then a screen-bright lock is acquired.
		Log.e("JniUtils", "-----isGameing-----");
		try {
			if (AppActivity.mWakeLock != null) {

				AppActivity.mWakeLock.release();
				AppActivity.mWakeLock = ((PowerManager) AppActivity
						.getActivity().getSystemService(Context.POWER_SERVICE))
						.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK,
								"XYTEST");
				AppActivity.mWakeLock.acquire();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// 取消屏幕常亮
	public static void isNotGameing() {
		Log.e("JniUtils", "-----isNotGameing-----");
		try {
			if (AppActivity.mWakeLock != null) {
				// Same swap as isGameing, but with a partial lock that keeps the CPU awake while
				// letting the screen turn off.
				AppActivity.mWakeLock.release();
				AppActivity.mWakeLock = ((PowerManager) AppActivity
						.getActivity().getSystemService(Context.POWER_SERVICE))
						.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK,
								"XYTEST");
				AppActivity.mWakeLock.acquire();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	public static void setScreenLandscape() {
		// The orientation is requested on the calling thread; the window flag changes are posted
		// to the UI thread, where window attributes must be changed.
		AppActivity.app
				.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
		AppActivity.getActivity()
				.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						full(true);
					}
				});
	}

	public static void setScreenPortrait() {
		AppActivity.app
				.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
		AppActivity.getActivity()
				.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						full(false);
					}
				});
	}

	private static void full(boolean enable) {
		if (enable) {
			System.out.println("full11");
			WindowManager.LayoutParams lp = AppActivity.app.getWindow()
					.getAttributes();
			// Attributes are copied, changed and written back so that setAttributes applies
			// FLAG_FULLSCREEN. FLAG_LAYOUT_NO_LIMITS is added separately.
			lp.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
			AppActivity.app.getWindow().setAttributes(lp);
			AppActivity.app.getWindow().addFlags(
					WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
		} else {
			System.out.println("full22");
			WindowManager.LayoutParams attr = AppActivity.app.getWindow()
					.getAttributes();
			// Clearing uses the bitwise complement, so only FLAG_FULLSCREEN is removed and the
			// other window flags are kept.
			attr.flags &= (~WindowManager.LayoutParams.FLAG_FULLSCREEN);
			AppActivity.app.getWindow().setAttributes(attr);
			AppActivity.app.getWindow().clearFlags(
					WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
		}
	}

	public static int isWxInstall() {
		int flag = 0;
		// Returns the answer of wxApi as an int, unlike getCheckWx, which returns "1" or "0" from
		// a package lookup.
		if (AppActivity.wxApi.isWXAppInstalled() == true) {
			flag = 1;
		}
		return flag;
	}

	public static void openCustomerServer(String token) {
		// The token from JS is handed straight to the service's initService, with no check here.
		RongCloudCustomerService.getInstance().initService(token);
	}

	// 设置剪切板的文字
	public static void pasteboard(final String strText) {
		final Context context = AppActivity.getActivity();
		AppActivity.getActivity()
				.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// Below API 11 only the older android.text clipboard exists; newer
						// versions set a plain-text ClipData labelled "Copied Text".
						if (Build.VERSION.SDK_INT < 11) {
							ClipboardManager clipboard = (ClipboardManager) context
									.getSystemService(Context.CLIPBOARD_SERVICE);
							clipboard.setText(strText);
						} else {
							android.content.ClipboardManager clipboard = (android.content.ClipboardManager) context
									.getSystemService(Context.CLIPBOARD_SERVICE);
							ClipData clip = ClipData
									.newPlainText("Copied Text", strText);
							clipboard.setPrimaryClip(clip);
						}

					}
				});
	}
}
