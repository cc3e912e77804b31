/*
 * Connects JS recording requests to the shared AudioRecordFunc and answers each one through the
 * recordCallback JS function with a JSON object. recordBegin and recordEnd use mState to pair a
 * start with a stop: recordBegin sets it only when recording really starts, and recordEnd clears
 * it and replies with the WAV path. The path helpers put both files in the directory that
 * FileUtil.getVosCache returns.
 */
package com.jalrerio.utils.RecordUtil;

import android.content.Context;
import android.media.MediaRecorder;

import com.jalrerio.utils.BoxUtils;
import com.jalrerio.utils.FileUtil;

import java.io.File;

import org.cocos2dx.javascript.AppActivity;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 说明：录音控制模组
 */
public class RecordControl {
	/**
	 * Status codes; recordBegin sends the start codes to JS by name as the data field.
	 */
	public static final int SUCCESS_STATE = 1000;
	public static final int SUCCESS_STOP = 1001;
	public static final int ERROR_RECORDING = 1002;
	public static final int ERROR_RECORDFAIL = 1003;
	public static final int ERROR_UNRECORD = 1004;

	public static final String record = "FinalAudio.amr";
	public static final int AUDIO_INPUT = MediaRecorder.AudioSource.MIC;
	public static final int AUDIO_SAMPLE_RATE = 8000;

	/**
	 * True between a successful recordBegin and the next recordEnd. It is separate from
	 * AudioRecordFunc's own flag, so a stop the writer thread makes on silence leaves it set until
	 * recordEnd runs.
	 */
	private static boolean mState = false;

	private static final String AUDIO_RAW_FILENAME = "RawAudio.raw";
	private static final String AUDIO_WAV_FILENAME = "FinalAudio.wav";

	/**
	 * Returns the full path of the raw file in the voice cache.
	 */
	public static String getRawFilePath(Context context) {
		return new File(FileUtil.getVosCache(), AUDIO_RAW_FILENAME).getAbsolutePath();
	}

	public static String getWavFilePath(Context context) {
		return new File(FileUtil.getVosCache(), AUDIO_WAV_FILENAME).getAbsolutePath();
	}

	/**
	 * -1 tells a missing file apart from an existing empty one, which returns 0.
	 */
	public static long getFileSize(String path) {
		File mFile = new File(path);
		if (!mFile.exists()) {
			return -1;
		}
		return mFile.length();
	}

	/**
	 * 开始录音
	 */
	public static void recordBegin() {
		
		
		System.out.println("recordBegin!!!!!!!!!!!");
		try {
			JSONObject ret = new JSONObject();
			ret.put("result", "report");
			// A begin while mState is set answers ERROR_RECORDING without calling AudioRecordFunc.
			if (mState) {
				ret.put("data","ERROR_RECORDING");
			} else {
				AudioRecordFunc mRecord = AudioRecordFunc.getInstance();
				switch (mRecord.startRecordAndFile(AppActivity.getContext())){
				case SUCCESS_STATE:
					ret.put("data","SUCCESS_STATE");
					mState = true;
					break;
				case ERROR_RECORDING:
					ret.put("data","ERROR_RECORDING");
					break;
				case ERROR_RECORDFAIL:
					ret.put("data","ERROR_RECORDFAIL");
					break;
				// Any other code adds no data field, so the reply carries only result.
				default:
					break;
				}
			}
			BoxUtils.callJsByExps("recordCallback",ret.toString());
		} catch (JSONException e1) {
			e1.printStackTrace();
			// If building the first reply fails, a second reply reports ERROR_RECORDFAIL.
			try {
				JSONObject ret = new JSONObject();
				ret.put("result", "report");
				ret.put("data","ERROR_RECORDFAIL");
				BoxUtils.callJsByExps("recordCallback",ret.toString());
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 结束录音
	 */
	public static void recordEnd() {
		System.out.println("recordEnd!!!!!!!!!!!");
		try {
			JSONObject ret = new JSONObject();
			
			// If the writer thread has already stopped on silence, stopRecordAndFile finds no
			// recorder and does nothing, yet the reply is still done with the WAV path under the
			// key adress.
			if ((true == mState)) {
				AudioRecordFunc mRecord = AudioRecordFunc.getInstance();
				mRecord.stopRecordAndFile();
				ret.put("result", "done");
				ret.put("adress", getWavFilePath(AppActivity.getContext()));
				mState = false;
			}else{
				// recordEnd without a matching begin reports ERROR_UNRECORD.
				ret.put("result", "report");
				ret.put("data","ERROR_UNRECORD");
			}
			BoxUtils.callJsByExps("recordCallback",ret.toString());
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
	}
}
