/*
 * Records mono 16-bit PCM from the microphone at 8000 Hz into a raw file and reports a loudness
 * level to JS after each read, then writes the raw bytes behind a 44-byte WAV header into a second
 * file. startRecordAndFile builds the AudioRecord when none exists, starts it, sets isRecord and
 * launches a thread that runs writeDateTOFile and then copyWaveFile. stopRecordAndFile clears
 * isRecord and releases the recorder, which ends the write loop; the writer thread calls it itself
 * when it hears no sound. One shared instance holds the paths, the buffer size and the recorder.
 */
package com.jalrerio.utils.RecordUtil;

import android.content.Context;
import android.media.AudioFormat;
import android.media.AudioRecord;

import com.jalrerio.utils.BoxUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 功能描述：简单的录音功能
 */
public class AudioRecordFunc {

	/**
	 * Single shared instance, created lazily; the synchronized getter stops two callers from each
	 * creating one.
	 */
	private static AudioRecordFunc mInstance;
	private AudioRecord audioRecord;
	/**
	 * Set by creatAudioRecord; the write loop reads, and copyWaveFile copies, in chunks of this
	 * many bytes.
	 */
	private int bufferSizeInBytes = 0;
	/**
	 * Paths of the raw PCM file and the finished WAV file, set again each time creatAudioRecord
	 * runs.
	 */
	private String AudioName = "";
	private String NewAudioName = "";
	
	public static synchronized AudioRecordFunc getInstance() {
		if (mInstance == null)
			mInstance = new AudioRecordFunc();
		return mInstance;
	}

	/**
	 * 得到录音文件的大小
	 * 
	 * @return 返回-1，文件大小
	 */
	public long getRecordFileSize() {
		// Returns -1 when the WAV file does not exist, which includes the case where no recording
		// has set the path yet.
		return RecordControl.getFileSize(NewAudioName);
	}

	class AudioRecordThread implements Runnable {
		@Override
		public void run() {
			writeDateTOFile();// 往文件中写入裸数据
			// The order matters: the WAV copy reads the raw file only after the write loop has
			// ended and closed it, so the length in the header covers the whole recording.
			copyWaveFile(AudioName, NewAudioName);//给裸数据加上头文件
		}
	}

	/**
	 * Volatile because it is changed on the caller's thread and polled by the writer thread's
	 * loop.
	 */
	private volatile boolean isRecord = false;// 设置正在录制的状态

