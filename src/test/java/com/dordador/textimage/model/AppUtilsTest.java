/*
 * Checks AppUtils and VersionInfo without a network. The text parser fills AppSettings.textItems
 * and replaces the stored texts table, and empty or null input leaves the table unchanged.
 * formatFileSize picks a unit and rounds to two decimals, and getFileMd5 gives lowercase hex or an
 * empty string. VersionInfo.fromJson maps each field and turns an empty list of change logs into
 * null.
 */
package com.dordador.textimage.model;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.dordador.textimage.db.TextImageDao;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AppUtilsTest {

  private final Context ctx = RuntimeEnvironment.getApplication();

  @Test
  public void parseKeepsOnlyThreePartRecordsAfterTheHeaderAndReplacesTheTable() {
    // The header is itself a well-formed record, so it only disappears if it is skipped.
    String texts = "0sunshine\nHeadsunshine\nHeadBody"
        + "\ndordador" + "asunshine\nA1sunshine\nBodyA1"
        + "\ndordador" + "bsunshine\nB1sunshine\n"
        + "\ndordador" + "csunshine\nC1"
        + "\ndordador" + "asunshine\nA2sunshine\nBodyA2";
    // Records start after "\ndordador" and hold index, name and body separated by "sunshine\n".
    // The b record (empty body) and the c record (no body) are dropped, so a/A1 and a/A2 remain.
    AppUtils.parseAndSaveTexts(texts, ctx);

    List<FavoriteItem> items = AppSettings.textItems;
    assertEquals(2, items.size());
    assertEquals("a", items.get(0).index);
    assertEquals("A1", items.get(0).name);
    assertEquals("BodyA1", items.get(0).body);
    TextImageDao dao = new TextImageDao(ctx);
    assertEquals(2, dao.getTextsByIndex("a").size());
    // getAllTexts gives one row per index, and both rows have index a.
    assertEquals(1, dao.getAllTexts().size());
    dao.close();

    // A second parse replaces the table, so the rows for index a from the first call are gone.
    AppUtils.parseAndSaveTexts("x\ndordadorzsunshine\nZsunshine\nBodyZ", ctx);
    assertEquals(1, AppSettings.textItems.size());
    dao = new TextImageDao(ctx);
    assertTrue(dao.getTextsByIndex("a").isEmpty());
    List<FavoriteItem> all = dao.getAllTexts();
    dao.close();
    assertEquals(1, all.size());
    assertEquals("BodyZ", all.get(0).body);

    // Nothing read: the failure toast, and the stored texts stay.
    AppUtils.parseAndSaveTexts("", ctx);
    AppUtils.parseAndSaveTexts(null, ctx);
    dao = new TextImageDao(ctx);
    // The row from the previous parse is still the only one.
    assertEquals(1, dao.getAllTexts().size());
    dao.close();
  }

  @Test
  public void formatFileSizePicksUnitAndRoundsHalfUpToTwoDecimals() {
    assertEquals("512.0B", AppUtils.formatFileSize(512));
    assertEquals("1.0KB", AppUtils.formatFileSize(1024));
    // 1500 / 1024 = 1.4648…, which rounds to 1.46.
    assertEquals("1.46KB", AppUtils.formatFileSize(1500));
    // 2047 B = 1.999 KB: truncation would give 1.99.
    assertEquals("2.0KB", AppUtils.formatFileSize(2047));
    // Each step of 1024 moves to the next unit: 1572864 B is 1.5 MB.
    assertEquals("1.5MB", AppUtils.formatFileSize(1.5 * 1024 * 1024));
    assertEquals("3.0GB", AppUtils.formatFileSize(3.0 * 1024 * 1024 * 1024));
    assertEquals("2.0TB", AppUtils.formatFileSize(2.0 * 1024 * 1024 * 1024 * 1024));
  }

  @Test
  public void fileMd5IsLowerCaseZeroPaddedHexOrEmptyForMissingFile() throws Exception {
    File file = new File(ctx.getCacheDir(), "abc.txt");
    Files.write(file.toPath(), "abc".getBytes());
    // Contains the byte 0x01 (padding) and bytes above 0x7f (sign masking).
    assertEquals("900150983cd24fb0d6963f7d28e17f72", AppUtils.getFileMd5(file));
    // A missing file gives an empty string, not null or an exception.
    assertEquals("", AppUtils.getFileMd5(new File(ctx.getCacheDir(), "missing")));
  }

  @Test
  public void versionInfoMapsEveryJsonField() throws Exception {
    JSONObject json = new JSONObject()
        .put("display_name", "Text Image").put("platform", "android")
        .put("version_name", "2.1").put("version_code", 21)
        .put("mandatory_update", true).put("download_url", "http://h/app.apk")
        .put("change_logs", new JSONArray().put("fix").put("new")).put("md5", "ab12");
    // The JSON array change_logs becomes a String[] in the same order.
    VersionInfo info = VersionInfo.fromJson(json);
    assertEquals("Text Image", info.displayName);
    assertEquals("android", info.platform);
    assertEquals("2.1", info.versionName);
    assertEquals(21, info.versionCode);
    assertTrue(info.mandatory);
    assertEquals("http://h/app.apk", info.downloadUrl);
    assertArrayEquals(new String[] {"fix", "new"}, info.changeLogs);
    assertEquals("ab12", info.md5);
  }

  @Test
  public void versionInfoChangeLogsNullWhenEmptyOrMissingAndNullForNullJson() throws Exception {
    // An empty array and a missing key both give null, not an empty array.
    assertNull(VersionInfo.fromJson(new JSONObject().put("change_logs", new JSONArray())).changeLogs);
    assertNull(VersionInfo.fromJson(new JSONObject()).changeLogs);
    // A null object gives a null VersionInfo instead of throwing.
    assertNull(VersionInfo.fromJson(null));
  }
}
