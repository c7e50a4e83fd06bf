/*
 * Writes a byte array to a path, refusing when the bitmap util reports no SD card or when the
 * target folder has less usable space than the data; missing parent folders are created first.
 */
package com.velrito.efunfunplatformbasesdk.util;

import com.velrito.exception.SDNotEnouchSpaceException;
import com.velrito.exception.SDUnavailableException;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 把字节写入SD卡上的文件
 */
public class FileHelper {

	public static boolean isSdCardAvailable() {
		return VelritoBitmapUtil.hasSDCard();
	}

	public static boolean isFileExist(File file) {
		return file.exists();
	}

	public static void writeFile(byte[] data, String path)
			throws SDUnavailableException, SDNotEnouchSpaceException,
			IOException {
		if (!isSdCardAvailable()) {
			throw new SDUnavailableException("sd card unavailable");
		}
		File file = new File(path);
		file.getParentFile().mkdirs();
		// getUsableSpace is 0 for a folder that does not exist, so a failed mkdirs ends here for
		// any non-empty data.
		if (file.getParentFile().getUsableSpace() < data.length) {
			throw new SDNotEnouchSpaceException("not enough space for " + path);
		}
		FileOutputStream out = new FileOutputStream(file);
		try {
			out.write(data);
		} finally {
			out.close();
		}
	}
}
