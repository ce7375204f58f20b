/*
 * Runs one gallery-pick or camera request at a time for the game and writes the result as a scaled
 * image file. takePhoto or pickPhotoFromGallery takes a static lock, refreshes the one shared
 * instance with the output path and size, and starts the camera or gallery through the context
 * given to setContext, which is cast to Activity. The host forwards onActivityResult, which
 * dispatches by request code, may launch a crop activity, then saves a bitmap scaled to the
 * requested size and reports its path through Cocos2dxHelper.onSetCameraResult. Failures report an
 * empty path and release the lock.
 */
package com.netease.xyq;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.util.Log;

import androidx.core.content.FileProvider;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Method;
import java.util.Locale;

import org.cocos2dx.lib.Cocos2dxHelper;

public class ImagePickerActivity {
	private static ImagePickerActivity inst = null;
	/**
	 * The three request codes are passed to startActivityForResult and matched again in
	 * onActivityResult to route each result.
	 */
	public static final int REASON_PICK_PHOTO = 3021; // 3021 for Pick photo
	public static final int REASON_CROP_PHOTO = 3022;
	public static final int REASON_TAKE_PHOTO = 3023; // 3023 for
														// TAKE_PICTURE

	private static final int VERSION_CODES_KITKAT = 19;

	// following vars for camera
	private static Context sContext = null;
	/**
	 * Requested pixel size of the saved image, also sent to crop activities as aspect and output
	 * extras.
	 */
	private int outWidth;
	private int outHeight;
	/**
	 * Holds the caller's path unchanged; the final image is written there.
	 */
	private String outputAbsolutePath;
	/**
	 * Public Pictures directory plus the last segment of the output path; the camera writes the
	 * full photo here.
	 */
	private String cameraTempPhotoPath;
	private long createTime;
	private long modifyTime;
	/**
	 * 1 for gallery, 2 for camera; passed to the game along with the result path.
	 */
	private int imageSource = 0;
	private String outputRelativePath;
	private boolean needEditing;

	public static void setContext(Context context) {
		sContext = context;
	}

	private void init(String rePath, int width, int height, boolean shouldEdit) {
		// Reset
		createTime = 0;
		modifyTime = 0;

		// init runs for each new request, so the single instance holds only the latest request's
		// settings.
		outWidth = width;
		outHeight = height;
		initFile(rePath);
		needEditing = shouldEdit;
	}

	private ImagePickerActivity(String rePath, int width, int height,
			boolean shouldEdit) {
		init(rePath, width, height, shouldEdit);
	}

	public static ImagePickerActivity getInstance() {
		return inst;
	}

	public static ImagePickerActivity CreateOrRefreshInst(String rePath, int width, int height,
			boolean shouldEdit) {
		if (inst == null) {
			inst = new ImagePickerActivity(rePath, width, height, shouldEdit);
		} else {
			inst.init(rePath, width, height, shouldEdit);
		}
		return inst;
	}

	private void initFile(String rePath) {
		outputRelativePath = rePath;
		String absSdcartPath = Environment.getExternalStoragePublicDirectory(
				Environment.DIRECTORY_PICTURES)
				.getAbsolutePath();
		// substring keeps the leading slash: rePath "shots/a.png" gives the Pictures path plus
		// "/a.png". A path without '/' makes substring(-1) throw, which the entry points catch
		// before unlocking.
		cameraTempPhotoPath = absSdcartPath
				+ rePath.substring(rePath.lastIndexOf('/'));
		outputAbsolutePath = rePath;
		Log.d("ImagePicker", "dbg:initFile======" + outputAbsolutePath);
	}

