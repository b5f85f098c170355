/*
 * Saves pictures into a "Get" folder at the root of external storage and asks the media scanner to
 * index them. The File overload copies an existing file and the Bitmap overload writes a
 * full-quality JPEG. Both report success as a boolean and return false on missing input or an I/O
 * error. The package-level copy helper is shared with other utilities and closes both streams it
 * handles.
 */
package com.belmetor.c.utility;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class FileUtils {

	/**
	 * 保存图片到相册: copies the file into the "Get" folder of external storage and tells the
	 * media scanner.
	 */
	public static boolean saveImageToGallery(Context context, File file) {
		if (file == null || !file.exists()) {
			return false;
		}
		// Each save goes to a new file named by the current time in milliseconds, for example
		// "1700000000000.jpg".
		File dest = newGalleryFile();
		try {
			copy(new FileInputStream(file), dest);
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
		// The scan broadcast is sent only after a successful write, so gallery apps list only
		// complete files.
		scan(context, dest);
		return true;
	}

	/**
	 * 保存图片到相册: writes the bitmap as JPEG into the "Get" folder; false for a null bitmap.
	 */
	public static boolean saveImageToGallery(Context context, Bitmap bitmap) {
		if (bitmap == null) {
			return false;
		}
		File dest = newGalleryFile();
		try {
			OutputStream out = new FileOutputStream(dest);
			// Quality 100 is the highest JPEG quality Bitmap.compress accepts.
			bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
			out.close();
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
		scan(context, dest);
		return true;
	}

	/**
	 * 把输入流写进文件，然后关闭两者
	 */
	static void copy(InputStream in, File dest) throws IOException {
		OutputStream out = new FileOutputStream(dest);
		// Data moves in 4096-byte chunks until read returns -1 at the end of the stream.
		byte[] buf = new byte[4096];
		int len;
		while ((len = in.read(buf)) != -1) {
			out.write(buf, 0, len);
		}
		// The helper takes ownership of the input stream and closes it, so callers must not reuse
		// it.
		in.close();
		out.close();
	}

	private static File newGalleryFile() {
		File dir = new File(Environment.getExternalStorageDirectory(), "Get");
		// mkdirs does nothing when the folder already exists.
		dir.mkdirs();
		return new File(dir, System.currentTimeMillis() + ".jpg");
	}

	private static void scan(Context context, File file) {
		context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(file)));
	}
}
