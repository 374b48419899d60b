/*
 * Tests both FileDownloader classes and HttpHelper.requestJson against an HttpServer running in
 * the test. Each test fills the routes map, and one handler answers every path from it, with a 404
 * where no route matches. One Events object implements both listener interfaces and records each
 * callback, so tests read from it what a downloader reported. A second server that is started and
 * stopped at once gives a URL whose connection is refused.
 */
package com.dordador.textimage.model;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.dordador.recommend.StorageUtil;
import com.dordador.textimage.Phone;
import com.dordador.textimage.R;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.net.InetSocketAddress;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.zip.GZIPOutputStream;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class DownloadRulesTest {

  /**
   * A null type marks the 404 reply; the encoding is sent as Content-Encoding when set.
   */
  private record Reply(String type, String encoding, byte[] body) {}

  /**
   * Records the total passed to onStart, each percent in order, and flags for error, completion
   * and finish.
   */
  private static class Events implements DownloadListener, com.dordador.recommend.DownloadListener {
    long started;
    List<Integer> progress = new ArrayList<>();
    boolean completed, errored, finished;
    public void onStart(long totalSize) { started = totalSize; }
    public void onProgress(int percent) { progress.add(percent); }
    public void onError() { errored = true; }
    public void onComplete() { completed = true; }
    public void onFinished() { finished = true; }
  }

  private final Context ctx = RuntimeEnvironment.getApplication();
  /**
   * Concurrent because the server thread reads the routes while the test thread adds them.
   */
  private final Map<String, Reply> routes = new ConcurrentHashMap<>();
  private final Events events = new Events();
  /**
   * Written on the server thread and read by the test, hence volatile; it holds the header of the
   * most recent request.
   */
  private volatile String acceptEncoding;
  private HttpServer server;

  @Before
  public void setUp() throws Exception {
    Phone.setUp(ctx, true);
    server = startServer();
    server.createContext("/", ex -> {
      acceptEncoding = ex.getRequestHeaders().getFirst("Accept-Encoding");
      // Unknown paths get a 404.
      Reply r = routes.getOrDefault(ex.getRequestURI().getPath(), new Reply(null, null, "no".getBytes()));
      if (r.type() != null) ex.getResponseHeaders().set("Content-Type", r.type());
      if (r.encoding() != null) ex.getResponseHeaders().set("Content-Encoding", r.encoding());
      // The Content-Length is the full body length, so the client knows the size before the last
      // byte arrives.
      ex.sendResponseHeaders(r.type() == null ? 404 : 200, r.body().length);
      // The last byte comes late, so the final read is too small to report progress itself.
      ex.getResponseBody().write(r.body(), 0, r.body().length - 1);
      ex.getResponseBody().flush();
      // A 100 ms pause keeps the last byte apart from the rest.
      try { Thread.sleep(100); } catch (InterruptedException e) { throw new RuntimeException(e); }
      ex.getResponseBody().write(r.body(), r.body().length - 1, 1);
      ex.close();
    });
  }

  @After
  public void tearDown() {
    server.stop(0);
  }

  private static HttpServer startServer() throws Exception {
    // Port 0 binds a free port; the backlog of 0 leaves the system default.
    HttpServer s = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
    s.start();
    return s;
  }

  private String url(String path) {
    return "http://127.0.0.1:" + server.getAddress().getPort() + path;
  }

  private static String refusedUrl() throws Exception {
    HttpServer s = startServer();
    s.stop(0);
    // The server that held this port is already stopped, so connecting to it is refused.
    return "http://127.0.0.1:" + s.getAddress().getPort() + "/gone";
  }

  @Test
  public void modelDownloaderWritesBodyAndReportsStartProgressAndCompletion() throws Exception {
    byte[] data = new byte[1000];
    // The byte cast wraps, so the values run 0 to 255 and then start again at 0.
    for (int i = 0; i < data.length; i++) data[i] = (byte) i;
    routes.put("/app.apk", new Reply("application/octet-stream", null, data));
    File local = new File(AppConfig.tmpDir, "app.apk");
    FileDownloader downloader = new FileDownloader(ctx);
    downloader.setListener(events);

    assertTrue(downloader.download(url("/app.apk"), local.getPath()));
    assertArrayEquals(data, Files.readAllBytes(local.toPath()));
    // onStart gets the Content-Length of 1000, and the last progress is 100 even though the final
    // read was only one byte.
    assertEquals(1000, events.started);
    assertEquals(100, (int) events.progress.get(events.progress.size() - 1));
    assertTrue(events.completed);
  }

  @Test
  public void modelDownloaderFailsOn404WithoutWritingAndReportsRefusedConnection() throws Exception {
    File local = new File(AppConfig.tmpDir, "none.apk");
    FileDownloader downloader = new FileDownloader(ctx);
    downloader.setListener(events);

    assertFalse(downloader.download(url("/none.apk"), local.getPath()));
    // A 404 returns false without calling any listener and without creating the file.
    assertFalse(events.completed || events.errored || local.exists());

    assertFalse(downloader.download(refusedUrl(), local.getPath()));
    // A refused connection, unlike a 404, reports onError.
    assertTrue(events.errored);
    assertFalse(events.completed);
  }

  @Test
  public void recommendDownloadsWriteFileAndNotifyOnlyOnSuccess() throws Exception {
    routes.put("/list.json", new Reply("application/json; charset=UTF-8", null, "{\"a\":1}".getBytes()));
    routes.put("/icon.png", new Reply("image/png", null, new byte[] {1, 2, 3}));
    com.dordador.recommend.FileDownloader downloader = new com.dordador.recommend.FileDownloader(ctx);
    downloader.setListener(events);
    File dir = new File(StorageUtil.getBasePath() + "rec");

    // downloadTextFile saves the JSON text under the recommend base path in the rec folder and
    // calls onFinished.
    assertTrue(downloader.downloadTextFile(url("/list.json"), "rec", "list.json"));
    assertTrue(events.finished);
    assertEquals("{\"a\":1}", new String(Files.readAllBytes(new File(dir, "list.json").toPath())));

    events.finished = false;
    assertTrue(downloader.downloadFile(url("/icon.png"), "rec", "icon.png"));
    assertTrue(events.finished);
    assertArrayEquals(new byte[] {1, 2, 3}, Files.readAllBytes(new File(dir, "icon.png").toPath()));

    events.finished = false;
    // 204 with length -1 sends no body; an empty reply counts as a failure, as do the 404s below,
    // and none of them calls onFinished.
    server.createContext("/empty", ex -> { ex.sendResponseHeaders(204, -1); ex.close(); });
    assertFalse(downloader.downloadTextFile(url("/empty"), "rec", "empty.json"));
    assertFalse(downloader.downloadTextFile(url("/no.json"), "rec", "no.json"));
    assertFalse(downloader.downloadFile(url("/no.png"), "rec", "no.png"));
    assertFalse(events.finished);
  }

  @Test
  public void recommendDownloadsToastNetworkErrorOnRefusedConnection() throws Exception {
    String networkError = ctx.getString(R.string.network_error);
    com.dordador.recommend.FileDownloader downloader = new com.dordador.recommend.FileDownloader(ctx);

    assertFalse(downloader.downloadFile(refusedUrl(), "rec", "a.png"));
    assertEquals(networkError, ShadowToast.getTextOfLatestToast());
    // Reset so that the second check cannot pass on the toast left from the first.
    ShadowToast.reset();
    assertFalse(downloader.downloadTextFile(refusedUrl(), "rec", "a.json"));
    assertEquals(networkError, ShadowToast.getTextOfLatestToast());
  }

  @Test
  public void requestJsonAsksForGzipAndDecodesGzipAndContentTypeCharset() throws Exception {
    ByteArrayOutputStream zipped = new ByteArrayOutputStream();
    try (GZIPOutputStream gz = new GZIPOutputStream(zipped)) {
      gz.write("{\"msg\":\"packed\"}".getBytes());
    }
    // The body is gzip bytes with a Content-Encoding header, so decoding works only if the client
    // unpacks it.
    routes.put("/gz", new Reply("application/json", "gzip", zipped.toByteArray()));
    routes.put("/gbk", new Reply("application/json; charset=GBK", null,
        "{\"msg\":\"中文图片\"}".getBytes(Charset.forName("GBK"))));

    assertEquals("packed", HttpHelper.requestJson(ctx, url("/gz")).getString("msg"));
    // Read right after the /gz request, so it is the header that request sent.
    assertEquals("gzip", acceptEncoding);
    // The bytes are GBK, so decoding with UTF-8 would break the text; the charset must be taken
    // from Content-Type.
    assertEquals("中文图片", HttpHelper.requestJson(ctx, url("/gbk")).getString("msg"));
  }
}
