/*
 * Callbacks a file download uses to report its start, its progress, a failure and its completion.
 */
package com.dordador.textimage.model;

public interface DownloadListener {
  public void onStart(long totalSize);
  public void onProgress(int percent);
  public void onError();
  public void onComplete();
}
