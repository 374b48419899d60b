package com.dordador.textimage.model;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.util.Log;
import android.view.Display;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dordador.textimage.R;
import com.dordador.textimage.db.TextImageDao;

import java.io.BufferedReader;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.security.MessageDigest;
import java.util.UUID;
import java.util.regex.Pattern;

/**
 * The Class AppUtils.
 */
public final class AppUtils {

    /** The Constant EMAIL_PATTERN. */
    private static final Pattern EMAIL_PATTERN = Pattern
            .compile("^[_A-Za-z0-9-]+(\\.[_A-Za-z0-9-]+)*@[A-Za-z0-9]+(\\.[A-Za-z0-9]+)*(\\.[A-Za-z]{2,})$");

    /** The counter. */
    public static int counter = 0;

    /** The cache grid width. */
    private static Integer cachedGridWidth = null;

    /** The cache display height. */
    private static Integer cachedDisplayHeight = null;
    
    /**
     * Caches in memory first, then under "max_grid_width" in the preferences file. Once a width is
     * saved it is returned on every later call, even after the display changes.
     */
    public static int getGridWidth(Activity currentActivity){
	if (cachedGridWidth != null) {
	    return cachedGridWidth;
	}
	SharedPreferences sp = currentActivity.getSharedPreferences(
		"com.dordador.textiamge", Context.MODE_PRIVATE);
	// 0 means "not saved yet". A computed width of 0 would therefore be recomputed on each new
	// process.
	int savedWidth = sp.getInt("max_grid_width", 0);
	if (savedWidth == 0) {
		Display display = currentActivity.getWindow().getWindowManager()
		    .getDefaultDisplay();
    	    int screenWidth = display.getWidth();
    	    int horizontalPaddingTotal = currentActivity.getResources()
    		    .getDimensionPixelSize(R.dimen.grid_spacing);
    	    // Integer division into four columns. For example, (720 - 16) / 4 = 176.
    	    int gridWidth = (screenWidth - horizontalPaddingTotal) / 4;
    	    cachedGridWidth = gridWidth;
    	    SharedPreferences.Editor editor = sp.edit();
    	    editor.putInt("max_grid_width", gridWidth);
    	    editor.commit();
	} else {
	    cachedGridWidth = savedWidth;
	}
	return cachedGridWidth;
    }

    public static int getVersionCode(Context context) {
	// Stays -1 when the fixed package name is not installed.
	int versionCode = -1;
	try {
	    PackageInfo packageInfo = context.getPackageManager()
		    .getPackageInfo("com.dordador.textimage", 0);
	    versionCode = packageInfo.versionCode;

	} catch (PackageManager.NameNotFoundException e) {
	    e.printStackTrace();
	}
	return versionCode;
    }

    /**
     * Random uuid.
     * 
     * @return the string
     */
    public static final String randomUuid() {
	return UUID.randomUUID().toString();
    }

    /**
     * Formant file size.
     * 
     * @param fileSize
     *            the file size
     * @return the string
     */
    public static String formatFileSize(double fileSize) {
	String newSize = "";
	// Picks the largest unit below 1024 and rounds half-up to two decimals. 1500 gives 1.4648 *
	// 100 + 0.5 = 146.98, truncated to 146, so "1.46KB". 1024 gives "1.0KB". Anything of 1024 TB
	// or more stays in TB.
	if (fileSize / 1024 / 1024 / 1024 / 1024 < 1) {
	    if (fileSize / 1024 / 1024 / 1024 < 1) {
		if (fileSize / 1024 / 1024 < 1) {
		    if (fileSize / 1024 < 1) {
			newSize = (int) (fileSize * 100 + 0.5) / 100F + "B";
		    } else {
			// KB的话
			newSize = (int) ((fileSize / 1024) * 100 + 0.5) / 100F
				+ "KB";
		    }
		} else {
		    // MB的话
		    newSize = (int) ((fileSize / 1024 / 1024) * 100 + 0.5) / 100F
			    + "MB";
		}
	    } else {
		// GB的话
		newSize = (int) ((fileSize / 1024 / 1024 / 1024) * 100 + 0.5)
			/ 100F + "GB";
	    }
	} else {
	    // TB的话
	    newSize = (int) ((fileSize / 1024 / 1024 / 1024 / 1024) * 100 + 0.5)
		    / 100F + "TB";
	}

	return newSize;
    }

