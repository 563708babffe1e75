package com.g286.webpackage;

import android.os.Environment;

import java.io.File;
import java.io.IOException;

public class FileUtils {
	public static String getSDPath() {
		return Environment.getExternalStorageDirectory().getPath();
	}

	public static boolean isFileExist(String path) {
		return new File(path).exists();
	}

	public static void delFile(String path) throws IOException {
		if (!new File(path).delete()) {
			throw new IOException("cannot delete " + path);
		}
	}
}
