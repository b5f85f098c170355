// Stand-in for android-gif-drawable's GifDrawable (whose real library needs device-native code): shows the first frame
// of a GIF file, decoded with Android's own BitmapFactory.
package pl.droidsonroids.gif;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;

import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * GIF 图片（只显示第一帧）。
 */
public class GifDrawable extends BitmapDrawable {

	/**
	 * 文件不存在或无法解码时抛出 IOException。
	 */
	public GifDrawable(String filePath) throws IOException {
		super(null, decode(filePath));
	}

	private static Bitmap decode(String filePath) throws IOException {
		Bitmap bitmap = BitmapFactory.decodeFile(filePath);
		if (bitmap == null) {
			throw new FileNotFoundException("cannot decode " + filePath);
		}
		return bitmap;
	}
}
