/*
 * Callback that FileDownloader reports to: percent progress, then completion.
 */
package com.dordador.recommend;

/**
 * 下载监听
 */
public interface DownloadListener {

    public abstract void onFinished();

    public abstract void onProgress(int progress);

}