	/**
	 * Loops while isRecord is true, appending the bytes each read returns to the raw file and
	 * reporting a level to JS after every read that returned data.
	 */
	private void writeDateTOFile() {
		byte[] audiodata = new byte[bufferSizeInBytes]; //以内部的缓存空间大小存放数据
		AudioRecord recorder = audioRecord;// 停止时字段被置空, 写线程读自己的引用
		FileOutputStream fos = null;
		try {
			File file = new File(AudioName);
			if (file.exists()) {
				System.out.println("file deleteeeeeeeeeeeeeeeeeeeeeeeee");
				if(file.delete()){
					System.out.println("AudioName delete success");
				}else{
					System.out.println("AudioName delete fail");
				}
			}
			// If the stream cannot be opened, fos stays null and the loop keeps reading but
			// neither writes nor reports.
			fos = new FileOutputStream(file);// 建立一个可存取字节的文件
		} catch (Exception e) {
			e.printStackTrace();
		}
		int nLength = 0;
		int nCount = 0; // 已处理的缓冲区次数
		double nFlags = 0; //没音标志
		double volume = 0;
	
		while (isRecord == true) {
			nLength = recorder.read(audiodata, 0, bufferSizeInBytes); // 取出裸数据
			if (nLength > 0) {
				if (null != fos) {
					try {
						fos.write(audiodata, 0, nLength); //将录音的内容放入输出流
						
						
						// The sum of squares over the bytes read, divided by their count, gives a
						// mean power, and 10·log10 turns it into decibels; four bytes of value 10
						// give v=400, a mean of 100 and a volume of 20, while an all-zero buffer
						// gives log10(0) = -Infinity.
						long v = 0;
			            // 将 buffer 内容取出，进行平方和运算
			            for (int i = 0; i < nLength; i++) {
			            	v +=audiodata[i] * audiodata[i];
			            }
			            // 平方和除以读取长度，得到音量大小。
			            double mean = v / (double)nLength;
			            volume = 10 * Math.log10(mean);
			            // nFlags keeps the last positive volume and never returns to zero, so once
			            // any sound has been heard the silence check below can no longer fire.
			            if (volume > 0) {
			            	nFlags = volume;
			            }
			            

			            JSONObject ret = new JSONObject();
			            // nCount rises by one on each reported read. If none of the first 11 reads
			            // yields a positive volume, the 12th read stops recording and reports
			            // ERROR_NOTSOUND instead of a level.
			            if(nCount > 10 && nFlags == 0){
			            	stopRecordAndFile();
							ret.put("result", "report");
							ret.put("data","ERROR_NOTSOUND");
			            }else{
			            	nCount ++;
			            	// The bands are checked in the order written: 25 gives 1, 31 gives 2,
			            	// 34 gives 1, 35.2 gives 4, 35.8 gives 3, and anything above 36.4
			            	// gives 6; a volume of -Infinity from silence falls in the first band
			            	// and gives 0.
			            	int nLevel = 0;
			            	if(volume<=13){
			            		nLevel = 0;
			            	}else if(13 < volume && volume <= 16.66){
			            		nLevel = 1;
			            	}else if(16.66 < volume && volume <= 20){
			            		nLevel = 0;
			            	}else if(20 < volume && volume <= 30){
			            		nLevel = 1;
			            		
			            	}else if(30 < volume && volume <= 33){
			            		nLevel = 2;
			            		
			            	}else if(33 < volume && volume <= 34.33){
			            		nLevel = 1;
			            		
			            	}else if(34.33 < volume && volume <= 34.66){
			            		nLevel = 2;
			            		
			            	}else if(34.66 < volume && volume <= 35){
			            		nLevel = 3;
			            		
			            	}else if(35 < volume && volume <= 35.33){
			            		nLevel = 4;
			            		
			            	}else if(35.33 < volume && volume <= 35.66){
			            		nLevel = 5;
			            		
			            	}else if(35.66 < volume && volume <= 36){
			            		nLevel = 3;
			            		
			            	}else if(36 < volume && volume <= 36.2){
			            		nLevel = 4;
			            		
			            	}else if(36.2 < volume && volume <= 36.4){
			            		nLevel = 5;
			            		
			            	}else if(36.4 < volume){
			            		nLevel = 6;
			            		
			            	}
			            	ret.put("result", "lowPass");
							ret.put("data", nLevel);
			            }
			            // Each reply, whether a level or the silence error, goes to JS through
			            // recordCallback from this writer thread.
			            BoxUtils.callJsByExps("recordCallback",ret.toString());
					} catch (IOException e) {
						e.printStackTrace();
					} catch (JSONException e1) {
						e1.printStackTrace();
					}
				}
			}
		}
		// The raw file is closed only after the loop ends, so copyWaveFile, which runs next on the
		// same thread, sees its final length.
		try {
			if (fos != null)
				fos.close();// 关闭写入流
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	private void WriteWaveFileHeader(FileOutputStream out, long totalAudioLen,
			long totalDataLen, long longSampleRate, int channels, long byteRate)
			throws IOException {
		// The header is the 44-byte little-endian RIFF layout: the RIFF size sits at byte 4, a
		// 16-byte fmt chunk follows with format, channels, sample rate, byte rate, block align and
		// bits per sample, and the data chunk size sits at byte 40.
		byte[] header = new byte[44];
		header[0] = 'R'; // RIFF
		header[1] = 'I';
		header[2] = 'F';
		header[3] = 'F';

		// Each length is split into four bytes, lowest first; 32036 (0x7D24) is written as 0x24,
		// 0x7D, 0, 0.
		header[4] = (byte) (totalDataLen & 0xff); // 数据大小
		header[5] = (byte) ((totalDataLen >> 8) & 0xff);
		header[6] = (byte) ((totalDataLen >> 16) & 0xff);
		header[7] = (byte) ((totalDataLen >> 24) & 0xff);

		header[8] = 'W'; // WAVE
		header[9] = 'A';
		header[10] = 'V';
		header[11] = 'E';
		// 'fmt ' 格式块标识
		header[12] = 'f'; // 'fmt '
		header[13] = 'm';
		header[14] = 't';
		header[15] = ' ';
		// 16 is the length of the fmt chunk, and the 1 at byte 20 marks uncompressed PCM.
		header[16] = 16;
		header[17] = 0;
		header[18] = 0;
		header[19] = 0;
		header[20] = 1;
		header[21] = 0;
		header[22] = (byte) channels;
		header[23] = 0;
		// 采样率，每个通道的播放速度
		header[24] = (byte) (longSampleRate & 0xff);
		header[25] = (byte) ((longSampleRate >> 8) & 0xff);
		header[26] = (byte) ((longSampleRate >> 16) & 0xff);
		header[27] = (byte) ((longSampleRate >> 24) & 0xff);
		// 音频数据传送速率,采样率*通道数*采样深度/8
		header[28] = (byte) (byteRate & 0xff);
		header[29] = (byte) ((byteRate >> 8) & 0xff);
		header[30] = (byte) ((byteRate >> 16) & 0xff);
		header[31] = (byte) ((byteRate >> 24) & 0xff);
		// 确定系统一次要处理多少个这样字节的数据，确定缓冲区，通道数*采样位数
		header[32] = (byte) (channels * 16 / 8);
		header[33] = 0;
		header[34] = 16; // 每个样本的数据位数
		header[35] = 0;
		// Data chunk
		header[36] = 'd'; // data
		header[37] = 'a';
		header[38] = 't';
		header[39] = 'a';
		header[40] = (byte) (totalAudioLen & 0xff);
		header[41] = (byte) ((totalAudioLen >> 8) & 0xff);
		header[42] = (byte) ((totalAudioLen >> 16) & 0xff);
		header[43] = (byte) ((totalAudioLen >> 24) & 0xff);
		out.write(header, 0, 44);
	}

	private void copyWaveFile(String inFilename, String outFilename) {
		FileInputStream in = null;
		FileOutputStream out = null;
		long totalAudioLen = 0;
		// The header is fixed at 8000 Hz, one channel and 16 bits, so byteRate is 8000 × 1 × 16 /
		// 8 = 16000 bytes per second, matching what creatAudioRecord requests; changing
		// AUDIO_SAMPLE_RATE would need these values changed as well.
		long totalDataLen = totalAudioLen + 36;
		long longSampleRate = 8000;
		int channels = 1;
		long byteRate = 8000 * channels * 16 / 8;

		try {
			File file = new File(outFilename);
			if (file.exists()) {
				System.out.println("file deleteeeeeeeeeeeeeeeeeeeeeeeee");
				if(file.delete()){
					System.out.println("outFilename delete success");
				}else{
					System.out.println("outFilename delete fail");
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		byte[] data = new byte[bufferSizeInBytes];
		try {
			in = new FileInputStream(inFilename);
			out = new FileOutputStream(outFilename);
			// The data size is the raw file's length, and the RIFF size adds the 36 remaining
			// header bytes; 32000 raw bytes (two seconds) give 32000 and 32036, for a 32044-byte
			// file.
			totalAudioLen = in.getChannel().size();
			totalDataLen = totalAudioLen + 36;
			WriteWaveFileHeader(out, totalAudioLen, totalDataLen,
					longSampleRate, channels, byteRate);
			int len;
			// The raw bytes are copied unchanged after the header, one buffer at a time, until
			// read returns -1 at end of file.
			while ((len = in.read(data)) != -1) {
				out.write(data, 0, len);
			}
			in.close();
			out.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	private void creatAudioRecord(Context context) {
		// 获取音频文件路径
		AudioName = RecordControl.getRawFilePath(context);
		NewAudioName = RecordControl.getWavFilePath(context);
		// 获得缓冲区字节大小
		bufferSizeInBytes = AudioRecord.getMinBufferSize(RecordControl.AUDIO_SAMPLE_RATE,AudioFormat.CHANNEL_IN_MONO,AudioFormat.ENCODING_PCM_16BIT);
		System.out.println("creatAudioRecord-----bufferSizeInBytes:" + bufferSizeInBytes);
		if(bufferSizeInBytes <= 0){
			bufferSizeInBytes = 768;
		}
		// The recorder is built with the same rate, mono and 16-bit settings that the WAV header
		// assumes.
		audioRecord = new AudioRecord(RecordControl.AUDIO_INPUT,RecordControl.AUDIO_SAMPLE_RATE,AudioFormat.CHANNEL_IN_MONO,AudioFormat.ENCODING_PCM_16BIT,bufferSizeInBytes);
	}

	public int startRecordAndFile(Context context) {
		// A second start while a recording is running is rejected without touching the recorder.
		if (isRecord == true) {
			return RecordControl.ERROR_RECORDING;
		} else {
			try {
				// The recorder is created lazily; because stopRecordAndFile sets it to null, every
				// start after a stop builds a new one and reads the file paths again.
				if (audioRecord == null) {
					creatAudioRecord(context);
				}
				// If creating or starting the recorder throws, isRecord stays false, no thread
				// starts, and the method returns ERROR_RECORDFAIL.
				audioRecord.startRecording();
				// isRecord must be true before the thread starts, or its loop would exit at once.
				isRecord = true;
				// 让录制状态为true
				new Thread(new AudioRecordThread()).start();
				// 开启音频文件写入线程
				return RecordControl.SUCCESS_STATE;
			} catch (Exception e) {
			}
			// 初始化录音音频失败
			return RecordControl.ERROR_RECORDFAIL;
		}
	}

	/**
	 * Also called from the writer thread on silence. Clearing isRecord first lets the writer loop
	 * exit after its current read. A second call, even from the other thread, does nothing because
	 * audioRecord is null.
	 */
	public synchronized void stopRecordAndFile() {
		if (audioRecord != null) {
			System.out.println("stopRecord");
			isRecord = false;
			audioRecord.stop();
			audioRecord.release();
			audioRecord = null;
		}
	}
}
