/*
 * Gets a local file path for a picture from the gallery or the camera. showPictureList starts one
 * of the two activities for a result, and the host activity passes its onActivityResult arguments
 * to resultLocalPath. That method turns a file URI, a content URI or a returned bitmap into a path
 * and keeps it in the static previewImgPath, which all instances share.
 */
package pri.zxw.library.tool;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Lets the user pick a picture from the gallery (request code 1111) or take one with the camera
 * (request code 2222); the activity passes its results to resultLocalPath.
 */
public class GetPictureTool {

	public static final int GALLERY_CODE = 1111;
	public static final int CAMERA_CODE = 2222;

	/** local path of the last picture got */
	public static String previewImgPath;

	private Activity activity;

	public GetPictureTool(Activity activity) {
		this.activity = activity;
	}

	/** asks "相册" or "拍照" and starts that activity for a result */
	public void showPictureList(String title) {
		new AlertDialog.Builder(activity).setTitle(title)
				.setItems(new String[] { "相册", "拍照" }, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						if (which == 0) {
							pickFromGallery();
						} else {
							takePhoto();
						}
					}
				}).show();
	}

	private void pickFromGallery() {
		Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		intent.setType("image/*");
		start(intent, GALLERY_CODE);
	}

	private void takePhoto() {
		// The manifest asks for CAMERA, so the capture intent needs it granted.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
				&& activity.checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
			// The permission answer arrives in onRequestPermissionsResult under CAMERA_CODE, not
			// in onActivityResult. After granting, the user has to choose the camera again.
			activity.requestPermissions(new String[] { Manifest.permission.CAMERA }, CAMERA_CODE);
			ToastShowTool.myToastShort(activity, "请允许使用相机后重试");
			return;
		}
		// Without EXTRA_OUTPUT the camera returns the picture in the extra "data".
		start(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), CAMERA_CODE);
	}

	private void start(Intent intent, int requestCode) {
		try {
			// Thrown when no installed app handles the intent. The user gets a toast instead of a
			// crash.
			activity.startActivityForResult(intent, requestCode);
		} catch (ActivityNotFoundException e) {
			ToastShowTool.myToastShort(activity, "没有可用的应用");
		}
	}

	/**
	 * The local path of the picture of a gallery or camera result (also kept in previewImgPath);
	 * null for other request codes, a cancel or a failure.
	 */
	public String resultLocalPath(int requestCode, int resultCode, Intent data) {
		// Any result other than OK for one of this tool's two request codes with data gives null
		// and leaves previewImgPath unchanged.
		if ((requestCode != GALLERY_CODE && requestCode != CAMERA_CODE)
				|| resultCode != Activity.RESULT_OK || data == null) {
			return null;
		}
		String path = null;
		try {
			Uri uri = data.getData();
			// A file URI already names a local path. Any other URI, such as a content URI, is
			// copied into the cache dir, so the caller always gets a readable file.
			if (uri != null && "file".equals(uri.getScheme())) {
				path = uri.getPath();
			} else if (uri != null) {
				path = copyToCache(uri);
			} else if (data.getExtras() != null && data.getExtras().get("data") instanceof Bitmap) {
				Bitmap bitmap = (Bitmap) data.getExtras().get("data");
				File file = new File(activity.getCacheDir(), "camera_" + System.currentTimeMillis() + ".jpg");
				OutputStream out = new FileOutputStream(file);
				bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
				out.close();
				path = file.getPath();
			}
		} catch (IOException e) {
			e.printStackTrace();
			path = null;
		}
		if (path != null) {
			previewImgPath = path;
		}
		return path;
	}

	private String copyToCache(Uri uri) throws IOException {
		InputStream in = activity.getContentResolver().openInputStream(uri);
		if (in == null) {
			return null;
		}
		// The name always ends in .jpg, whatever the picked type. The time stamp keeps successive
		// picks from overwriting each other.
		File file = new File(activity.getCacheDir(), "pick_" + System.currentTimeMillis() + ".jpg");
		OutputStream out = new FileOutputStream(file);
		byte[] buf = new byte[8192];
		int n;
		while ((n = in.read(buf)) != -1) {
			out.write(buf, 0, n);
		}
		out.close();
		in.close();
		return file.getPath();
	}
}
