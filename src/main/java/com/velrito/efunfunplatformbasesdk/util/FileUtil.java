/*
 * Reads and writes whole text files in UTF-8 by folder and name, creating the folder when a write
 * needs it; the SD checks delegate to the bitmap util.
 */
package com.velrito.efunfunplatformbasesdk.util;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * SD卡上的文本文件读写
 */
public class FileUtil {

	public static String getSdCardPath() {
		return VelritoBitmapUtil.getSdCardPath();
	}

	public static boolean isSdCardAvailable() {
		return VelritoBitmapUtil.hasSDCard();
	}

	public static boolean isFileExist(String dir, String name) {
		return new File(dir, name).exists();
	}

	public static String readFile(String dir, String name) throws IOException {
		// A missing file throws IOException rather than returning null.
		return new String(Files.readAllBytes(new File(dir, name).toPath()),
				StandardCharsets.UTF_8);
	}

	public static void writeFile(String dir, String name, String content)
			throws IOException {
		File folder = new File(dir);
		if (!folder.exists() && !folder.mkdirs()) {
			throw new IOException("can not create " + dir);
		}
		// Files.write creates or truncates the file, so earlier content is replaced.
		Files.write(new File(folder, name).toPath(),
				content.getBytes(StandardCharsets.UTF_8));
	}
}
