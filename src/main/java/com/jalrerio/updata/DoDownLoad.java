/*
 * Downloads an update APK over HTTP into a cache file and reports each step through "updateBroad"
 * broadcasts that require Cont.UPDATE_PERMISSION. The cache file name is the URL's last path
 * segment plus the version. call() first asks the server for the content length, then checks any
 * existing cache file, then registers the task in the fileDownloading table and in Cont.listUrl.
 * It then streams the rest of the file using an HTTP Range request. While it streams, a 500 ms
 * Timer saves curSize to the database and pushes progress to the broadcast and to
 * DownLoadActivity's widgets. setContext and setDataMap must be called before call(), which reads
 * the context and the "name" entry straight away.
 */
package com.jalrerio.updata;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.widget.TextView;

import com.jalrerio.sqlCtrl.DBHelper;
import com.jalrerio.utils.Cont;
import com.jalrerio.utils.FileUtil;
import com.belvira.game.texas.DownLoadActivity;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.io.RandomAccessFile;
import java.io.StringWriter;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.Callable;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

/**
 * One instance handles one URL and version; its fields carry state between call(), the timer
 * thread and the database helpers.
 */
public class DoDownLoad implements Callable<Object> {
	private Context context;
	private DBHelper dbHelper;
	public String strUrl;
	/**
	 * Must be set before call(), because call() reads its "name" entry without a null check.
	 */
	private HashMap<String, String> dataMap = null;
	/**
	 * Stops the read loop, and also tells deleteDownloading to remove the task; the finally block
	 * in call() always sets it to true.
	 */
	private boolean finished = false;// 是否下载完成
	/**
	 * Byte offset written so far, including any resumed part; the timer thread reads it every
	 * tick.
	 */
	private int curSize = 0;// 当前的进度
	/**
	 * Total size from the server; it is 0 until getContentLength returns, and call() stops early
	 * when it is 0 or less.
	 */
	private int length = 0;// 请求的url总长度
	private boolean isFirst = true;//第一次添加数据库
	private File tempFile = null;// 下载到本地文件临时的文件
	/**
	 * Guards every fileDownloading query on this instance, on top of the synchronized methods.
	 */
	ReentrantReadWriteLock lock = new ReentrantReadWriteLock();
	String name;
	String fileName;
	private String version;//版本号
	/**
	 * Set by the catch block so that the finally block reports a failure instead of checking the
	 * file.
	 */
	boolean isExcetion = false;//是否报错判断
	boolean isNoSpace = false;//内存空间不足
	boolean isIoExcetion = false;//不明原因的io异常
	Intent intent = new Intent("updateBroad");
	/**
	 * Created in timeGo and stopped only by removeTask.
	 */
	Timer time;//进度条监听更新

	public DoDownLoad(String path, String version) {
		strUrl = path;
		this.version = version;
	}

