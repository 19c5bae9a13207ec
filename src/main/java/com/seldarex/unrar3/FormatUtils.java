/*
 * Static helpers that turn a byte count into a scaled size label and a millisecond span into an
 * hours, minutes and seconds label. A third helper builds the app's temporary folder path under
 * external storage.
 */
package com.seldarex.unrar3;

import android.content.Context;
import android.os.Environment;

import java.text.DecimalFormat;

/**
 * Utility class for formatting sizes, durations, and paths.
 */
public class FormatUtils {

	public static String formatSize(long size) {
		String result;
		if (size <= 0) {
			result = "0";
		} else {
			String[] units = { "B", "KB", "MB", "GB", "TB" };
			// The unit index is the floor of log base 1024 of the size. For example, 1536 gives
			// index 1, and 1536 / 1024 = 1.5 prints as "1.5 KB".
			int digitGroups = (int) (Math.log10(size) / Math.log10(1024));
			result = new DecimalFormat("#,##0.##").format(size / Math.pow(1024, digitGroups)) + " "
					+ units[digitGroups];
		}
		return result;
	}

	public static String getTempDirPath(Context context) {
		return Environment.getExternalStorageDirectory() + "/Android/data/" + context.getPackageName() + "/temp/";
	}

	public static String formatDuration(long timeInterval) {
		// Hours wrap at 24, so whole days are dropped. For example, 3,725,000 ms gives 5 s, 2 m
		// and 1 h, which prints as "1h 2m 5s".
		int second = (int) (timeInterval / 1000) % 60;
		int minute = (int) ((timeInterval / (1000 * 60)) % 60);
		int hour = (int) ((timeInterval / (1000 * 60 * 60)) % 24);
		String text = "";
		if (hour > 0) {
			text = hour + "h ";
		}
		if (minute > 0) {
			text += minute + "m ";
		}
		if (second > 0) {
			text += second + "s ";
		}
		// Zero parts are left out, so 60,000 ms gives "1m". Anything under one second gives "0s".
		return text.trim().length() == 0 ? "0s" : text.trim();
	}
}
