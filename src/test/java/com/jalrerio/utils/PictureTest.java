/*
 * Drives picture taking from end to end. The game's JSON call opens the camera or the picker, and
 * the test feeds back a result. It then advances the main looper's clock to release the delayed
 * crop request and checks the scripts sent for the crop's outcome. MediaStoreScan answers the scan
 * request that the camera path makes before capturing.
 */
package com.jalrerio.utils;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowBitmapFactory;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Job 13: camera (18) / photo (19), the crop of the result and the answers to the game. */
public class PictureTest extends AppTestBase {

	/**
	 * The device's media store: Android (apps targeting below 30) has it scan a file:// capture
	 * output and hands the camera the content uri it answers. Robolectric has none.
	 */
	public static class MediaStoreScan extends ContentProvider {
		/**
		 * The content uri the provider hands back; the capture intent must carry exactly this uri
		 * as its output.
		 */
		static final Uri SCANNED = Uri.parse("content://media/external/images/media/1");
		/**
		 * Static so the test can read it after Robolectric creates the provider; it holds the last
		 * arg given to call.
		 */
		static String path;

		@Override
		public Bundle call(String method, String arg, Bundle extras) {
			path = arg;
			Bundle out = new Bundle();
			out.putParcelable(Intent.EXTRA_STREAM, SCANNED);
			return out;
		}

		/**
		 * Only call is used; the other provider methods answer nothing.
		 */
		@Override public boolean onCreate() { return true; }
		@Override public Cursor query(Uri u, String[] p, String s, String[] a, String o) { return null; }
		@Override public String getType(Uri u) { return null; }
		@Override public Uri insert(Uri u, ContentValues v) { return null; }
		@Override public int delete(Uri u, String s, String[] a) { return 0; }
		@Override public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
	}

	/**
	 * The file the crop must write to; cropResultsAndCancel writes a real image there so that
	 * decoding succeeds.
	 */
	private final File croppic = new File(FileUtil.getPropPicCache(), "croppic.png");

	/** The crop request that follows a picture, one second after the result came back. */
	private ShadowActivity.IntentForResult cropAfter(Intent request, Intent result) {
		// receiveResult delivers the result to onActivityResult under the request's own code.
		shadowOf(activity).receiveResult(request, Activity.RESULT_OK, result);
		// 999 ms of looper time must not release the crop and 1 more ms must, which pins the delay
		// at exactly 1000 ms.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(999));
		assertNull(shadowOf(activity).getNextStartedActivityForResult());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1));
		ShadowActivity.IntentForResult crop = shadowOf(activity).getNextStartedActivityForResult();
		// The crop request uses code 19, writes to croppic.png and asks for an output 500 px wide.
		assertEquals("com.android.camera.action.CROP", crop.intent.getAction());
		assertEquals(19, crop.requestCode);
		assertEquals(Uri.fromFile(croppic), crop.intent.getParcelableExtra("output"));
		assertEquals(500, crop.intent.getIntExtra("outputX", 0));
		return crop;
	}

	@Test
	public void cameraThenCrop() {
		// Without the camera feature, fucType 18 starts nothing.
		shadowOf(activity.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, false);
		doJava("{\"fucType\":18}");
		idle();
		assertNull(shadowOf(activity).getNextStartedActivityForResult()); // no camera, nothing opens

		// Registered under the media store authority before the camera call, which asks it to scan
		// the output file.
		Robolectric.setupContentProvider(MediaStoreScan.class, MediaStore.AUTHORITY);
		shadowOf(activity.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
		doJava("{\"fucType\":18}");
		idle();
		ShadowActivity.IntentForResult capture = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.intent.getAction());
		assertEquals(18, capture.requestCode);
		File photo = new File(FileUtil.getPropPicCache(), "pic.jpg");
		// The provider saw the path of propPic/pic.jpg, and the capture intent got back the uri
		// that the provider answered.
		assertEquals(photo.getAbsolutePath(), MediaStoreScan.path); // the output asked for
		assertEquals(MediaStoreScan.SCANNED, capture.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT));

		// The camera result carries no data, so the crop reads the photo file itself through a
		// file uri.
		assertEquals(Uri.fromFile(photo), cropAfter(capture.intent, null).intent.getData());
	}

	@Test
	public void photoThenCrop() {
		// fucType 19 opens a picker for any image under request code 17.
		doJava("{\"fucType\":19}");
		idle();
		ShadowActivity.IntentForResult pick = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.getAction());
		assertEquals("image/*", pick.intent.getType());
		assertEquals(17, pick.requestCode);

		// a documents-provider uri ("image%3A42") is cropped as the media store's image 42
		Intent picked = new Intent().setData(
				Uri.parse("content://com.android.providers.media.documents/document/image%3A42"));
		ShadowActivity.IntentForResult crop = cropAfter(pick.intent, picked);
		assertEquals(Uri.parse("content://media/external/images/media/42"), crop.intent.getData());
		assertEquals("image/*", crop.intent.getType());
	}

	@Test
	public void cropResultsAndCancel() throws Exception {
		ShadowBitmapFactory.setAllowInvalidImageData(false); // a missing file decodes to null
		// croppic.png doesn't exist yet, so the decode yields null and the game is told
		// TakeImgFail.
		shadowOf(activity).callOnActivityResult(19, Activity.RESULT_OK, new Intent());
		assertTrue(scripts().contains("callBack(\"TakeImgFail\")"));

		// The parent folder may be missing on a fresh storage, so it is made first.
		croppic.getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(croppic);
		// A real 8 by 8 PNG decodes, so this time the game is told upPropPic.
		Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		shadowOf(activity).callOnActivityResult(19, Activity.RESULT_OK, new Intent());
		assertTrue(scripts().contains("callBack(\"upPropPic\")"));

		for (int request : new int[] { 17, 18, 19 }) {
			// before is the number of scripts so far, so the script at that index is the first one
			// the cancel sent.
			int before = scripts().size();
			// A cancel on any of the three requests (17 pick, 18 camera, 19 crop) sends
			// TakeImgWaiting, even with null data.
			shadowOf(activity).callOnActivityResult(request, Activity.RESULT_CANCELED, null);
			assertEquals("callBack(\"TakeImgWaiting\")", scripts().get(before));
		}
	}
}