	@Override
	public Object call() throws Exception {
		System.out.println("启动下载 ");
		dbHelper = DBHelper.getInstance(getContext());// 本地数据库
		System.out.println("下载地址:" + strUrl);
		name = dataMap.get("name");
		String appid = "";
		boolean isHas = false;//是否存在下载列表中
		HttpURLConnection urlConn = null;
		InputStream inputStream = null;
		RandomAccessFile outputStream = null;
		boolean isSent = false;//结果已经广播, finally中不再处理
		// 保存update的apk的缓存文件
		int dot = strUrl.lastIndexOf(".");
		if (dot < strUrl.lastIndexOf("/")) {// 最后一段没有"."时取整段
			dot = strUrl.length();
		}
		fileName = strUrl.substring(strUrl.lastIndexOf("/")+1, dot)+"_"+version+".apk";
		intent = new Intent("updateBroad");
		intent.putExtra("normal", false);
		String str = "正在下载"+fileName+",请稍候，完成后会自动跳转到安装界面";
		intent.putExtra("title", str);
		intent.putExtra("type",Cont.LOADING_TITLE);
		getContext().sendBroadcast(intent, Cont.UPDATE_PERMISSION);
		// 创建缓存文件夹
		FileUtil.creadFyFile();
		// 根据文件保存位置创建文件
		tempFile = new File(FileUtil.getAppBagCache()+"/" + fileName);
		System.out.println("文件夹地址："+FileUtil.getAppBagCache()+"/" + fileName);
		try {
			/**
			 * 由下载地址获得网络连接的长度
			 */
			length = getContentLength(strUrl);
			if (length <= 0) {
				intent.putExtra("normal", false);
				intent.putExtra("type",
						Cont.LOADERROR_FAIL);
				getContext().sendBroadcast(intent, Cont.UPDATE_PERMISSION);
				// 下载失败后就删除该任务
				removeTask(strUrl);
				// The timer has not started yet, and isSent keeps the finally block from sending a
				// second result.
				isSent = true;
				return null;
			}
			intent.putExtra("normal", false);
			intent.putExtra("length", length);
			intent.putExtra("type",
					Cont.LOADMAX_NUM);
			getContext().sendBroadcast(intent, Cont.UPDATE_PERMISSION);
			// Offset stored by earlier runs for this URL and fileName; it is 0 when there is no
			// row or the database is busy.
			int downloadedLen = getDownloadedLength(strUrl, name);/**获得数据库已经下载的长度*/

			/**
			 * 判断文件是否存在，若不存在删除任务列表和数据库对对应的数据
			 */
			if (!tempFile.exists()) {
				System.out.println("新建文件夹");
				deleteDownloading(strUrl, name);
				downloadedLen = 0;
				tempFile.createNewFile();
			} else {// 存在则根据大小判断是直接安装、重新下载还是续传
				// A complete file that parses as an installable APK is handed over at once, and
				// nothing is downloaded.
				if (tempFile.length() == length && InstallAPKUtil.getUninatllApkInfo(context, tempFile.getAbsolutePath())) {
					System.out.println("这里检测出来的");
					intent = new Intent("updateBroad");
					intent.putExtra("normal", true);
					intent.putExtra("downFile", tempFile);
					getContext().sendBroadcast(intent, Cont.UPDATE_PERMISSION);
					isSent = true;
					return null;
				} else if(tempFile.length() == length && !InstallAPKUtil.getUninatllApkInfo(context, tempFile.getAbsolutePath())){//如果文件是bk的直接删除文件，还有数据库，让其重新下载
					System.out.println("新建文件夹111");
					tempFile.delete();
					deleteDownloading(strUrl, name);
					intent = new Intent("updateBroad");
					intent.putExtra("normal", false);
					intent.putExtra("type", Cont.LOAD_REDOWN);
					intent.putExtra("downFile", tempFile);
					getContext().sendBroadcast(intent, Cont.UPDATE_PERMISSION);
				}else if(tempFile.length() > 0 && tempFile.length() <= length && downloadedLen > 0){
					System.out.println("新建文件夹222");
					if(!Cont.listUrl.contains(strUrl)){
						Cont.listUrl.add(strUrl);
					}
				}
			}

			// 判断是否是第一次加入
			for (String url : Cont.listUrl) {
				if (strUrl.equalsIgnoreCase(url)) {
					isHas = true;
					break;
				}
			}
			// 如果请求下载列表中不存在，则加入正在下载列表
			if (!isHas) {
				// Inserts the row with status 1 and adds the URL to Cont.listUrl.
				saveDownloading(name, appid, strUrl, "", fileName,
						downloadedLen, length, 1);
			}
			// The timer starts before the connection opens, so early ticks save and broadcast the
			// resume offset.
			timeGo();
			for (int i = 0; i < Cont.listUrl.size(); i++) {
				if (strUrl.equalsIgnoreCase(Cont.listUrl.get(i))) {

				}
			}
			URL url = new URL(strUrl);
			System.out.println("最终下载地址:" + strUrl);
			urlConn = (HttpURLConnection) url.openConnection();
			urlConn.setAllowUserInteraction(true);
			// 开启读取模式
			urlConn.setRequestMethod("GET");
			urlConn.setReadTimeout(10000);
			urlConn.setRequestProperty("User-Agent", "NetFox");
			// 设置本次http请求所获取的数据的范围,从已下载的位置开始
			urlConn.setRequestProperty("Range", "bytes=" + downloadedLen + "-");
			// 获得所请求的文件的流
			inputStream = urlConn.getInputStream();
			// RandomAccessFile，该类的实例支持对随机访问文件的读取和写入。
			outputStream = new RandomAccessFile(tempFile, "rw");
			outputStream.seek(downloadedLen);// 设置从哪个位置存储
			byte[] buffer = new byte[1024 * 100];// 缓冲区的大小设为100K
			curSize = downloadedLen;// 保存当前长度以更新进度
			// Ends when curSize reaches length exactly, or when the stream reports end of data.
			while (!finished) {
				int len = inputStream.read(buffer);// 从流中读取数据,将读取到缓冲区的所有字节数量
				if (len != -1) {
					// 将缓冲区buffer中从0开始的len个byte字节写入
					outputStream.write(buffer, 0, len);
					curSize = curSize + len;
					if (curSize == length) {
						finished = true;
					}
					continue;
				}
				finished = true;
			}
		} catch (Exception e) {
			// sdcard空间不足等情况时抛异常
			e.printStackTrace();
			isExcetion = true;
			//根据异常信息判断sdcard空间是否不足
			StringWriter sw = new StringWriter();
			PrintWriter pw = new PrintWriter(sw);
			e.printStackTrace(pw);
			str = sw.toString();
			System.out.println("这里的出来的异常"+str);
			if(str.contains("No space left on device")){
				isNoSpace = true;
				// The finally block still runs after this return, and with isNoSpace set it sends
				// type 4.
				return null;
			}
			// Any trace that mentions java.io.IOException, which covers most network and file
			// errors, is reported as type 5. All other exceptions fall through to LOADERROR_FAIL.
			if(str.contains("java.io.IOException")){
				System.out.println("1111这里的出来的异常"+str);
				isIoExcetion = true;
			}
		} finally {
			// With finished true, deleteDownloading also calls removeTask, which cancels the
			// timer.
			finished = true;
			Intent intentTemp = new Intent("updateBroad");
			// On success the row is deleted and the file is checked again. If its size differs
			// from length, neither branch runs and no result is broadcast.
			if (!isExcetion && !isSent) {// 正常下载
				// 删除数据库对应的任务
				deleteDownloading(strUrl, name);
				if(strUrl!=null){
					if (tempFile.length() == length && InstallAPKUtil.getUninatllApkInfo(context, tempFile.getAbsolutePath())) {
						intentTemp.putExtra("normal", true);
						intentTemp.putExtra("downFile", tempFile);
						getContext().sendBroadcast(intentTemp, Cont.UPDATE_PERMISSION);
					} else if(tempFile.length() == length && !InstallAPKUtil.getUninatllApkInfo(context, tempFile.getAbsolutePath())){
						intentTemp.putExtra("normal", false);
						intentTemp.putExtra("downFile", tempFile);
						intentTemp.putExtra("type", Cont.LOAD_REDOWN);
						getContext().sendBroadcast(intentTemp, Cont.UPDATE_PERMISSION);
					}
				}
			} else if (isExcetion) {//意外下载失败
				if(isNoSpace){
					intentTemp.putExtra("normal", false);
					intentTemp.putExtra("type", 4);
					getContext().sendBroadcast(intentTemp, Cont.UPDATE_PERMISSION);
					// 下载失败后就删除该任务
					removeTask(strUrl);
					isNoSpace = false;
				}else if(isIoExcetion){
					intentTemp.putExtra("normal", false);
					intentTemp.putExtra("type", 5);
					getContext().sendBroadcast(intentTemp, Cont.UPDATE_PERMISSION);
					// 下载失败后就删除该任务
					removeTask(strUrl);
					isIoExcetion = false;
				}else{
					intentTemp.putExtra("normal", false);
					intentTemp.putExtra("type", Cont.LOADERROR_FAIL);
					getContext().sendBroadcast(intentTemp, Cont.UPDATE_PERMISSION);
					// 下载失败后就删除该任务
					removeTask(strUrl);
				}

			}
			// These closes can throw from inside the finally block, and that exception would
			// replace any normal return.
			if (inputStream != null) {
				inputStream.close();
			}
			if (outputStream != null) {
				outputStream.close();
			}
			if (urlConn != null) {
				urlConn.disconnect();
			}
			// Reset so that a later call() on the same instance starts without a stale failure
			// flag.
			isExcetion = false;
		}
		return null;
	}

