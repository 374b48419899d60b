/*
 * Shows recommended apps in groups in an expandable list and lets the user tick apps that are not
 * installed. It downloads the ticked ones on a background thread and shows progress in a
 * status-bar notification. Shared state lives in static lists (groups, per-group child lists,
 * pending downloads) and static download fields, plus package-visible fields that
 * ChildClickListener, DownloadHandler and DownloadTask change directly. onCreate builds the
 * dialog, adapter and notification, and each onResume starts a CacheLoadTask thread.
 * DownloadHandler applies list and download updates on the UI thread.
 */
package com.dordador.recommend;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.StatFs;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ProgressBar;
import android.widget.RemoteViews;
import android.widget.Toast;

import com.dordador.textimage.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 应用推荐主界面
 */
public class AppRecommendActivity extends Activity implements View.OnClickListener {

    ExpandableListView expandableList;
    ExpandableAppAdapter adapter;
    ProgressBar updateProgressBar;
    private Thread loadThread;
    /**
     * Static, so it outlives a recreated activity; it is set to true when a DownloadTask thread
     * starts and cleared by DownloadHandler on failure or after the last queued app, and while
     * true onClick queues apps instead of starting a second thread.
     */
    static public boolean isDownloading = false;
    /**
     * Built on the thread that creates the activity, so messages sent from the load and download
     * threads run handleMessage on the UI thread.
     */
    Handler handler = new DownloadHandler(this);
    /**
     * Copies of ticked, uninstalled items in the order they were found; DownloadTask downloads the
     * entry at downloadIndex.
     */
    static List pendingApps = new ArrayList();
    /**
     * groupItems holds AppGroup entries and childItems holds one List of AppItem per group at the
     * same index; both must keep the same length because every loop walks groupItems and indexes
     * childItems with the same i.
     */
    static List groupItems = new ArrayList();
    static List childItems = new ArrayList();
    Button setupButton = null;
    private Button cancelButton = null;
    ProgressDialog waitingDialog = null;
    boolean footerVisible = false;
    NotificationManager notificationManager;
    Notification notification;
    /**
     * One fixed id, so each notify replaces the same notification and cancel removes it.
     */
    int notificationId = 19188886;
    View footerView;
    private Animation showAnimation;
    private Animation hideAnimation;
    /**
     * Running count of ticked items, changed by one at each toggle rather than recounted; it feeds
     * the setup button text and decides footer visibility, and it is reset to 0 whenever the lists
     * are reloaded.
     */
    int selectedCount = 0;
    /**
     * Position in pendingApps of the current download, shown 1-based: index 0 of three queued apps
     * shows "(1/3)".
     */
    int downloadIndex = 0;
    /**
     * Static copies of the current percent and label, kept so a repeated setup click can redraw
     * the notification with them.
     */
    static int downloadProgress = 0;
    static String downloadingAppName = null;
    Thread downloadThread;

    // 判断指定包名的应用是否已安装
    final boolean isPackageInstalled(String packageName) {
        boolean packageExisted = false;
        PackageManager pm = getPackageManager();
        List packageInfos = pm.getInstalledPackages(0);
        for (int i = 0; i < packageInfos.size(); i++) {
            if (((PackageInfo) packageInfos.get(i)).packageName
                    .equalsIgnoreCase(packageName)) {
                packageExisted = true;
                break;
            }
        }
        return packageExisted;
    }

    static boolean cacheFileExists(String cacheFilePath, String fileName) {
        // Joins base path, directory, "/" and file name; onResume passes a directory that already
        // ends in "/", and java.io.File collapses the doubled separator.
        return new File(StorageUtil.getBasePath() + cacheFilePath
                + "/" + fileName).exists();
    }

    /**
     * Always plays the appear animation, loaded once and reused, so callers check footerVisible
     * first to avoid replaying it.
     */
    final void showFooter() {
        footerView.setVisibility(View.VISIBLE);
        if (showAnimation == null) {
            showAnimation = AnimationUtils.loadAnimation(this,
                    R.anim.footer_appear);
        }
        footerView.startAnimation(showAnimation);
    }

    final void hideFooter() {
        // Returns early when the footer is already GONE, so the disappear animation plays only on
        // a real change even though cancel and setup call this unconditionally.
        if (footerView.getVisibility() != View.GONE) {
            footerView.setVisibility(View.GONE);
            if (hideAnimation == null) {
                hideAnimation = AnimationUtils.loadAnimation(this,
                        R.anim.footer_disappear);
            }
            footerView.startAnimation(hideAnimation);
        }
    }

