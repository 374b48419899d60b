/*
 * Chains downloads of the chosen apps one after another. Each finish advances the activity's
 * downloadIndex, posts message 0 with the finished file name, and starts the next pending app
 * while any remain. Progress goes out as message 2.
 */
package com.dordador.recommend;

/**
 * 推荐应用的下载监听：更新进度，下载完成后打开安装界面并开始下载下一个选中的应用
 */
final class DownloadCallback implements DownloadListener {
    private final DownloadTask task;

    DownloadCallback(DownloadTask task) {
        this.task = task;
    }

    @Override
    public final void onProgress(int progress) {
        task.activity.handler.obtainMessage(2, progress).sendToTarget();
    }

    @Override
    public final void onFinished() {
        String finishedFile = task.fileName;
        task.activity.downloadIndex++;
        task.activity.handler.obtainMessage(0, finishedFile).sendToTarget();
        if (task.activity.downloadIndex < AppRecommendActivity.pendingApps.size()) {
            task.startDownload(task.activity.downloadIndex);
        }
    }
}
