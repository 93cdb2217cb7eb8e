/*
 * Checks whether a path exists and empties a directory tree recursively.
 */
package com.garrilin.czbbbstore.util.apkupdate;

import java.io.File;

/**
 * 安装包文件操作.
 */
public class FileUtil {

	public static boolean fileIsExists(String path) {
		return new File(path).exists();
	}

	/** 删除目录下的全部文件 (含子目录) */
	public static void deleteAllFiles(File root) {
		File[] files = root.listFiles();
		// listFiles returns null when root is not a directory or cannot be read, so nothing is
		// deleted.
		if (files == null) {
			return;
		}
		for (File f : files) {
			if (f.isDirectory()) {
				// Children go first because File.delete fails on a directory that still holds
				// files; root itself is kept.
				deleteAllFiles(f);
			}
			f.delete();
		}
	}
}