    public final void updateNotification() {
        // Changes made to notification.contentView appear only after this call reposts the shared
        // Notification.
        notificationManager.notify(notificationId, notification);
    }

    // Button点击事件
    @Override
    public void onClick(View v) {
        // Group and child check areas read their positions from a ListPosition stored in the
        // view's tag.
        switch (v.getId()) {
        case R.id.setup:
            // Without a connection nothing is queued and only a toast is shown.
            if (HttpHelper.isNetworkConnected(AppRecommendActivity.this)) {
                hideFooter();
                footerVisible = false;

                // With an empty queue every ticked, uninstalled item is copied in. Otherwise each
                // one is compared by identifier with the queue and added only if absent, so
                // pressing setup during a download appends new picks without duplicates: with A
                // and B queued and B and C ticked, only C is added, giving three entries.
                if (pendingApps.size() == 0) {
                    for (int i = 0; i < groupItems.size(); i++) {
                        for (int j = 0; j < ((List) childItems.get(i)).size(); j++) {
                            if (!((AppItem) ((List) childItems.get(i)).get(j))
                                    .isInstalled()
                                    && ((AppItem) ((List) childItems.get(i))
                                            .get(j)).isSelected()) {
                                // Copy only what the download needs, so later changes to list
                                // items leave the queue unchanged.
                                AppItem appItem = new AppItem();
                                appItem.setName(((AppItem) ((List) childItems
                                        .get(i)).get(j)).getName());
                                appItem.setIdentifier(((AppItem) ((List) childItems
                                        .get(i)).get(j)).getIdentifier());
                                appItem.setDownloadUrl(((AppItem) ((List) childItems
                                        .get(i)).get(j)).getDownloadUrl());
                                pendingApps.add(appItem);
                            }
                        }
                    }
                } else {
                    for (int i = 0; i < groupItems.size(); i++) {
                        for (int j = 0; j < ((List) childItems.get(i)).size(); j++) {
                            if (!((AppItem) ((List) childItems.get(i)).get(j))
                                    .isInstalled()
                                    && ((AppItem) ((List) childItems.get(i))
                                            .get(j)).isSelected()) {
                                boolean contains = false;
                                for (int k = 0; k < pendingApps.size(); k++) {
                                    if (((AppItem) ((List) childItems.get(i))
                                            .get(j))
                                            .getIdentifier()
                                            .equals(((AppItem) pendingApps
                                                    .get(k)).getIdentifier())) {
                                        contains = true;
                                    }
                                }
                                if (!contains) {
                                    AppItem appItem = new AppItem();
                                    appItem.setName(((AppItem) ((List) childItems
                                            .get(i)).get(j)).getName());
                                    appItem.setIdentifier(((AppItem) ((List) childItems
                                            .get(i)).get(j)).getIdentifier());
                                    appItem.setDownloadUrl(((AppItem) ((List) childItems
                                            .get(i)).get(j)).getDownloadUrl());
                                    pendingApps.add(appItem);
                                }
                            }
                        }
                    }
                }

                // Starts a thread only when no download runs and no thread reference is held;
                // DownloadHandler clears both when the queue ends or fails.
                if (!isDownloading) {
                    if (downloadThread == null) {
                        downloadThread = new Thread(new DownloadTask(this));
                        downloadThread.start();
                        isDownloading = true;
                        updateNotification();// 更新通知栏
                    }
                } else {
                    // With a download already running, redraws the notification from the stored
                    // static order, name and percent, then reports the new queue size in a toast.
                    if (downloadIndex < pendingApps.size()) {
                        notification.contentView.setTextViewText(
                                R.id.download_order,
                                "(" + (downloadIndex + 1) + "/"
                                        + pendingApps.size() + ")");
                    }
                    notification.contentView.setTextViewText(
                            R.id.download_name, downloadingAppName);
                    notification.contentView.setProgressBar(
                            R.id.download_progress, 100, downloadProgress,
                            false);
                    notification.contentView.setTextViewText(R.id.progress_rate,
                            downloadProgress + "/100");
                    updateNotification();
                    Toast.makeText(
                            AppRecommendActivity.this,
                            String.format(getResources().getString(
                                    R.string.download_is_running), pendingApps
                                    .size()), Toast.LENGTH_LONG).show();
                }
            } else {
                Toast.makeText(AppRecommendActivity.this,
                        R.string.network_unavailable, Toast.LENGTH_LONG).show();
            }
            break;
        case R.id.cancel:
            // Clears every group and item tick; the counter is zeroed to match.
            for (int i = 0; i < groupItems.size(); i++) {
                ((AppGroup) groupItems.get(i)).setChecked(false);
                for (int j = 0; j < ((List) childItems.get(i)).size(); j++) {
                    ((AppItem) ((List) childItems.get(i)).get(j))
                            .setSelected(false);
                }
            }
            selectedCount = 0;
            hideFooter();
            footerVisible = false;
            adapter.notifyDataSetChanged();
            break;
        case R.id.group_expanded:
            // Toggles only the tapped group; the adapter is refreshed so the row can redraw its
            // expand state.
            int groupPosition = ((ListPosition) v.getTag()).getGroupPosition();
            if (expandableList.isGroupExpanded(groupPosition)) {
                expandableList.collapseGroup(groupPosition);
            } else {
                expandableList.expandGroup(groupPosition);
            }
            adapter.notifyDataSetChanged();
            break;
        case R.id.group_check_click_area:
            groupPosition = ((ListPosition) v.getTag()).getGroupPosition();
            // Unchecking a group unticks only its ticked, uninstalled items and checking ticks
            // only unticked, uninstalled ones, so the count moves by exactly the number flipped:
            // in a group of four with one installed and one already ticked, checking adds 2.
            if (((AppGroup) groupItems.get(groupPosition)).isChecked()) {
                ((AppGroup) groupItems.get(groupPosition)).setChecked(false);
                for (int i = 0; i < adapter.getChildrenCount(groupPosition); i++) {
                    if (!((AppItem) ((List) childItems.get(groupPosition))
                            .get(i)).isInstalled()
                            && ((AppItem) ((List) childItems
                                    .get(groupPosition)).get(i)).isSelected()) {
                        ((AppItem) ((List) childItems.get(groupPosition)).get(i))
                                .setSelected(false);
                        selectedCount--;
                    }
                }
                setupButton.setText(String.format(getResources().getString(
                        R.string.button_setup), selectedCount));

            } else {
                ((AppGroup) groupItems.get(groupPosition)).setChecked(true);
                for (int i = 0; i < adapter.getChildrenCount(groupPosition); i++) {
                    if (!((AppItem) ((List) childItems.get(groupPosition))
                            .get(i)).isInstalled()
                            && !((AppItem) ((List) childItems
                                    .get(groupPosition)).get(i)).isSelected()) {
                        ((AppItem) ((List) childItems.get(groupPosition)).get(i))
                                .setSelected(true);
                        selectedCount++;
                    }
                }
                setupButton.setText(String.format(getResources().getString(
                        R.string.button_setup), selectedCount));

            }

            adapter.notifyDataSetChanged();

            // Shows the footer when the count rises above zero while hidden and hides it when the
            // count falls to zero or below.
            if (!footerVisible) {
                if (selectedCount > 0) {
                    showFooter();
                    footerVisible = true;
                }
            } else {
                if (footerVisible && selectedCount <= 0) {
                    hideFooter();
                    footerVisible = false;
                }
            }

            break;
        case R.id.child_check_click_area:
            groupPosition = ((ListPosition) v.getTag()).getGroupPosition();
            int childPosition = ((ListPosition) v.getTag()).getChildPosition();

            // Same toggle as ChildClickListener; installed items are ignored, but the footer check
            // below still runs.
            if (!((AppItem) ((List) childItems.get(groupPosition)).get(childPosition))
                    .isInstalled()) {
                if (!((AppItem) ((List) childItems.get(groupPosition)).get(childPosition))
                        .isSelected()) {
                    ((AppItem) ((List) childItems.get(groupPosition)).get(childPosition))
                            .setSelected(true);
                    selectedCount++;
                    setupButton.setText(String.format(getResources().getString(
                            R.string.button_setup), selectedCount));
                } else {
                    ((AppItem) ((List) childItems.get(groupPosition)).get(childPosition))
                            .setSelected(false);
                    selectedCount--;
                    setupButton.setText(String.format(getResources().getString(
                            R.string.button_setup), selectedCount));
                }
            }

            adapter.notifyDataSetChanged();

            if (!footerVisible) {
                if (selectedCount > 0) {
                    showFooter();
                    footerVisible = true;
                }
            } else {
                if (footerVisible && selectedCount <= 0) {
                    hideFooter();
                    footerVisible = false;
                }
            }

            break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.recommend);

        // 创建一个进度提示框,显示正在加载推荐程序列表信息
        waitingDialog = new ProgressDialog(AppRecommendActivity.this);
        // Indeterminate and cancelable; onResume shows it only when no cache file exists yet.
        waitingDialog.setTitle(getResources().getString(
                R.string.waiting_dialog_title));
        waitingDialog.setMessage(getResources().getString(
                R.string.waiting_dialog_content));
        waitingDialog.setIndeterminate(true);
        waitingDialog.setCancelable(true);
        updateProgressBar = (ProgressBar) findViewById(R.id.update_progress);

        // Button setup
        setupButton = (Button) findViewById(R.id.setup);
        cancelButton = (Button) findViewById(R.id.cancel);
        footerView = findViewById(R.id.footer_organize);
        cancelButton.setOnClickListener(this);
        setupButton.setOnClickListener(this);

        // 填充listView
        adapter = new ExpandableAppAdapter(AppRecommendActivity.this,
                AppRecommendActivity.this);
        expandableList = (ExpandableListView) findViewById(R.id.list);
        expandableList.setAdapter(adapter);
        expandableList.setGroupIndicator(null);
        // Hidden until DownloadHandler has lists to show (messages 3 and 5 make it visible).
        expandableList.setVisibility(View.GONE);

        // 子栏目的点击事件
        expandableList.setOnChildClickListener(new ChildClickListener(this));
        notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        // create notification
        int icon = R.drawable.icon_download;
        CharSequence tickerText = getResources().getString(R.string.notification_download_start);
        long when = System.currentTimeMillis();
        // Built once and reused for every download; its RemoteViews hold the name, order, progress
        // bar and rate text updated by DownloadTask, DownloadHandler and onClick, and the bar
        // starts indeterminate until the first download sets it.
        notification = new Notification(icon, tickerText, when);

        notification.contentView = new RemoteViews(getPackageName(),R.layout.download_notification);
        notification.contentView.setProgressBar(R.id.download_progress, 100, 0, true);
        // Tapping the notification opens this activity.
        Intent notificationIntent = new Intent(this,AppRecommendActivity.class);
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0,notificationIntent, 0);
        notification.contentIntent = pendingIntent;

