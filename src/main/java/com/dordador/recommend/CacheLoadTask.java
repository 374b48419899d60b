/*
 * Runs off the main thread to fill the recommendation list. If a cache file exists it first sends
 * message 3 to the activity's handler. It then downloads a fresh copy over the cache and sends
 * message 3 or 4. Finally it fetches each app's icon and sends message 5. Handler messages are the
 * only link to the main thread, and icon loading waits until the main thread has handled the list
 * message, so the loop walks the rebuilt items.
 */
package com.dordador.recommend;

import android.graphics.BitmapFactory;

import java.io.InputStream;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;

/**
 * 加载推荐列表：先显示缓存，再从服务器更新缓存并显示，最后下载各应用的图标
 */
final class CacheLoadTask implements Runnable {
    private static final String CACHE_PATH = "dordador/recommendCache/";
    private static final String CACHE_NAME = "cache.json";
    private final AppRecommendActivity activity;

    CacheLoadTask(AppRecommendActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        if (AppRecommendActivity.cacheFileExists(CACHE_PATH, CACHE_NAME)) {
            activity.handler.sendEmptyMessage(3);
        }
        // Stays false when the download throws, so a failure leads to message 4 rather than 3.
        boolean updated = false;
        try {
            updated = new FileDownloader(activity).downloadTextFile(
                    RecommendConfig.recommendUrl, CACHE_PATH, CACHE_NAME);
        } catch (Exception e) {
            e.printStackTrace();
        }
        activity.handler.sendEmptyMessage(updated ? 3 : 4);
        // 等主线程按列表重建好各应用项之后，再给它们加载图标
        final CountDownLatch shown = new CountDownLatch(1);
        // The runnable queues behind message 3 or 4 on the same handler, so the latch opens only
        // after that message has been handled; an interrupt ends the task with no icons loaded.
        activity.handler.post(new Runnable() {
            @Override
            public void run() {
                shown.countDown();
            }
        });
        try {
            shown.await();
        } catch (InterruptedException e) {
            return;
        }
        for (Object group : AppRecommendActivity.childItems.toArray()) {
            for (Object child : ((List) group).toArray()) {
                loadIcon((AppItem) child);
            }
        }
        activity.handler.sendEmptyMessage(5);
    }

    private void loadIcon(AppItem appItem) {
        try {
            HttpResponse response = HttpHelper.getHttpClient(activity).execute(
                    new HttpGet(appItem.getLogo()));
            HttpEntity entity = response.getEntity();
            if (HttpHelper.isSuccessStatus(response.getStatusLine().getStatusCode())) {
                InputStream inputStream = entity.getContent();
                appItem.setIcon(BitmapFactory.decodeStream(inputStream));
                StorageUtil.closeQuietly(inputStream);
            }
            // Consumed on every status, not only on success, to release the response; any
            // exception leaves the icon null, and the adapter then shows the default icon.
            entity.consumeContent();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