	private void doTakePhoto() throws IOException {
		createTime = 0;
		modifyTime = 0;

		imageSource = 2;
		String tempDir = cameraTempPhotoPath.substring(0,
				cameraTempPhotoPath.lastIndexOf('/'));
		// make sure folder created
		File dir = new File(tempDir);
		// The directory and an empty file are created so the camera app has an existing target to
		// write into.
		dir.mkdirs();

		// create the settin photo file
		File tempPhoto = new File(cameraTempPhotoPath);
		tempPhoto.createNewFile();
		Uri diskOutputUri = Uri.fromFile(tempPhoto);
		Intent intent = getTakePickIntent(tempPhoto);
		Log.d("ImagePicker", "dbg:doTakePhoto======" + diskOutputUri);
		Activity activity = (Activity) sContext;
		if (null == activity) {
			Log.e("ImagePicker", "doTakePhoto terminated cuz context is null");
			return;
		}
		// The result comes back through onActivityResult with REASON_TAKE_PHOTO.
		activity.startActivityForResult(intent, REASON_TAKE_PHOTO);
	}

	private void outputPhotoFile(java.io.File outputFile, Bitmap btmp)
			throws Throwable {
		boolean bRet = false;
		FileOutputStream fout = new FileOutputStream(outputFile);
		try {
			// The format follows the output path's extension, case-insensitively: ".JPG" gives
			// JPEG, ".png" gives PNG, and anything else such as ".jpeg" throws.
			String ext = outputRelativePath.substring(outputRelativePath
					.lastIndexOf('.'));

			Bitmap.CompressFormat format;
			ext = ext.toLowerCase(Locale.ENGLISH);
			if (ext.equals(".png")) {
				format = Bitmap.CompressFormat.PNG;
			} else if (ext.equals(".jpg")) {
				format = Bitmap.CompressFormat.JPEG;
			} else {
				throw new Exception("output file's format is wrong!" + ext + ","
						+ outputRelativePath);
			}
			// Quality 90 applies to JPEG; PNG is lossless and ignores it.
			bRet = btmp.compress(format, 90, fout);
			fout.flush();
		} finally {
			// The stream is closed even when the format check throws.
			fout.close();
		}

		if (!bRet) {
			// A failed compress leaves a partial file, so it is removed before the error is
			// raised.
			outputFile.delete();
			throw new Exception("compress image failed");
		}
	}

	private Bitmap getBitmapFromUri(Uri imageUri)
			throws FileNotFoundException, IOException {
		Bitmap bitmap = MediaStore.Images.Media
				.getBitmap(((Activity) sContext).getContentResolver(),
						imageUri);
		return bitmap;
	}

	private void savePhotoFile(String dstFileName, Intent pickRet)
			throws Throwable {
		String tempDir = dstFileName.substring(0,
				dstFileName.lastIndexOf('/'));
		// make sure folder created
		File dir = new File(tempDir);
		dir.mkdirs();

		// create the settin photo file
		File tempPhoto = new File(dstFileName);
		// Any earlier output is removed first so an old image at this path is not kept.
		if (tempPhoto.exists())
			tempPhoto.delete();

		Bitmap bitmap = null;
		// Bitmap sources are tried in order: the image decoded from the intent's data URI, the
		// intent's "data" extra bitmap, then the temp crop file, then the temp pick file.
		if (null != pickRet) {
			Uri uri = pickRet.getData();
			if (null != uri) {
				try {
					bitmap = getBitmapFromUri(uri);
				} catch (Throwable e) {
					e.printStackTrace();
					// If the URI cannot be decoded the inline bitmap is used instead; a missing
					// extras bundle makes this line throw out of the method.
					bitmap = (Bitmap) pickRet.getExtras().get("data");
				}
			} else {
				try {
					bitmap = (Bitmap) pickRet.getExtras().get("data");
				} catch (Throwable e) {
					e.printStackTrace();
					bitmap = null;
				}
			}
		}

		if (null == bitmap) // if picRet not have value, read temp cut file
		{
			bitmap = getBitmapFromUri(getTempCropedUri()); // now use this
			if (null == bitmap) // if picRet not have value, use original file
				bitmap = getBitmapFromUri(getTempPickImageUri());
		}
		// The image is stretched to exactly outWidth by outHeight without filtering, so a 400x300
		// source saved at 100x100 loses its aspect ratio.
		Bitmap newbitmap = Bitmap.createScaledBitmap(bitmap, outWidth,
				outHeight, false);
		outputPhotoFile(tempPhoto, newbitmap);
	}