        RecommendConfig.useSecureUrl();
    }

    @Override
    protected void onResume() {
        float blockSize = 0;
        if (StorageUtil.isStorageReady()) {
            // 可用空间不足20MB时提示
            String path = Environment.getExternalStorageDirectory().toString();
            StatFs stat = new StatFs(path);
            // Free space is available blocks times block size as a float: 5120 blocks of 4096
            // bytes is 20,971,520 bytes, which is exactly 20 MB and so triggers the warning.
            blockSize = (float) stat.getAvailableBlocks()
                    * stat.getBlockSize();
            if (blockSize / 1024.0F / 1024.0F <= 20.0F) {
                Toast.makeText(this, R.string.sdcard_low_space,
                        Toast.LENGTH_LONG).show();
            }
            // 没有缓存时显示等待对话框
            if (!cacheFileExists("dordador/recommendCache/", "cache.json")) {
                waitingDialog.show();
            } else {
                updateProgressBar.setVisibility(View.VISIBLE);
            }
        } else {
            Toast.makeText(this, R.string.sdcard_not_exist, Toast.LENGTH_LONG)
                    .show();
        }

        if (!HttpHelper.isNetworkConnected(AppRecommendActivity.this)) {
            Toast.makeText(AppRecommendActivity.this,
                    R.string.network_unavailable, Toast.LENGTH_LONG).show();
        }

        // A new load thread starts on every resume, and the selection is reset because the lists
        // will be rebuilt with unticked items.
        loadThread = new Thread(new CacheLoadTask(this));
        loadThread.start();

        selectedCount = 0;
        footerView.setVisibility(View.GONE);
        footerVisible = false;
        super.onResume();
    }

}