    /**
     * Gets the file md5.
     * 
     * @param file
     *            the file
     * @return the file md5
     */
    public static final String getFileMd5(File file) {
	// Returns "" on any failure, including a missing file or a missing MD5 provider. It never
	// throws.
	FileInputStream fis = null;
	byte[] buffer = new byte[4096];
	int read = 0;
	String result = "";
	try {
	    fis = new FileInputStream(file);
	    MessageDigest digest = MessageDigest.getInstance("MD5");
	    while ((read = fis.read(buffer)) != -1) {
		digest.update(buffer, 0, read);
	    }
	    byte[] md5 = digest.digest();
	    result = toHexString(md5);
	} catch (Exception e) {
	    e.printStackTrace();
	} finally {
	    if (fis != null) {
		try {
		    fis.close();
		} catch (IOException e) {
		    e.printStackTrace();
		}
	    }
	}
	return result;
    }

    /**
     * 以文本形式读取输入流.
     * 
     * @param inputStream
     *            the input stream
     * @return the string
     */
    public static String readAllText(InputStream inputStream) {
	// Uses the platform default charset. Every line, including the last, gets "\n", so "a\r\nb"
	// becomes "a\nb\n". On IOException the text read so far is returned, and the stream is always
	// closed.
	BufferedReader reader = new BufferedReader(new InputStreamReader(
		inputStream));
	StringBuilder content = new StringBuilder();
	try {
	    String line;
	    while ((line = reader.readLine()) != null) {
		content.append(line + "\n");
	    }

	} catch (IOException e) {
	    e.printStackTrace();
	} finally {
	    try {
		inputStream.close();
	    } catch (IOException e) {
		e.printStackTrace();
	    }
	}
	return content.toString();
    }

    /**
     * To hex string.
     * 
     * @param bytes
     *            the bytes to convert
     * @return the string
     */
    private static String toHexString(byte[] bytes) {
	StringBuffer hexString = new StringBuffer();
	for (int i = 0; i < bytes.length; i++) {
	    // Masking with 0xff reads the byte as unsigned: -1 becomes "ff", not "ffffffff". A single
	    // digit like "a" is padded to "0a", so MD5 yields exactly 32 characters.
	    String hex = Integer.toHexString(0xff & bytes[i]);
	    if (hex.length() == 1)
		hex = '0' + hex;
	    hexString.append(hex);
	}
	return hexString.toString();
    }

    /**
     * Share text.
     * 
     * @param context
     *            the context
     * @param title
     *            the title
     * @param shareText
     *            the share text
     */
    public static final void shareText(Activity context, String title,
	    String shareText) {
	Intent i = new Intent(Intent.ACTION_SEND);
	i.setType("text/plain");
	i.putExtra(Intent.EXTRA_TEXT, shareText);
	context.startActivity(Intent.createChooser(i, title));
    }

    /**
     * Close quietly.
     * 
     * @param closeable
     *            the closeable
     */
    public static void closeQuietly(Closeable closeable) {
	// Accepts null and swallows every Throwable, including Errors.
	try {
	    if (closeable != null) {
		closeable.close();
	    }
	} catch (Throwable t) {
	}
    }

    /**
     * Parses the and save texts.
     * 
     * @param texts
     *            the texts
     * @param context
     *            the context
     */
    public static void parseAndSaveTexts(String texts, Context context) {
	// The list is cleared before parsing. A missing or empty text only shows the failure toast and
	// leaves the stored table as it is.
	AppSettings.textItems.clear();
	if (TextUtils.isEmpty(texts)) {
	    Toast.makeText(context, R.string.loading_failed, Toast.LENGTH_SHORT)
		    .show();
	    return;
	}
	// The text before the first "\ndordador" marker is dropped, so the loop starts at 1.
	String records[] = texts.split("\ndordador");


	for (int i = 1; i < records.length; i++) {
	    // Each record must split into exactly three parts: index, name, body. split drops trailing
	    // empty strings, so a record with an empty body gives two parts and is skipped.
	    String parts[] = records[i].split("sunshine\n");
	    if (parts.length == 3) {
		FavoriteItem favoriteItem = new FavoriteItem(parts[1], parts[2],
			parts[0]);
		AppSettings.textItems.add(favoriteItem);
	    }
	}
	Log.d("textimage", "" + AppSettings.textItems.size());
	TextImageDao textImageDao = new TextImageDao(context);
	// The table is wiped and refilled from the list, so it ends up mirroring only the latest
	// parse.
	textImageDao.clearTexts();
	textImageDao.insertTexts(AppSettings.textItems);
	textImageDao.close();
    }

