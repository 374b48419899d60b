/*
 * Backs up and restores the favorite database file by copying it between the app's private
 * databases directory and AppConfig.tmpDir. A backup is one channel copy outward. A restore first
 * reads the backup as text into encrypttext.txt next to it, then copies the backup over the live
 * database and empties the temporary directory. Both public methods catch their own errors, report
 * the outcome as a boolean and log under the "textimage" tag.
 */
package com.dordador.textimage.model;

import android.os.Environment;
import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.channels.FileChannel;

public final class FavoriteDbFiles {

	// Read all lines of the stream into one string (without line breaks) and close it.
	private static String readFileToString(FileInputStream fileInputStream) {
		// InputStreamReader decodes with the platform default charset. On an IOException the text
		// read so far is returned, and the stream is closed in every case.
		BufferedReader reader = new BufferedReader(new InputStreamReader(
				fileInputStream));
		String line;
		StringBuilder stringBuilder = new StringBuilder();
		try {
			while ((line = reader.readLine()) != null) {
				stringBuilder.append(line);
			}
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			try {
				fileInputStream.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return stringBuilder.toString();
	}

	// Replace destFile with sourceFile.
	private static void copyFile(File sourceFile, File destFile)
			throws IOException {
		// Opening destFile truncates it. If that open fails, the input that is already open is
		// closed before the exception is rethrown.
		FileInputStream fis = new FileInputStream(sourceFile);
		FileOutputStream fos;
		try {
			fos = new FileOutputStream(destFile);
		} catch (IOException e) {
			fis.close();
			throw e;
		}
		FileChannel inChannel = fis.getChannel();
		FileChannel outChannel = fos.getChannel();
		try {
			// One transferTo call from position 0 over the source's size; closing each channel in
			// finally also closes the stream it came from.
			inChannel.transferTo(0, inChannel.size(), outChannel);
		} finally {
			if (inChannel != null) {
				inChannel.close();
			}
			if (outChannel != null) {
				outChannel.close();
			}
		}
	}

	// Backup favorite database from the app's databases directory
	// to AppConfig.tmpDir.
	public static boolean backupFavoriteDatabase() {
		boolean backedUp;
	    File fileSource = Environment.getDataDirectory();
	    File databaseSource = new File(fileSource, "data/com.dordador.textimage/databases/textimagefavorite.db");
	    Log.d("textimage", fileSource.getPath());
		// A missing source only shows in the log here: copyFile then throws FileNotFoundException,
		// which is an IOException, and the method returns false.
		if (databaseSource.exists()) {
			Log.d("textimage", databaseSource.getPath());
		}
	    File dataDestDir = new File(AppConfig.tmpDir);
      	if (!dataDestDir.exists()) {
      		// The mkdirs result is not checked; a directory that could not be made shows up as a
      		// failed copy.
      		dataDestDir.mkdirs();
      	}
	    File dataDestFile = new File(dataDestDir, "textimagefavorite.db");
	    try {
			copyFile(databaseSource, dataDestFile);
			backedUp = true;
		} catch (IOException e) {
			e.printStackTrace();
			backedUp = false;
			Log.d("textimage", "copy failed");
		}
	    return backedUp;
	}

	// Save String text to textFile.
	private static boolean writeStringToFile(String text, File textFile) {
		FileOutputStream fos = null;
		boolean success = false;
		try
		{
			fos = new FileOutputStream(textFile);
		}
		catch(FileNotFoundException e)
		{
			e.printStackTrace();
		}

		try
		{
			if (fos != null) {
				// getBytes encodes with the platform default charset, and success is set only
				// after both the write and the close have returned.
				fos.write(text.getBytes());
				fos.close();
				success = true;
			}
		}
		catch(IOException e)
		{
			e.printStackTrace();
		}
		return success;
	}

	// Restore.
	// Copy the favorite database from AppConfig.tmpDir back into the app's
	// databases directory, then delete every other file in AppConfig.tmpDir.
	public static boolean restoreFavoriteDatabase() {
		File fileDest = Environment.getDataDirectory();
		File databaseDest = new File(fileDest, "data/com.dordador.textimage/databases/textimagefavorite.db");
		Log.d("textimage", fileDest.getPath());
		File dataSource = new File(AppConfig.tmpDir);
			if (!dataSource.exists()) {
				dataSource.mkdirs();
			}

		File dataSourceFile = new File(dataSource, "textimagefavorite.db");
		if (dataSourceFile.exists()) {
			Log.d("textimage", dataSourceFile.getPath());
		}
		boolean written = false;
		try {
			// A missing backup throws FileNotFoundException here, and the method returns false
			// before the live database is touched.
			String databaseText = readFileToString(
					new FileInputStream(dataSourceFile));
			File dataDestDir = new File(AppConfig.tmpDir);
			if (!dataDestDir.exists()) {
				dataDestDir.mkdirs();
			}
			written = writeStringToFile(databaseText, new File(dataDestDir, "encrypttext.txt"));
			
			Log.d("textimage","saveStringtoFile"+written);
		} catch  (FileNotFoundException e) {
			e.printStackTrace();
			return false;
		}
		try {
			// Opening the live database for output truncates it, so its content is replaced by the
			// backup's bytes.
			copyFile(dataSourceFile, databaseDest);
		} catch (IOException e) {
			e.printStackTrace();
			Log.d("textimage", "copy failed");
			return false;
		}

		File tmpDir = new File(AppConfig.tmpDir);
		File[] fileList = tmpDir.listFiles();
		for (int i = 0; i < fileList.length; i++)
		{
			// The compared name is textimagefavorite.db, so the backup itself is kept while the
			// encrypttext.txt written above is removed with the rest.
			if (!fileList[i].getName().equals(databaseDest.getName()))
				fileList[i].delete();
		}
		return true;
	}
}
