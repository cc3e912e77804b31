/*
 * Exercises voice recording: fucType 14 begins, 15 ends and writes a WAV into the voice cache, and
 * 105 empties the cache. Results reach the game as recordCallback scripts. The @Before hook
 * replaces the microphone with a source that yields one buffer per semaphore permit, every byte
 * equal to sample. That way each test decides how many buffers the recorder thread reads and what
 * they hold. Recording runs on its own thread, so waitFor polls while idling the main looper.
 * @After stops the recorder and removes the source.
 */
package com.jalrerio.utils;

import android.media.AudioFormat;
import android.media.AudioRecord;

import com.jalrerio.utils.RecordUtil.AudioRecordFunc;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowAudioRecord;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Job 12: voice recording (fucType 14 / 15 / 105) with the microphone fed through ShadowAudioRecord. */
public class RecordTest extends AppTestBase {
	/** One permit lets the microphone deliver one buffer of {@link #sample}. */
	private final Semaphore reads = new Semaphore(0);
	/**
	 * volatile because the recorder thread reads it inside readInByteArray while the test thread
	 * sets it.
	 */
	private volatile byte sample;

	@Before
	public void feedMicrophone() {
		ShadowAudioRecord.setSourceProvider(rec -> new ShadowAudioRecord.AudioRecordSource() {
			@Override
			public int readInByteArray(byte[] b, int off, int size, boolean blocking) {
				long end = System.currentTimeMillis() + 20000;
				try {
					// Polls in 10 ms steps instead of blocking, so a stopped recorder or the
					// 20-second limit ends the read with ERROR_INVALID_OPERATION rather than
					// hanging the recorder thread.
					while (!reads.tryAcquire(10, TimeUnit.MILLISECONDS)) {
						// A stopped recorder's read returns at once, as on a device.
						if (rec.getRecordingState() != AudioRecord.RECORDSTATE_RECORDING || System.currentTimeMillis() > end)
							return AudioRecord.ERROR_INVALID_OPERATION;
					}
				} catch (InterruptedException e) {
					return AudioRecord.ERROR_INVALID_OPERATION;
				}
				Arrays.fill(b, off, off + size, sample);
				return size;
			}
		});
		getData("{\"fucType\":151,\"data\":\"vos\"}"); // the game makes the voice cache first
	}

	@After
	public void stopMicrophone() {
		AudioRecordFunc.getInstance().stopRecordAndFile();
		ShadowAudioRecord.clearSource();
	}

	@Test
	public void recordsLevelsIntoWavAndCleansCache() throws Exception {
		sample = 40; // every byte 40: mean square 1600, 32 dB, level 2
		doJava("{\"fucType\":14}");
		// A second begin while recording is reported as ERROR_RECORDING and starts nothing new, as
		// the expected script list shows.
		doJava("{\"fucType\":14}");
		reads.release(3);
		waitFor(() -> scripts().size() >= 5);
		doJava("{\"fucType\":15}");
		File wav = new File(FileUtil.getVosCache(), "FinalAudio.wav");
		File raw = new File(FileUtil.getVosCache(), "RawAudio.raw");
		int buf = AudioRecord.getMinBufferSize(8000, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT);
		// Three permits give three buffers of the minimum size. The raw file holds 3 * buf bytes
		// and the WAV holds those plus its 44-byte header.
		waitFor(() -> raw.length() == 3 * buf && wav.length() == 44 + 3 * buf);

		String level = call("lowPass", "data", 2);
		assertEquals(Arrays.asList(call("report", "data", "SUCCESS_STATE"), call("report", "data", "ERROR_RECORDING"),
				level, level, level, call("done", "adress", wav.getPath())), scripts());

		byte[] w = Files.readAllBytes(wav.toPath());
		ByteBuffer h = ByteBuffer.wrap(w).order(ByteOrder.LITTLE_ENDIAN);
		int data = 3 * buf;
		assertEquals("RIFF", new String(w, 0, 4, "US-ASCII"));
		// The RIFF size is the data length plus the 36 header bytes that follow this field. The
		// byte rate of 16000 is 8000 samples per second times 2 bytes per 16-bit mono sample, and
		// block align is those same 2 bytes.
		assertEquals(data + 36, h.getInt(4));
		assertEquals("WAVEfmt ", new String(w, 8, 8, "US-ASCII"));
		assertEquals(16, h.getInt(16));
		assertEquals(1, h.getShort(20)); // PCM
		assertEquals(1, h.getShort(22)); // mono
		assertEquals(8000, h.getInt(24));
		assertEquals(16000, h.getInt(28));
		assertEquals(2, h.getShort(32));
		assertEquals(16, h.getShort(34));
		assertEquals("data", new String(w, 36, 4, "US-ASCII"));
		assertEquals(data, h.getInt(40));
		byte[] voice = new byte[data];
		Arrays.fill(voice, (byte) 40);
		assertArrayEquals(voice, Arrays.copyOfRange(w, 44, w.length));

		doJava("{\"fucType\":105}");
		assertEquals(0, new File(FileUtil.getVosCache()).listFiles().length);
	}

	@Test
	public void endWithoutBeginAndSilence() throws Exception {
		doJava("{\"fucType\":15}");
		assertEquals(Collections.singletonList(call("report", "data", "ERROR_UNRECORD")), scripts());

		sample = 0; // silence: the recorder stops itself after more than 10 buffers
		doJava("{\"fucType\":14}");
		// Twelve permits yield only eleven level reports. The recorder stops itself after the
		// eleventh silent buffer, reports ERROR_NOTSOUND and never uses the last permit.
		reads.release(12);
		String notSound = call("report", "data", "ERROR_NOTSOUND");
		waitFor(() -> scripts().contains(notSound));
		List<String> expected = new ArrayList<String>();
		expected.add(call("report", "data", "ERROR_UNRECORD"));
		expected.add(call("report", "data", "SUCCESS_STATE"));
		expected.addAll(Collections.nCopies(11, call("lowPass", "data", 0)));
		expected.add(notSound);
		assertEquals(expected, scripts());

		// The game's end after the silence still gets the file.
		File wav = new File(FileUtil.getVosCache(), "FinalAudio.wav");
		doJava("{\"fucType\":15}");
		assertEquals(call("done", "adress", wav.getPath()), scripts().get(expected.size()));
		// The WAV size is polled because the file may be finished after the done script has
		// already arrived.
		waitFor(() -> wav.length() == 44 + new File(FileUtil.getVosCache(), "RawAudio.raw").length());
	}

	private static String call(String result, String key, Object value) throws Exception {
		return "recordCallback(" + new JSONObject().put("result", result).put(key, value) + ")";
	}

	private static void waitFor(BooleanSupplier done) throws InterruptedException {
		// Each round fails once 20 seconds have passed, idles the main looper so posted scripts
		// reach scripts(), then sleeps 10 ms.
		for (long end = System.currentTimeMillis() + 20000; !done.getAsBoolean(); Thread.sleep(10)) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			idle();
		}
	}
}
