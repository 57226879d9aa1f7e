package com.android.shuashua.app.common;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * 图片压缩与解码
 */
public class BitmapUtils {

	private static final String TAG = "BitmapUtils";

	/** 最近一次压缩得到的图片 **/
	public static Bitmap convertedBitmap;

	/** 与原图同目录、以路径的非负哈希值命名的文件路径（不含扩展名） **/
	public static String toRegularHashCode(String path) {
		String name = String.valueOf(path.hashCode() & Integer.MAX_VALUE);
		return new File(new File(path).getParent(), name).getPath();
	}

	/** 按采样率解码，使较长边不小于size的前提下尽量小 **/
	public static Bitmap decodeBitmap(String path, int size) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		int longSide = Math.max(options.outWidth, options.outHeight);
		int sampleSize = 1;
		while (longSide / (sampleSize * 2) >= size) {
			sampleSize *= 2;
		}
		options.inJustDecodeBounds = false;
		options.inSampleSize = sampleSize;
		return BitmapFactory.decodeFile(path, options);
	}

	/** 把原图缩到较长边不超过maxSide，以JPEG写入targetPath，结果存入convertedBitmap **/
	public static void compressBitmap(String srcPath, String targetPath, float maxSide) {
		Bitmap source = BitmapFactory.decodeFile(srcPath);
		if (source == null) {
			Log.e(TAG, "compressBitmap(), cannot decode " + srcPath);
			return;
		}
		float scale = Math.min(1f, maxSide / Math.max(source.getWidth(), source.getHeight()));
		Bitmap bitmap = source;
		if (scale < 1f) {
			bitmap = Bitmap.createScaledBitmap(source, Math.round(source.getWidth() * scale),
					Math.round(source.getHeight() * scale), true);
			source.recycle();
		}
		convertedBitmap = bitmap;
		OutputStream out = null;
		try {
			out = new FileOutputStream(targetPath);
			bitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}
}
