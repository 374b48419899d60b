/*
 * Downloads a URL to a local file with the shared client from HttpHelper and reports to an
 * optional DownloadListener. download blocks for the whole transfer. On a 2xx status it calls
 * onStart with the content length, streams the body to localFile in 1 KB chunks while reporting
 * progress, then reports 100, calls onComplete and returns true. Protocol and I/O failures call
 * onError and return false, while a non-2xx status returns false with no callback. The listener
 * must be set before download for it to receive any of these calls.
 */
package com.dordador.textimage.model;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;

public final class FileDownloader {
  /**
   * May stay null; every callback path checks it before calling.
   */
  private DownloadListener listener;

  private Context context;

  public FileDownloader(final Context context) {
    this.context = context;
  }

  private void notifyError() {
    if (this.listener != null) {
      this.listener.onError();
    }
  }

  private void notifyProgress(final int percent) {
    if (this.listener != null) {
      this.listener.onProgress(percent);
    }
  }

  public final void setListener(final DownloadListener listener) {
    this.listener = listener;
  }

  public final boolean download(final String remoteFile, final String localFile) {
    final File tmpDirFile = new File(AppConfig.tmpDir);
    if (!tmpDirFile.exists()) {
      tmpDirFile.mkdirs();
    }
    final HttpClient httpClient = HttpHelper.getHttpClient(this.context);
    final HttpGet httpGet = new HttpGet(remoteFile);
    HttpResponse httpResponse;
    InputStream inputStream = null;
    FileOutputStream fileOutputStream = null;
    try {
      httpResponse = httpClient.execute(httpGet);
      if (HttpHelper.isSuccessCode(httpResponse.getStatusLine().getStatusCode())) {
        final HttpEntity entity = httpResponse.getEntity();
        final long totalSize = entity.getContentLength();
        if (this.listener != null) {
          this.listener.onStart(totalSize);
        }
        inputStream = entity.getContent();
        final byte[] buffer = new byte[1024];
        final File file = new File(localFile);
        // Any old file is deleted and created again, so the download never appends to earlier
        // content.
        if (file.exists()) {
          file.delete();
        }
        file.createNewFile();
        fileOutputStream = new FileOutputStream(file);
        int readCount = 0;
        long downloadedSize = 0L;
        int lastPercent = 0;
        int previousPercent = 0;
        while ((readCount = inputStream.read(buffer)) != -1) {
          fileOutputStream.write(buffer, 0, readCount);
          downloadedSize += readCount;
          // Worked example: with totalSize 10000, after 700 bytes the percent is 7, and since 7 -
          // 0 > 5 it reports 7; the next report waits until the percent reaches 13.
          lastPercent = (int) (((float) downloadedSize / (float) totalSize) * 100);
          // report progress only in steps of more than 5 percent
          if (lastPercent - previousPercent > 5) {
            this.notifyProgress(lastPercent);
            previousPercent = lastPercent;
          }
        }
        fileOutputStream.close();
        // Consuming the entity after the full read releases the connection to the pool before the
        // final callbacks run.
        entity.consumeContent();
        this.notifyProgress(100);
        if (this.listener != null) {
          this.listener.onComplete();
        }
        return true;
      }
      // an error answer's body is consumed too, so that its connection goes back to the pool
      if (httpResponse.getEntity() != null) {
        httpResponse.getEntity().consumeContent();
      }
    } catch (final ClientProtocolException e) {
      e.printStackTrace();
      this.notifyError();
    } catch (final IOException e) {
      e.printStackTrace();
      this.notifyError();
    } finally {
      // Runs on every path, so both streams are closed even when a read or write fails partway.
      AppUtils.closeQuietly(fileOutputStream);
      AppUtils.closeQuietly(inputStream);
    }
    return false;
  }
}