	private static void invokeUIInterfaceWithDelaySafely(Runnable r) {
		Activity currentActivity = (Activity) sContext;
		if (null == currentActivity) {
			Log.e("ImagePicker",
					"invokeUIInterfaceWithDelaySafely terminated cuz context is null");
			return;
		}
		currentActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Handler handle = new Handler();
				handle.postDelayed(new Runnable() {
					@Override
					public void run() {
					}
				}, 100);
			}
		});
	}

	private void onTakePhotoActivityResult(int requestCode, int resultCode,
			Intent PicRet) throws Throwable {
		if (!commonOnActivityResultProc(requestCode, resultCode, PicRet)) {
			return;
		}
		Log.d("ImagePicker", "dbg:onTakePhotoActivityResult:" + requestCode
				+ "," + resultCode);
		// The camera has written the full photo into cameraTempPhotoPath, the file named in the
		// capture intent.
		Uri diskOutputUri = getFileUri(sContext, new File(cameraTempPhotoPath));

		if (needEditing) {
			doCropPhoto(diskOutputUri);
		} else {
			// The crop intent is built but never launched; it only carries the photo URI as its
			// data, which savePhotoFile decodes.
			Intent cropIntent = getCropImageIntent(diskOutputUri);
			sendPhotoToLua(cropIntent);
		}
	}

	private void onPickPhotoActivityResult(int requestCode, int resultCode,
			Intent PicRet) throws Throwable {
		Log.d("ImagePicker", "onPickPhotoActivityResult:" + requestCode + ","
				+ resultCode);
		if (!commonOnActivityResultProc(requestCode, resultCode, PicRet)) {
			return;
		}
		Context context = sContext;
		if (null == context) {
			Log.e("ImagePicker",
					"onPickPhotoActivityResult terminated cuz context is null");
			return;
		}

		// The returned URI is resolved to a file path; if that yields null, new File throws and
		// onActivityResult reports an empty result and unlocks.
		File srFile = new File(
				getImageAbsolutePath((Activity) context, PicRet.getData()));
		Uri diskOutputUri = getFileUri(context, srFile);
		if (needEditing) {
			doCropPhoto(diskOutputUri);
		} else {
			Intent cropIntent = getCropImageIntent(diskOutputUri);
			sendPhotoToLua(cropIntent);
		}
		// This runs after the crop is merely scheduled, so modifyTime is set before any crop
		// result arrives; lastModified gives 0 for a missing file.
		try {
			// fetch attribs
			modifyTime = srFile.lastModified();

			Log.d("ImagePicker ",
					Long.toString(createTime) + "," + Long.toString(modifyTime));
		} catch (Throwable e) {
			Log.d("ImagePicker", "readAttributes error!");
			e.printStackTrace();
			createTime = 0;
			modifyTime = 0;
		}
	}

	private void onCropPhotoActivityResult(int requestCode, int resultCode,
			Intent PicRet) throws Throwable {
		Log.d("ImagePicker", "onCropPhotoActivityResult:" + requestCode + ","
				+ resultCode);
		if (!commonOnActivityResultProc(requestCode, resultCode, PicRet)) {
			return;
		}
		// If the crop app returned neither a data URI nor a "data" bitmap, savePhotoFile falls
		// back to the temp crop file named as its EXTRA_OUTPUT.
		sendPhotoToLua(PicRet);
	}

	private void doPickPhotoFromGallery() {
		// Reset data
		createTime = 0;
		modifyTime = 0;

		imageSource = 1;
		Intent intent = getPhotoPickIntent();
		Log.d("ImagePicker", "dbg:doPickPhotoFromGallery");
		Activity activity = (Activity) sContext;
		if (null == activity) {
			Log.e("ImagePicker",
					"doPickPhotoFromGallery terminated cuz context is null");
			return;
		}
		activity.startActivityForResult(intent, REASON_PICK_PHOTO);
	}

	private boolean commonOnActivityResultProc(int requestCode, int resultCode,
			Intent PicRet) {
		Activity currentActivity = (Activity) sContext;
		if (null == currentActivity) {
			Log.e("ImagePicker",
					"commonOnActivityResultProc terminated cuz context is null");
			return false;
		}
		// Finishes the activity launched for this request code if it is still running.
		currentActivity.finishActivity(requestCode);

		// A cancelled or failed result ends the request here: the game gets an empty path, the
		// lock is freed, and callers stop on false.
		if (Activity.RESULT_OK != resultCode) {
			Log.d("ImagePicker", "activityresult error:" + requestCode + ","
					+ resultCode);
			Cocos2dxHelper.onSetCameraResult("", imageSource);
			unlock();
			return false;
		}
		return true;
	}

	public void onActivityResult(int requestCode, int resultCode, Intent PicRet) {
		try {
			// Results with other request codes are ignored, so the host may forward all of its
			// results here.
			if (requestCode == REASON_PICK_PHOTO) {
				onPickPhotoActivityResult(requestCode, resultCode, PicRet);
			} else if (requestCode == REASON_CROP_PHOTO) {
				// After a crop the camera's temp photo is no longer needed and is removed; after a
				// gallery pick this path may not exist.
				File file = new File(cameraTempPhotoPath);
				if (file.exists()) {
					file.delete();
				}
				onCropPhotoActivityResult(requestCode, resultCode, PicRet);
			} else if (requestCode == REASON_TAKE_PHOTO) {
				onTakePhotoActivityResult(requestCode, resultCode, PicRet);
			}

		} catch (Throwable e) {
			Log.d("ImagePicker", "onActivityResult error!");
			e.printStackTrace();

			// Any exception while handling a result becomes an empty-path report so the game is
			// not left waiting, and the lock is freed.
			Cocos2dxHelper.onSetCameraResult("", imageSource);
			unlock();
		}
	}

	private Intent getTakePickIntent(File f) {
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE, null);
		Uri mFileUri = null;
		// From Android 7.0 a file URI handed to another app throws FileUriExposedException, so a
		// content URI from the FileProvider registered under packageName + ".provider" is used.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
			Context context = sContext;
			if (null == context) {
				Log.e("ImagePicker",
						"getTakePickIntent terminated cuz context is null");
				return intent;
			}
			mFileUri = FileProvider.getUriForFile(context,
					context.getApplicationContext().getPackageName()
							+ ".provider",
					f);
		} else {
			mFileUri = Uri.fromFile(f);
		}
		// The camera writes the full-size image to this URI instead of returning only a thumbnail.
		intent.putExtra(MediaStore.EXTRA_OUTPUT, mFileUri);
		// 加这个是可以拿到第三方app的权限
		intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION
				| Intent.FLAG_GRANT_READ_URI_PERMISSION);
		return intent;
	}

	private Intent getCommonPhotoPickIntent(String action) {
		Intent intent = new Intent(action);
		// Aspect extras equal the output size, e.g. 200x100 asks a crop activity for a 2:1 frame.
		intent.putExtra("aspectX", outWidth);
		intent.putExtra("aspectY", outHeight);
		intent.putExtra("outputX", outWidth);
		intent.putExtra("outputY", outHeight);
		return intent;
	}

	private Intent getPhotoPickIntent() {
		Intent ret = getCommonPhotoPickIntent(Intent.ACTION_GET_CONTENT);
		// return-data false with EXTRA_OUTPUT asks for the picked image in the temp pick file
		// rather than inline; savePhotoFile reads that file as its last fallback.
		ret.putExtra("return-data", false);
		ret.putExtra(MediaStore.EXTRA_OUTPUT, getTempPickImageUri());
		ret.putExtra("outputFormat", "PNG");
		ret.setType("image/*");
		return ret;
	}

	/**
	 * The file is written before the game is notified and the lock released. If savePhotoFile
	 * throws, the caller's catch reports an empty path and unlocks.
	 */
	protected void sendPhotoToLua(Intent data) throws Throwable {
		Log.d("ImagePicker", "sendPhotoToLua:" + outputAbsolutePath);
		savePhotoFile(outputAbsolutePath, data);
		Cocos2dxHelper.onSetCameraResult(outputAbsolutePath, imageSource);
		unlock();
	}

	protected void realDoCropPhoto(Uri uri) {
		Throwable ok = null;
		try {
			Log.d("ImagePicker", "dbg:doCropPhoto:" + uri.getPath());
			Intent intent = getCropImageIntent(uri);
			Activity currentActivity = (Activity) sContext;
			if (null == currentActivity) {
				Log.e("ImagePicker",
						"realDoCropPhoto terminated cuz context is null");
				return;
			}
			// When no app handles the crop action, the uncropped source is saved directly from the
			// crop intent's data URI.
			try {
				currentActivity.startActivityForResult(intent,
						REASON_CROP_PHOTO);
				ok = null;
			} catch (ActivityNotFoundException e) {
				// pick photo with no need of editing
				sendPhotoToLua(intent);
				ok = null;
			}
		} catch (Throwable e) {
			Log.d("ImagePicker", "realDoCropPhoto error!");
			e.printStackTrace();
			ok = e;
		}
		// ok carries any failure so the empty-path report and unlock happen once, after both the
		// launch and its fallback.
		if (null != ok) {
			Cocos2dxHelper.onSetCameraResult("", imageSource);
			unlock();
		}
	}

	protected void doCropPhoto(final Uri uri) {
		// start the crop activity after a short delay
		Handler handle = new Handler();
		// The Handler binds to the calling thread's Looper, so doCropPhoto must be called on a
		// Looper thread; the crop starts 300 ms later.
		handle.postDelayed(new Runnable() {
			@Override
			public void run() {
				realDoCropPhoto(uri);
			}
		}, 300);
	}

	/**
	 * From Android 7.0 on, a file is handed to other apps through the app's FileProvider.
	 */
	private static Uri getFileUri(Context context, File file) {
		Uri uri = Uri.fromFile(file);
		// 适配android 7.0
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
			uri = FileProvider.getUriForFile(context,
					context.getApplicationContext().getPackageName()
							+ ".provider",
					file);
		}
		return uri;
	}

	private Uri getTempCropedUri() {
		// A fixed file in the public Pictures directory, reused by every request; createNewFile
		// does nothing if it already exists, and the lock keeps requests from overlapping on it.
		File file = new File(
				Environment.getExternalStoragePublicDirectory(
						Environment.DIRECTORY_PICTURES),
				"neteasemytmpcroped.png");
		try {
			file.createNewFile();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return Uri.fromFile(file);
	}

	private Uri getTempPickImageUri() {
		File file = new File(
				Environment.getExternalStoragePublicDirectory(
						Environment.DIRECTORY_PICTURES),
				"neteasemytmppick.png");
		try {
			file.createNewFile();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return Uri.fromFile(file);
	}

	private Intent getCropImageIntent(Uri mImageUri) {
		Intent intent = getCommonPhotoPickIntent("com.android.camera.action.CROP");
		intent.putExtra("return-data", false);
		// The crop app writes its result to the temp crop file, which savePhotoFile reads when the
		// result intent carries no image.
		intent.putExtra(MediaStore.EXTRA_OUTPUT, getTempCropedUri());
		intent.putExtra("outputFormat", "PNG");
		intent.putExtra("crop", "true");
		// setDataAndType is needed because setData and setType each clear the other.
		intent.setDataAndType(mImageUri, "image/*");
		intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION
				| Intent.FLAG_GRANT_READ_URI_PERMISSION);
		return intent;
	}

	/**
	 * DocumentsContract is looked up by reflection once and cached here; both helpers share the
	 * class reference, and any lookup or call failure yields false or null.
	 */
	private static Class<?> clsDocumentsContract = null;
	private static Method mIsDocumentUri = null;
	private static Method mGetDocumentId = null;

	private static boolean isDocumentUri(Context context, Uri uri) {
		boolean bSuccessful = false;
		try {
			if (null == mIsDocumentUri) {
				if (null == clsDocumentsContract) {
					clsDocumentsContract = Class
							.forName("android.provider.DocumentsContract");
				}
				mIsDocumentUri = clsDocumentsContract.getMethod("isDocumentUri",
						Context.class, Uri.class);
			}

			bSuccessful = (Boolean) mIsDocumentUri
					.invoke(clsDocumentsContract, context, uri);
		} catch (Throwable e) {
			e.printStackTrace();
			Log.e("ImagePicker", "isDocumentUri cannot be reflected");
		}
		return bSuccessful;
	}

	private static String getDocumentId(Uri uri) {
		String documentId = null;
		try {
			if (null == mGetDocumentId) {
				if (null == clsDocumentsContract) {
					clsDocumentsContract = Class
							.forName("android.provider.DocumentsContract");
				}
				mGetDocumentId = clsDocumentsContract.getMethod("getDocumentId",
						Uri.class);
			}

			documentId = (String) mGetDocumentId.invoke(clsDocumentsContract,
					uri);
		} catch (Throwable e) {
			e.printStackTrace();
			Log.e("ImagePicker", "isDocumentUri cannot be reflected");
		}
		return documentId;
	}

	/**
	 * 根据Uri获取图片绝对路径，解决Android4.4以上版本Uri转换
	 *
	 * @param activity
	 * @param imageUri
	 */
	private static String getImageAbsolutePath(Activity activity, Uri imageUri) {
		if (activity == null || imageUri == null)
			return null;
		if (isDocumentUri(activity, imageUri)) {
			// 如果是document类型的
			if (isExternalStorageDocument(imageUri)) {
				// 如果是外部存储的document,一般指sd卡,直接获取sd卡路径即可
				String docId = getDocumentId(imageUri);
				// A document ID such as "primary:DCIM/a.jpg" splits into volume "primary" and a
				// relative path, giving the external storage directory plus "/DCIM/a.jpg"; other
				// volumes fall through to null.
				String[] split = docId.split(":");
				String type = split[0];
				if ("primary".equalsIgnoreCase(type)) {
					return Environment.getExternalStorageDirectory() + "/"
							+ split[1];
				}
			} else if (isDownloadsDocument(imageUri)) {
				// 如果是downloads的document,获取路径
				String id = getDocumentId(imageUri);
				Uri contentUri = ContentUris.withAppendedId(
						Uri.parse("content://downloads/public_downloads"),
						Long.valueOf(id));
				return getDataColumn(activity, contentUri, null, null);
			} else if (isMediaDocument(imageUri)) {
				// 如果是media类型的document
				String docId = getDocumentId(imageUri);// 获取媒体id
				// An ID such as "image:42" selects the images table and the row with _id 42; an
				// unknown type leaves contentUri null for the query.
				String[] split = docId.split(":"); // 后面就是用uri去请求数据库
				String type = split[0];
				Uri contentUri = null;
				if ("image".equals(type)) {
					contentUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
				} else if ("video".equals(type)) {
					contentUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
				} else if ("audio".equals(type)) {
					contentUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
				}

				String selection = "_id=?";
				String[] selectionArgs = new String[] { split[1] };
				return getDataColumn(activity, contentUri, selection,
						selectionArgs);
			}
		} else {
			// 如果是content类型的Uri
			if ("content".equalsIgnoreCase(imageUri.getScheme())) {
				// 判断是否是google photo的图片
				if (isGooglePhotosUri(imageUri)) {
					return imageUri.getLastPathSegment();
				}

				return getDataColumn(activity, imageUri, null, null);
			}

			// 如果Uri的Scheme是File也就是类似file:///storage/sdcard0/DCIMn/Camera/xxx.png等格式，直接使用Uri的getPath()获取路径即可
			else if ("file".equalsIgnoreCase(imageUri.getScheme())) {
				return imageUri.getPath();
			}
		}

		// Other schemes and unmatched document kinds end here with null.
		return null;
	}

	/**
	 * 获取数据库表中的_data列，返回Uri对应的文件路径
	 *
	 * @return
	 */
	public static String getDataColumn(Context context, Uri uri,
			String selection, String[] selectionArgs) {
		Cursor cursor = null;
		String path = null;
		// Only the _data column is requested; it holds the file path for media rows.
		String[] projection = new String[] { MediaStore.Images.Media.DATA };
		try {
			cursor = context.getContentResolver().query(uri, projection,
					selection, selectionArgs, null);
			// No cursor or no rows means no path; the finally block still closes a non-null cursor
			// on this early return.
			if (cursor == null || !cursor.moveToFirst()) {
				return null;
			}
			int columnIndex = cursor.getColumnIndexOrThrow(projection[0]);

			path = cursor.getString(columnIndex);
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return path;
	}

	/**
	 * @param uri
	 *            Uri
	 * @return 是否是ExternalStorageProvider
	 */
	public static boolean isExternalStorageDocument(Uri uri) {
		// A URI without an authority gives false, since equals(null) is false.
		return "com.android.externalstorage.documents"
				.equals(uri.getAuthority());
	}

	/**
	 * @param uri
	 *            Uri
	 * @return 是否是DownloadsProvider
	 */
	public static boolean isDownloadsDocument(Uri uri) {
		return "com.android.providers.downloads.documents"
				.equals(uri.getAuthority());
	}

	/**
	 * @param uri
	 *            Uri
	 * @return 是否是MediaProvider
	 */
	public static boolean isMediaDocument(Uri uri) {
		return "com.android.providers.media.documents"
				.equals(uri.getAuthority());
	}

	/**
	 * @param uri
	 *            Uri
	 * @return 是否是Google图片
	 */
	public static boolean isGooglePhotosUri(Uri uri) {
		return "com.google.android.apps.photos.content"
				.equals(uri.getAuthority());
	}

	private static boolean locked = false; // lock for disabling two functional calls at the same
								// time
	private static boolean tryGetLock() {
		// While a request is in progress, further entry calls return at once without any callback.
		if (locked)
			return false;
		locked = true;
		return true;
	}
	private static void unlock() {
		locked = false;
	}

	public static void pickPhotoFromGallery(String rePath, float width,
			float height, boolean shouldEdit) {
		Log.d("ImagePicker", "pickPhotoFromGallery:" + rePath);
		try {
			if (!tryGetLock()) {
				return;
			}
			// Float sizes are truncated, so 128.9 becomes 128. The lock is taken inside try so a
			// throw during setup releases it.
			ImagePickerActivity
					.CreateOrRefreshInst(rePath, (int) width, (int) height, shouldEdit)
					.doPickPhotoFromGallery();
		} catch (Throwable e) {
			Log.d("ImagePicker", "takePhoto error!");
			e.printStackTrace();
			unlock();
		}
	}

	public static void takePhoto(String rePath, float width, float height,
			boolean shouldEdit) {
		Log.d("ImagePicker", "takePhoto:" + rePath);
		try {
			if (!tryGetLock()) {
				return;
			}
			// Same flow as pickPhotoFromGallery; a failure creating the temp file also lands in
			// the catch and frees the lock.
			ImagePickerActivity
					.CreateOrRefreshInst(rePath, (int) width, (int) height, shouldEdit)
					.doTakePhoto();
		} catch (Throwable e) {
			Log.d("ImagePicker", "takePhoto error!");
			e.printStackTrace();
			unlock();
		}
	}

	public long getCreateTime() {
		return createTime;
	}

	/**
	 * Set from the picked file's last-modified time for gallery requests and reset to 0 at each
	 * new request.
	 */
	public long getModifyTime() {
		return modifyTime;
	}
}
