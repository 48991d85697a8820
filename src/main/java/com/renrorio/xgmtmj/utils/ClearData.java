/*
 * Measures and empties the app's cache directories: the internal cache plus the external cache
 * when it exists. Size is the recursive sum of file lengths. Clearing deletes everything inside
 * each directory, depth first, but keeps the directories themselves, and it can also empty extra
 * paths the caller passes in.
 */
package com.renrorio.xgmtmj.utils;

import android.content.Context;

import java.io.File;

/**
 * 应用缓存（内部和外部缓存目录，含图片缓存）的大小与清除
 */
public class ClearData {

	/**
	 * 缓存目录中所有文件的大小，单位KB
	 */
	public static double showLength(Context context) {
		long size = 0;
		for (File dir : cacheDirs(context)) {
			size += sizeOf(dir);
		}
		// Bytes to kilobytes as a fraction; 2560 bytes gives 2.5.
		return size / 1024.0;
	}

	/**
	 * 清空缓存目录，以及给出的其他目录的内容（filePaths可为null）
	 */
	public static void cleanApplicationData(Context context, String... filePaths) {
		for (File dir : cacheDirs(context)) {
			deleteContents(dir);
		}
		if (filePaths != null) {
			for (String path : filePaths) {
				if (path != null) {
					deleteContents(new File(path));
				}
			}
		}
	}

	private static File[] cacheDirs(Context context) {
		File external = context.getExternalCacheDir();
		// getExternalCacheDir returns null when external storage is unavailable, so only the
		// internal cache is used then.
		return external == null ? new File[] { context.getCacheDir() }
				: new File[] { context.getCacheDir(), external };
	}

	private static long sizeOf(File file) {
		if (file == null || !file.exists()) {
			return 0;
		}
		if (file.isFile()) {
			return file.length();
		}
		long size = 0;
		// listFiles returns null when the directory cannot be read, and that branch counts as 0
		// bytes.
		File[] children = file.listFiles();
		if (children != null) {
			for (File child : children) {
				size += sizeOf(child);
			}
		}
		return size;
	}

	private static void deleteContents(File dir) {
		File[] children = dir.listFiles();
		// Also null when the path is not a directory or does not exist, so nothing is deleted.
		if (children == null) {
			return;
		}
		for (File child : children) {
			if (child.isDirectory()) {
				// A directory is emptied first because File.delete fails on a non-empty directory.
				// Deletion failures are ignored.
				deleteContents(child);
			}
			child.delete();
		}
	}
}