    /**
     * Sets the shadow background.
     * 
     * @param isPink
     *            the is pink
     * @param dialog_BottomNvLinearLayout
     *            the dialog bottom nav linear layout
     */
    public static void setShadowBackground(boolean isPink,
	    LinearLayout dialog_BottomNvLinearLayout) {
	if (isPink) {
	    dialog_BottomNvLinearLayout
		    .setBackgroundResource(R.drawable.bottom_pink_shadow);
	} else {
	    dialog_BottomNvLinearLayout
		    .setBackgroundResource(R.drawable.bottom_blue_shadow);
	}
    }

    /**
     * Sets the text view background.
     * 
     * @param isPink
     *            the is pink
     * @param titleTextView
     *            the title text view
     */
    public static void setTextViewBackground(boolean isPink,
	    TextView titleTextView) {
	if (isPink) {
	    // Same two color values as setLayoutBackgroundColor; keep them in step.
	    titleTextView.setBackgroundColor(-2411137);
	} else {
	    titleTextView.setBackgroundColor(-13785366);
	}
    }

    /**
     * Gets the cached grid width.
     * 
     * @return the cached grid width
     */
    public static int getCachedGridWidth() {
	// 0 until getGridWidth has run in this process.
	return cachedGridWidth != null ? cachedGridWidth : 0;
    }

    /**
     * Gets the display height.
     * 
     * @param currentActivity
     *            the current activity
     * @return the display height
     */
    public static int getDisplayHeight(Activity currentActivity) {
	if (cachedDisplayHeight != null) {
	    return cachedDisplayHeight;
	}
	Display display = currentActivity.getWindow().getWindowManager()
		.getDefaultDisplay();
	// The first height seen is kept for the whole process.
	return cachedDisplayHeight = display.getHeight();
    }

    /**
     * Decode stream.
     * 
     * @param inputStream
     *            the input stream
     * @return the bitmap
     */
    private static Bitmap decodeStream(InputStream inputStream) {
	Bitmap bitmap = null;
	try {
	    // Returns null when the data cannot be decoded. Any exception is swallowed, also yielding
	    // null.
	    bitmap = BitmapFactory.decodeStream(inputStream);
	    inputStream.close();
	} catch (Exception e) {
	}
	return bitmap;

    }

    /**
     * Load asset bitmap.
     * 
     * @param fileName
     *            the file name
     * @param context
     *            the context
     * @return the bitmap
     */
    public static Bitmap loadAssetBitmap(String fileName, Context context) {
	AssetManager assetManager = context.getAssets();
	Bitmap bitmap = null;
	try {
	    // A missing asset is logged and gives null.
	    InputStream inputStream = assetManager.open(fileName);
	    bitmap = decodeStream(inputStream);

	} catch (IOException e) {
	    e.printStackTrace();
	}
	return bitmap;
    }

    /**
     * Sets the layout background color.
     * 
     * @param isPink
     *            the is pink
     * @param bottomNavLy
     *            the bottom nav ly
     */
    public static void setLayoutBackgroundColor(boolean isPink,
	    LinearLayout bottomNavLy) {
	if (isPink) {
	    bottomNavLy.setBackgroundColor(-2411137);
	} else {
	    bottomNavLy.setBackgroundColor(-13785366);
	}
    }

    /**
     * Checks if is preference theme enabled.
     * 
     * @param currentActivity
     *            the current activity
     * @return true, if is preference theme enabled
     */
    public static boolean isPreferenceThemeEnabled(Context currentActivity) {
	// The file name must match the one in getGridWidth exactly, spelling included. Absent flag
	// reads as false.
	SharedPreferences sp = currentActivity.getSharedPreferences(
		"com.dordador.textiamge", Context.MODE_PRIVATE);
	return sp.getBoolean("mypreferencethemeflag", false);
    }

    /**
     * Gets the cached display height.
     * 
     * @return the cached display height
     */
    public static int getCachedDisplayHeight() {
	return cachedDisplayHeight != null ? cachedDisplayHeight : 0;
    }
}