	/**
	 * 获得网络连接的长度
	 */
	private int getContentLength(String downloadUrl) {
		HttpURLConnection con;
		int len = 0;
		try {
			URL url = new URL(downloadUrl);
			con = (HttpURLConnection) url.openConnection();
			len = con.getContentLength();
			con.disconnect();
		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return len;
	}

	/**
	 * 获取下载表中的逸已下载的长度
	 */
	private synchronized int getDownloadedLength(String downloadUrl, String name) {
		int len = 0;
		// 独占写锁
		Lock writeLock = lock.writeLock();
		SQLiteDatabase db = null;
		Cursor cursor = null;
		try {
			try {
				writeLock.lockInterruptibly();
			} catch (Exception e) {
				return len;
			}
			// 根据url 与 fileName 唯一确定一条数据库记录.
			db = dbHelper.getReadableDatabase();
			// If any thread holds the database lock, the query is skipped and 0 is returned, which
			// makes the download restart from the beginning.
			if (db.isOpen() && !db.isDbLockedByCurrentThread()
					&& !db.isDbLockedByOtherThreads()) {
				String sql = "SELECT downloadBytes FROM fileDownloading WHERE downloadUrl=? AND fileName=?";
				cursor = db.rawQuery(sql, new String[] { downloadUrl, fileName });
				while (cursor.moveToNext()) {
					len = cursor.getInt(0);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (null != cursor && !cursor.isClosed()) {
				cursor.close();
			}

			if (db != null && db.isOpen() && !db.isDbLockedByCurrentThread()
					&& !db.isDbLockedByOtherThreads()) {
				db.close();
			}
			// The lock is released only when this thread actually acquired it; an interrupted
			// lockInterruptibly leaves it unheld.
			if (lock.isWriteLockedByCurrentThread()) {// 被中断时没有拿到锁
				writeLock.unlock();
			}
		}

		return len;
	}

	/**
	 * 删除正在下载任务表中的数据
	 */
	private synchronized void deleteDownloading(String downloadUrl, String name)
			throws InterruptedException {
		// 把去掉线程池中的集合
		if (true == finished) {
			// Only after the download ends (finished) does this also clear the shared task state
			// and stop the timer.
			removeTask(downloadUrl);
		}
		// 以下为删除数据库数据操作
		// 独占写锁
		Lock writeLock = lock.writeLock();
		SQLiteDatabase db = null;
		try {
			// If interrupted, it returns before the delete and leaves the row in place.
			writeLock.lockInterruptibly();
		} catch (Exception e) {
			return;
		}
		try {
			String sql = "DELETE FROM fileDownloading WHERE downloadUrl=? AND fileName=?";
			db = dbHelper.getWritableDatabase();
			db.execSQL(sql, new Object[] { downloadUrl, fileName });
		} catch (SQLException e) {
			e.printStackTrace();
		} finally {
			if (db != null && db.isOpen() && !db.isDbLockedByCurrentThread()
					&& !db.isDbLockedByOtherThreads()) {
				db.close();
			}
			// Reached only after a successful lockInterruptibly, so this unlock always has a lock
			// to release.
			writeLock.unlock();
		}
	}

	/**
	 * 添加下载任务表中的数据
	 */
	private synchronized void saveDownloading(String name, String appid, String downloadUrl,
			String savePath, String fileName, int downloadBytes,
			int totalBytes, int downloadStatus) {

		// 独占写锁
		Lock writeLock = lock.writeLock();
		SQLiteDatabase db = null;
		try {
			try {
				writeLock.lockInterruptibly();
			} catch (InterruptedException e) {
				e.printStackTrace();
				return;
			}

			db = dbHelper.getWritableDatabase();
			// If the insert throws, endTransaction in the finally block rolls it back. The
			// exception then reaches call()'s catch, and listUrl is left unchanged.
			db.beginTransaction();
			String sql = "INSERT INTO fileDownloading(name, appid, downloadUrl, savePath, fileName, downloadBytes, totalBytes, downloadStatus) values(?,?,?,?,?,?,?,?)";
			db.execSQL(
					sql,
					new Object[] { name, appid, downloadUrl, savePath,
							fileName, downloadBytes, totalBytes, downloadStatus });
			db.setTransactionSuccessful();

			boolean isHas = false;
			// Adds the URL to the shared list at most once, comparing without regard to case.
			for(String str : Cont.listUrl){
				if(downloadUrl.equalsIgnoreCase(str)){
					isHas = true;
				}
			}
			if(!isHas){
				Cont.listUrl.add(downloadUrl);
			}
		} finally {
			if (db != null) {
				db.endTransaction();
				if (db.isOpen() && !db.isDbLockedByCurrentThread()
						&& !db.isDbLockedByOtherThreads()) {
					db.close();
				}
			}

			if (lock.isWriteLockedByCurrentThread()) {// 被中断时没有拿到锁
				writeLock.unlock();
			}
		}
	}

	/**
	 * 更新正在下载任务表中的数据
	 */
	private synchronized void updateDownloading(final int downloadBytes, String name,String strUrl) {
		// 独占写锁
		Lock writeLock = lock.writeLock();
		SQLiteDatabase db = null;

		try {
			try {
				writeLock.lockInterruptibly();
			} catch (Exception e) {
				return;
			}

			db = dbHelper.getWritableDatabase();
			// 根据url 与 fileName 唯一确定一条数据库记录.
			if (db.isOpen()) {
				db.beginTransaction();
				String sql = "UPDATE fileDownloading SET downloadBytes=? WHERE fileName=? AND downloadUrl=?";
				// All bind values are passed as strings, so downloadBytes becomes its decimal
				// text.
				Object obj[] = new String[] { downloadBytes + "", fileName, strUrl };
				db.execSQL(sql,obj);
				db.setTransactionSuccessful();
			}
		} catch (Exception e) {
			// 更新失败时忽略，下次定时任务会再次更新
		} finally {
			try {
				if (db != null && db.isOpen()) {
					db.endTransaction();
					if (db.isOpen() && !db.isDbLockedByCurrentThread()
							&& !db.isDbLockedByOtherThreads()) {
						db.close();
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

			if (lock.isWriteLockedByCurrentThread()) {// 被中断时没有拿到锁
				writeLock.unlock();
			}
		}
	}

	/**
	 * 更新进度条 根据集合获取当前进度
	 */
	public void updatePro(int curSize) {
		// Example: curSize 512000 and length 1024000 give index (512000 / 1024000) * 100 = 50.
		String curBytes = curSize + "";
		String allBytes = length + "";
		System.out.println("这里是进度条:" + curBytes + "    "+length);
		int index = (int) ((Double.parseDouble(curBytes) / Double
				.parseDouble(allBytes)) * 100);
		// Below the total, LOADING_RATE carries downloadBytes as an int. At or above it,
		// LOADED_DONE carries it as a String, so receivers must read the two extras differently.
		if (Long.valueOf(curBytes) < Long.valueOf(allBytes)) {
			System.out.println("这里获取到的进度:" + index);
			Intent intent = new Intent("updateBroad");
			intent.putExtra("normal", false);
			intent.putExtra("type", Cont.LOADING_RATE);
			intent.putExtra("downloadBytes", Integer.valueOf(curBytes));
			intent.putExtra("progress", index);
			getContext().sendBroadcast(intent, Cont.UPDATE_PERMISSION);
			// Runs on the Timer thread and sets the bar directly; the text is posted to the view's
			// own thread through setProText.
			if(DownLoadActivity.pbDownload != null){
				DownLoadActivity.pbDownload.setProgress(index);
			}
			if(DownLoadActivity.pro != null){
				setProText(index);
			}
		} else if (Long.valueOf(curBytes) >= Long.valueOf(allBytes)) {
			if(DownLoadActivity.pbDownload != null){
				DownLoadActivity.pbDownload.setProgress(100);
			}
			if(DownLoadActivity.pro != null){
				setProText(100);
			}
			Intent intent = new Intent("updateBroad");
			intent.putExtra("normal", false);
			intent.putExtra("type", Cont.LOADED_DONE);
			intent.putExtra("downloadBytes", curBytes);
			intent.putExtra("progress", index);
			getContext().sendBroadcast(intent, Cont.UPDATE_PERMISSION);
		}
	}

	// 计时线程上更新, 文字交给界面线程设置
	private void setProText(final int percent) {
		final TextView pro = DownLoadActivity.pro;
		// View.post queues the Runnable on the UI thread, so setText does not run on the timer
		// thread.
		pro.post(new Runnable() {
			@Override
			public void run() {
				pro.setText("已下载" + percent + "%");
			}
		});
	}

	public void timeGo(){
		
		time = new Timer();
		// Delay 0 and period 500 ms: every tick saves curSize and then broadcasts progress, until
		// removeTask cancels the timer.
		time.schedule(new TimerTask() {
			
			@Override
			public void run() {
				System.out.println("保存数据库"+curSize+"  "+name+"   "+strUrl);
				updateDownloading(curSize, name, strUrl);
				updatePro(curSize);
			}
		}, 0, 500);
	}

	/**
	 * 删除进度map中对应下载地址的数据
	 */
	public void removeTask(String sUrl) {
		// Clears every shared record of this URL. listUrl.contains matches exact case, unlike the
		// case-insensitive checks in call().
		if (Cont.mapTask.containsKey(sUrl)) {
			Cont.mapTask.remove(sUrl);
		}
		if (Cont.mapPbPercent.containsKey(sUrl)) {
			Cont.mapPbPercent.remove(sUrl);
		}
		if (Cont.mapTask.containsKey(sUrl)) {
			Cont.mapTask.remove(sUrl);
		}
		if(Cont.listUrl.contains(sUrl)){
			Cont.listUrl.remove(sUrl);
		}
		// Cancelling here stops the periodic save and progress updates, so every path that ends a
		// task stops the timer through this method.
		if(time != null){
			time.cancel();
			time.purge();
		}
	}

	public void setDataMap(HashMap<String, String> dataMap) {
		this.dataMap = dataMap;
	}

	public HashMap<String, String> getDataMap() {
		return dataMap;
	}

	public int getCurSize() {
		return curSize;
	}

	public int getLength() {
		return length;
	}

	public void setContext(Context context) {
		this.context = context;
	}

	public Context getContext() {
		return context;
	}

	/**
	 * 关闭数据库
	 */
	public void CloseDb() {
		if (null != dbHelper) {
			dbHelper.close();
		}
	}
}
