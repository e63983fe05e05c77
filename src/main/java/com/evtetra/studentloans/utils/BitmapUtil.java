/*
 * Static helpers that load an image file downscaled to fit a target size, and write a bitmap out
 * as a JPEG file.
 */
package com.evtetra.studentloans.utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/**
 * 图片压缩、保存
 */
public class BitmapUtil {

	/**
	 * 按 ww×hh 采样读取图片
	 */
	public static Bitmap compressImageFromFile(String path, float ww, float hh) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		// The first pass reads only the image dimensions and allocates no pixels.
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		int sampleSize = 1;
		// Doubles the sample size until both sides fit. For example, a 3000×2000 image with ww=800
		// and hh=600 goes 1→2→4 and decodes at about 750×500.
		while (options.outWidth / sampleSize > ww || options.outHeight / sampleSize > hh) {
			sampleSize *= 2;
		}
		options.inJustDecodeBounds = false;
		options.inSampleSize = sampleSize;
		return BitmapFactory.decodeFile(path, options);
	}

	/**
	 * 以 JPEG 保存到 filePath（自动创建目录）
	 */
	public static void saveBmpToSd(Bitmap bitmap, String filePath, int quality) {
		File file = new File(filePath);
		// Missing parent folders are created before the file is opened.
		file.getParentFile().mkdirs();
		FileOutputStream out = null;
		try {
			out = new FileOutputStream(file);
			bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			// Closed in finally, so the stream is released even if compressing or opening fails.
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
