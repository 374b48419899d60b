/*
 * Applies the results of background work to AppRecommendActivity on the UI thread, chosen by
 * msg.what. Message 0 is a finished download, 1 a failed one and 2 a progress value. Message 3
 * rebuilds the lists from the cached JSON file, 4 is a failed update and 5 redisplays the current
 * lists. It writes the activity's fields and static lists directly. Whenever the queue completes
 * or fails, it resets the queue, index, thread reference and isDownloading together and cancels
 * the notification.
 */
package com.dordador.recommend;

import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Toast;

import com.dordador.textimage.R;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

final class DownloadHandler extends Handler {
    final AppRecommendActivity activity;

    DownloadHandler(AppRecommendActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void handleMessage(Message msg) {
        switch (msg.what) {
        // msg.obj must hold the saved file name; the queue is reset only once downloadIndex has
        // reached the queue size.
        case 0:// 下载成功
            Toast.makeText(activity, R.string.download_complete,
                    Toast.LENGTH_LONG).show();
            if (activity.downloadIndex < AppRecommendActivity.pendingApps.size()) {
            } else {
                AppRecommendActivity.pendingApps.clear();
                activity.downloadIndex = 0;
                activity.downloadThread = null;
                AppRecommendActivity.isDownloading = false;
                activity.notificationManager.cancel(activity.notificationId);// 取消通知
            }
            // The APK is handed to the system installer through an ACTION_VIEW intent with the
            // package-archive MIME type.
            String path = StorageUtil.getBasePath()
                    + "dordador/recommendDownLoad/" + "/" + msg.obj.toString();
            Uri uri = Uri.fromFile(new File(path));
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setDataAndType(uri, "application/vnd.android.package-archive");
            activity.startActivity(intent);
            break;
        case 1:// 下载失败
            Toast.makeText(activity, R.string.download_failure,
                    Toast.LENGTH_LONG).show();
            AppRecommendActivity.pendingApps.clear();
            activity.downloadIndex = 0;
            activity.downloadThread = null;
            AppRecommendActivity.isDownloading = false;
            activity.notificationManager.cancel(activity.notificationId);// 取消通知
            break;
        case 2:// 更新进度
            // msg.obj must be an integer percent from 0 to 100 as text; it is parsed for the bar
            // and again for the static field that onClick reuses.
            if (activity.downloadIndex < AppRecommendActivity.pendingApps.size()) {
                activity.notification.contentView.setTextViewText(
                        R.id.download_order,
                        "(" + (activity.downloadIndex + 1) + "/"
                                + AppRecommendActivity.pendingApps.size() + ")");
            }

            activity.notification.contentView
                    .setProgressBar(R.id.download_progress, 100,
                            Integer.parseInt(msg.obj.toString()), false);
            AppRecommendActivity.downloadProgress = Integer.parseInt(msg.obj.toString());
            activity.notification.contentView.setTextViewText(
                    R.id.progress_rate, msg.obj.toString() + "/100");
            activity.updateNotification();// 更新通知栏
            break;
        case 3:// 进入界面
            String cachePath = "dordador/recommendCache/";
            String cacheName = "cache.json";
            String cacheText = null;
            BufferedReader br = null;
            try {
                File file = new File(StorageUtil.getBasePath() + cachePath
                        + "/" + cacheName);
                String absolutePath = file.getAbsolutePath();
                FileInputStream inputStream = new FileInputStream(absolutePath);
                StringBuffer sb = new StringBuffer();
                br = new BufferedReader(new InputStreamReader(
                        inputStream, "UTF-8"));
                String line;
                // Lines are joined without line breaks, which JSON parsing does not need.
                while ((line = br.readLine()) != null) {
                    sb.append(line);
                }
                cacheText = sb.toString();
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                StorageUtil.closeQuietly(br);
            }
            // 缓存读不出来时报告更新失败，保留已显示的列表
            if (cacheText == null) {
                activity.handler.sendEmptyMessage(4);
                break;
            }

            // The lists are cleared only after a successful read, so an unreadable file keeps the
            // displayed list.
            activity.groupItems.clear();
            activity.childItems.clear();
            Map index = new HashMap();
            try {
                JSONObject jsonObject = new JSONObject(cacheText);
                JSONArray jsonArray = jsonObject.getJSONArray("group_order");
                // Groups are created in group_order order and indexed by name, so each app lands
                // in its group whatever its place in data: with ["Tools","Games"], an app whose
                // group is "Games" goes to childItems[1]. With a duplicated name, the map keeps
                // the later list and the earlier group stays empty.
                for (int i = 0; i < jsonArray.length(); i++) {
                    String groupName = jsonArray.getString(i);
                    AppGroup group = new AppGroup();
                    group.setName(groupName);
                    activity.groupItems.add(group);

                    List childList = new ArrayList();
                    activity.childItems.add(childList);
                    index.put(groupName, childList);
                }

                JSONArray appArray = jsonObject.getJSONArray("data");
                for (int i = 0; i < appArray.length(); i++) {
                    JSONObject appObject = appArray.optJSONObject(i);
                    if (appObject == null)// 不是应用对象的条目跳过
                        continue;
                    AppItem appItem = new AppItem();
                    // Missing fields become empty strings.
                    if (activity.isPackageInstalled(appObject.optString(
                            "identifier", ""))) {
                        appItem.setInstalled(true);
                    } else {
                        appItem.setInstalled(false);
                    }
                    appItem.setName(appObject.optString("name", ""));
                    appItem.setIdentifier(appObject
                            .optString("identifier", ""));
                    appItem.setDescription(appObject.optString("description",
                            ""));
                    appItem.setLogo(appObject.optString("logo", ""));
                    appItem.setDownloadUrl(appObject.optString(
                            "download_url", ""));

                    // 不在分组顺序里的应用没有可放的分组，跳过它，继续解析其余的应用
                    List groupList = (List) index.get(appObject.optString("group"));
                    if (groupList != null)
                        groupList.add(appItem);
                }
            } catch (Exception e) {
                // A parse error is only logged, and whatever was built before it is shown; a
                // missing group_order leaves both lists empty.
                e.printStackTrace();
            }
            activity.adapter.notifyDataSetChanged();
            if (activity.expandableList.getVisibility() != View.VISIBLE) {
                activity.expandableList.setVisibility(View.VISIBLE);
            }
            // Every group is expanded after each load, and the selection resets because the new
            // items start unticked.
            int groupCount = activity.adapter.getGroupCount();
            for (int i = 0; i < groupCount; i++)
                activity.expandableList.expandGroup(i);
            activity.waitingDialog.dismiss();
            activity.updateProgressBar.setVisibility(View.GONE);
            activity.selectedCount = 0;
            activity.footerView.setVisibility(View.GONE);
            activity.footerVisible = false;
            break;
        case 4:// 更新失败
            Toast.makeText(activity, R.string.update_failure,
                    Toast.LENGTH_LONG).show();
            activity.waitingDialog.dismiss();
            activity.updateProgressBar.setVisibility(View.GONE);
            activity.selectedCount = 0;
            activity.footerView.setVisibility(View.GONE);
            activity.footerVisible = false;
            break;
        case 5:
            // Redisplays the lists already in the static fields without reading the file and
            // leaves the dialog and progress bar as they are.
            activity.adapter.notifyDataSetChanged();
            if (activity.expandableList.getVisibility() != View.VISIBLE) {
                activity.expandableList.setVisibility(View.VISIBLE);
            }
            int shownGroupCount = activity.adapter.getGroupCount();
            for (int i = 0; i < shownGroupCount; i++)
                activity.expandableList.expandGroup(i);
            activity.selectedCount = 0;
            activity.footerView.setVisibility(View.GONE);
            activity.footerVisible = false;
            break;
        }
    }
}
