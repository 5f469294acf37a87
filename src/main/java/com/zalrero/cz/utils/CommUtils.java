/*
 * Stateless static helpers used across the screens, each standing alone. All of the date methods
 * go through one private formatter that builds a new SimpleDateFormat on every call, in the
 * device's default locale and time zone.
 */
package com.zalrero.cz.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.widget.Toast;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Small helpers shared by the screens: toasts, network state, hashing, files and images, and the
 * formats the screens show numbers and dates in.
 */
public class CommUtils {

	public static void toast(Context context, int resId) {
		Toast.makeText(context, resId, Toast.LENGTH_SHORT).show();
	}

	public static boolean isNetworkAvailable(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A missing connectivity service counts as offline rather than throwing.
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	/** Lower-case hex MD5 of the UTF-8 bytes. */
	public static String md5Encode(String text) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
			StringBuilder hex = new StringBuilder();
			for (byte b : digest) {
				// Each byte is masked to 0..255 before formatting, so a negative byte prints as
				// two hex digits: -1 gives ff, not a sign-extended value.
				hex.append(String.format("%02x", b & 0xff));
			}
			return hex.toString();
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}

	/** Splits "url<sep>folder" into {url, folder}; without the separator the folder is "". */
	public static String[] parseUrlToArray(String url, String separator) {
		int index = url.indexOf(separator);
		if (index < 0) {
			return new String[] { url, "" };
		}
		// Only the first separator splits: "a.png|icons|x" with "|" gives {"a.png", "icons|x"}.
		return new String[] { url.substring(0, index), url.substring(index + separator.length()) };
	}

	public static String getDefaultSavePath() {
		return Environment.getExternalStorageDirectory().getPath() + "/washcar/";
	}

	public static boolean checkSourceFile(String path) {
		return new File(path).exists();
	}

	public static Bitmap getBitmap(String path) {
		return BitmapFactory.decodeFile(path);
	}

	public static Bitmap getAssetsBitmap(Context context, String assetPath) {
		// try-with-resources closes the asset stream even when decoding fails; a missing or
		// unreadable asset gives null.
		try (InputStream in = context.getAssets().open(assetPath)) {
			return BitmapFactory.decodeStream(in);
		} catch (IOException e) {
			return null;
		}
	}

	public static Bitmap createQRCodeBitmap(String content, int width, int height) {
		try {
			BitMatrix matrix = new QRCodeWriter().encode(content, BarcodeFormat.QR_CODE, width, height);
			// Pixels are laid out row by row at y*width+x; in a 200-wide bitmap, cell (3, 2) lands
			// at index 403.
			int[] pixels = new int[width * height];
			for (int y = 0; y < height; y++) {
				for (int x = 0; x < width; x++) {
					pixels[y * width + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
				}
			}
			Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
			bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
			return bitmap;
		} catch (WriterException e) {
			// An encoding failure returns null, so callers must check before showing the result.
			return null;
		}
	}

	/** One decimal, e.g. "1.25" gives "1.3". */
	public static String decimalFormat(String number) {
		// The text is parsed first, so a string that is not a number throws NumberFormatException.
		return new DecimalFormat("0.0").format(Double.parseDouble(number));
	}

	/** Whole percent of dealt in total, e.g. "45%". */
	public static String getPercent(int dealt, int total) {
		// The product is taken as a long so large counts cannot overflow before dividing; the
		// result truncates, so 2 of 3 gives 66%.
		return (dealt * 100L / total) + "%";
	}

	public static String getFormatDate(long millis) {
		return format("yyyy-MM-dd", millis);
	}

	/** True once the date has passed. */
	public static boolean getDateExpireState(long millis) {
		// A time exactly equal to now still counts as not expired.
		return millis < System.currentTimeMillis();
	}

	public static String getMillisSecsDate(long millis) {
		return format("yyyy-MM-dd HH:mm:ss", millis);
	}

	public static String getMillisTimeData(long millis) {
		return format("yyyy-MM-dd HH:mm", millis);
	}

	private static String format(String pattern, long millis) {
		// A fresh formatter per call avoids sharing SimpleDateFormat, which is not thread-safe,
		// across threads.
		return new SimpleDateFormat(pattern).format(new Date(millis));
	}
}
