/*
 * Main screen of the app. On launch it imports the bundled texts when the stored version mark
 * differs and loads all texts into five swipeable grids of eight. It wires the bottom buttons to
 * the other screens and runs a version check on a background thread at most once per stored day
 * stamp. The check's result is shown by onUpdateInfoReceived as an optional or mandatory update
 * dialog. Its listeners start the download and use the static helpers here for progress
 * notifications and flags. One shared preferences file holds the check day, version mark, theme,
 * notification, md5, finish and analytics flags. A persistent notification can reopen this screen,
 * and back must be pressed twice to leave.
 */
package com.dordador.textimage;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.res.AssetManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RemoteViews;
import android.widget.TextView;
import android.widget.Toast;

import com.flurry.android.FlurryAgent;
import com.dordador.recommend.AppRecommendActivity;
import com.dordador.textimage.db.TextImageDao;
import com.dordador.textimage.model.AppConfig;
import com.dordador.textimage.model.AppSettings;
import com.dordador.textimage.model.AppUtils;
import com.dordador.textimage.model.ChannelUtils;
import com.dordador.textimage.model.FavoriteDbFiles;
import com.dordador.textimage.model.FavoriteItem;
import com.dordador.textimage.model.FileDownloader;
import com.dordador.textimage.model.HttpHelper;
import com.dordador.textimage.model.VersionInfo;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.Calendar;
import java.util.List;

public class TextImageActivity extends Activity implements OnClickListener, OnItemClickListener{

	public static long downloadTotalSize = 0;
	public static long downloadProgress = 0;
	private ScrollLayout scrollLayout;
	private GridView []gridViews;
	private ImageGridAdapter []pageAdapters;
	private TextView aboutTextButton;
	private TextView settingTextButton;
	private TextView favoriteTextButton;
	private TextView createTextButton;
	private LinearLayout aboutLinearButton;
	private LinearLayout recommendLinearButton;
	private LinearLayout settingLinearButton;
	private LinearLayout favoriteLinearButton;
	private LinearLayout createLinearButton;
	ImageView[] indicatorImages;
	private LinearLayout pageIndicatorLayout;
	ImageView pageImage;
	/**
	 * Created in onCreate, before its listener is attached, and reports download events back
	 * through TextImageDownloadListener.
	 */
	FileDownloader updateDownloader = null;
	VersionInfo appUpdateInfo = null;
	Handler handler = null;
	/**
	 * Static so UpdateConfirmListener can read it; onUpdateInfoReceived sets it before the update
	 * dialog is shown.
	 */
	static String downloadPath = null;
	Notification downloadNotification = null;
	NotificationManager downloadNotificationManager = null;
	/**
	 * Index of the visible page; it picks the selected indicator dot, the page image and the
	 * adapter that onItemClick reads.
	 */
	int currentPage = 0;
	/**
	 * Six theme-specific page images, filled in initViews and indexed by currentPage.
	 */
	int []pageDrawables = new int[6];
	private Notification notification = null;
	private NotificationManager notificationManager = null;
	private String activityClassName = "com.dordador.textimage.TextImageActivity";
	/**
	 * Set in onCreate so code outside the activity can reach an instance; it keeps pointing at the
	 * last one created.
	 */
	public static TextImageActivity instance = null;
	private String flurryKey = "YOUR_apiKey_goes_HERE";
	private String backupKey = "YOUR_novelubo_apiKey";
	/**
	 * True after one back press; onClick, onItemClick and onResume clear it, so the quit
	 * confirmation starts over after any other action.
	 */
	boolean backPressed = false;
	/**
	 * Accumulated rotation in degrees, used as the start angle of the next rotatePageImage
	 * animation.
	 */
	float pageImageRotation = 0;
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        instance = this;
        downloadNotificationManager = (NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);
        SharedPreferences sp = getSharedPreferences("com.dordador.textiamge", MODE_PRIVATE);
		int day = sp.getInt("mypreferencevesiontimecurrentday", 0);
        Calendar today = Calendar.getInstance();
        // Day stamp year*1000 + day-of-year; day-of-year never exceeds 366, so each day gets its
        // own number, e.g. year Y and day 45 give Y*1000+45. Once saveUpdateCheckDay stores
        // today's stamp, later launches on the same day skip the check.
        int currentTime = today.get(Calendar.YEAR) * 1000 + today.get(Calendar.DAY_OF_YEAR);
        if (currentTime != day)
        {//当前日期和上次检查更新的日期不一致时检查新版本
        	// The network check runs on its own thread so the UI thread is not blocked.
        	Thread versionThread = new Thread(new VersionCheckTask(this));
    		versionThread.start();
        }
        updateDownloader = new FileDownloader(getBaseContext());
        handler = new TextImageHandler(this);
        // Must come before setContentView, which initViews calls, or Android rejects the window
        // feature.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
    	AppUtils.getGridWidth(this);
    	AppUtils.getDisplayHeight(this);
    	SharedPreferences myPrefer = this.getSharedPreferences("com.dordador.textiamge", MODE_PRIVATE);
        String firstuse = myPrefer.getString("mypreferencesfirstuse", null);
        int versionCode = AppUtils.getVersionCode(getBaseContext());
		
        // Runs on first launch and after every version change, because the stored mark is the
        // versionCode as text.
        if(firstuse == null || !firstuse.equals(versionCode+""))
        {
        	// The bundled text asset is parsed and saved before initViews, which loads the text
        	// list through TextImageDao.
        	String content = readAssetText("text.txt");
        	AppUtils.parseAndSaveTexts(content, getBaseContext());
        	Editor myPrefEditor = getSharedPreferences("com.dordador.textiamge", MODE_PRIVATE).edit();
        	myPrefEditor.putString("mypreferencesfirstuse", versionCode+"");
        	// A new version also switches the notification and theme preferences back off.
        	myPrefEditor.putBoolean("mypreferencenotificationflag", false);
        	myPrefEditor.putBoolean("mypreferencethemeflag", false);
        	myPrefEditor.commit();
        	BackgroundInitThread backgroundThread = new BackgroundInitThread(this);
        	backgroundThread.start();
        }
        // Must precede the notification code below, because initViews assigns notificationManager.
        initViews();
        
        //检查主界面是否是从通知面板上启动的
		Intent intent = this.getIntent();
        // True only when launched from the persistent notification's intent; any other launch
        // defaults to false.
        AppSettings.finishAfterAction = intent.getBooleanExtra("notification_flag", false);
        Log.d("textimage", AppSettings.finishAfterAction+"");
        AppSettings.pinkTheme = AppUtils.isPreferenceThemeEnabled(getBaseContext());
        if(AppSettings.pinkTheme)
        {
        	this.getWindow().setBackgroundDrawableResource(R.drawable.main_background_pink);
        }
        else
        {
        	this.getWindow().setBackgroundDrawableResource(R.drawable.main_background);
        }
        aboutLinearButton.setOnClickListener(this);
        recommendLinearButton.setOnClickListener(this);
        settingLinearButton.setOnClickListener(this);
        favoriteLinearButton.setOnClickListener(this);
        createLinearButton.setOnClickListener(this);
        
        gridViews[0].setOnItemClickListener(this);
        gridViews[1].setOnItemClickListener(this);
        gridViews[2].setOnItemClickListener(this);
        gridViews[3].setOnItemClickListener(this);
        gridViews[4].setOnItemClickListener(this);
        
        updateDownloader.setListener(new TextImageDownloadListener(this));
        scrollLayout.setPageListener(new PageIndicatorListener(this));
        // With the preference on, posts a notification the user cannot clear that reopens this
        // activity; with it off, the same ID 721721 is cancelled so none is left behind.
        if(myPrefer.getBoolean("mypreferencenotificationflag", false))
        {
        	CharSequence appName = getBaseContext().getResources().getString(R.string.app_name);
            notification = new Notification(R.drawable.notification, appName,  
                    System.currentTimeMillis());  
            notification.flags |= Notification.FLAG_NO_CLEAR;
            Intent fromNotificationIntent = new Intent(this, TextImageActivity.class);
            fromNotificationIntent.putExtra("notification_flag", true);
            // SINGLE_TOP reuses an instance already at the top of the task instead of stacking
            // another; FLAG_UPDATE_CURRENT replaces the extras of an existing matching
            // PendingIntent.
            fromNotificationIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            PendingIntent contentIntent = PendingIntent.getActivity(this, 0,  
            		fromNotificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);  
            notification.setLatestEventInfo(this, appName, getResources().getString(R.string.notification_prompt), contentIntent);  
            notificationManager.notify(721721, notification);
        }
        else
        {
        	((NotificationManager)getSystemService(NOTIFICATION_SERVICE)).cancel(721721);
        }
    }
    
    /**
     * Inflates the main layout, reloads AppSettings.texts from the database, splits it into five
     * pages, builds one indicator dot per page and applies the theme images. currentPage must
     * already be valid, since it picks the selected dot and the page image.
     */
    private void initViews()
    {
        setContentView(R.layout.main);
        AppSettings.texts.clear();
        
        TextImageDao dao = new TextImageDao(getBaseContext());
    	AppSettings.texts = dao.getAllTexts();
    	// The DAO is closed as soon as the full list has been read.
    	dao.close();
        
    	scrollLayout = (ScrollLayout) findViewById(R.id.main_scroll_layout);
        gridViews = new GridView[5];
        gridViews[0] = (GridView) findViewById(R.id.gride0);
        gridViews[1] = (GridView) findViewById(R.id.gride1);
        gridViews[2] = (GridView) findViewById(R.id.gride2);
        gridViews[3] = (GridView) findViewById(R.id.gride3);
        gridViews[4] = (GridView) findViewById(R.id.gride4);
        pageAdapters = new ImageGridAdapter[5];
        for(int i = 0; i < 5; i ++)
        {
        	 // Page i gets texts i*8 up to (i+1)*8, clamped to the list size; with 36 texts pages
        	 // 0 to 3 get eight each and page 4 gets 32 to 36. subList needs the start not past
        	 // the clamped end, so at least 32 texts must be present.
        	 int end = (i + 1) * 8;
        	 if(end > AppSettings.texts.size())
        		 end = AppSettings.texts.size();
        	 // Each subList is a view backed by AppSettings.texts, not a copy, so the adapters see
        	 // that list's elements.
        	 List text = AppSettings.texts.subList(i * 8, end);
        	 pageAdapters[i] = new ImageGridAdapter(this, i, text);
        	 gridViews[i].setAdapter(pageAdapters[i]);
        }
        //五个按钮
        aboutTextButton = (TextView) findViewById(R.id.bout_textbtn);
        settingTextButton = (TextView) findViewById(R.id.setting_textbtn);
        favoriteTextButton = (TextView) findViewById(R.id.favorite_textbtn);
        createTextButton = (TextView) findViewById(R.id.create_textbtn);
        aboutLinearButton = (LinearLayout) findViewById(R.id.bout_linearbtn);
        recommendLinearButton = (LinearLayout) findViewById(R.id.recommend_linearbtn);
        settingLinearButton = (LinearLayout) findViewById(R.id.setting_linearbtn);
        favoriteLinearButton = (LinearLayout) findViewById(R.id.favorite_linearbtn);
        createLinearButton = (LinearLayout) findViewById(R.id.create_linearbtn);
        pageIndicatorLayout = (LinearLayout)findViewById(R.id.page_indicator_layout);
        
        notificationManager = (NotificationManager)getSystemService(NOTIFICATION_SERVICE);
        pageImage = (ImageView)findViewById(R.id.page_img);
        indicatorImages = new ImageView[5];
        // Five dots with equal spacing on both sides; only the currentPage dot uses the selected
        // image.
        for(int i = 0; i < 5;i++)
        {
        	indicatorImages[i] = new ImageView(this);
        	if(i == currentPage)
        	{
        		indicatorImages[i].setImageResource(R.drawable.page_indicator_selected);
        	}
        	else
        	{
        		indicatorImages[i].setImageResource(R.drawable.page_indicator);
        	}
        	LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
    		lp.setMargins(getResources().getDimensionPixelSize(R.dimen.page_indicator_spacing), 0, getResources().getDimensionPixelSize(R.dimen.page_indicator_spacing), 0);
     		indicatorImages[i].setLayoutParams(lp);
     		pageIndicatorLayout.addView(indicatorImages[i]);
        }
        //初始化时判断当前主题是哪个主题，如果不是默认主题，则对页面进行相应的设置
        AppSettings.pinkTheme = AppUtils.isPreferenceThemeEnabled(getBaseContext());
        if(AppSettings.pinkTheme)
        {
	        pageDrawables[0] = R.drawable.first_page_pink;
	        pageDrawables[1] = R.drawable.second_page_pink;
	        pageDrawables[2] = R.drawable.thirdpage_pink;
	        pageDrawables[3] = R.drawable.fourthpage_pink;
	        pageDrawables[4] = R.drawable.fifthpage_pink;
	        pageDrawables[5] = R.drawable.sixthpage_pink;
			getWindow().setBackgroundDrawableResource(R.drawable.main_background_pink);
        }
        else
        {
	        pageDrawables[0] = R.drawable.first_page_blue;
	        pageDrawables[1] = R.drawable.second_page_blue;
	        pageDrawables[2] = R.drawable.thirdpage_blue;
	        pageDrawables[3] = R.drawable.fourthpage_blue;
	        pageDrawables[4] = R.drawable.fifthpage_blue;
	        pageDrawables[5] = R.drawable.sixthpage_blue;
			getWindow().setBackgroundDrawableResource(R.drawable.main_background);
        }
        
        pageImage.setImageResource(pageDrawables[currentPage]);
    }
    
    @Override
    protected void onDestroy() {
    	super.onDestroy();
    	// The favourites database is backed up every time this activity is destroyed.
    	FavoriteDbFiles.backupFavoriteDatabase();
    }
    
    /**
     * Returns the whole asset as text, or null if it cannot be opened or read; the exception is
     * only printed.
     */
    private String readAssetText(String fileName) {
		AssetManager am = getAssets();
		String result = null;
		try {
			InputStream is = am.open(fileName);
			result = AppUtils.readAllText(is);
		} catch (IOException e) {
			e.printStackTrace();
		}
		return result;
	}
    
    //清除md5校验通过的标记
    static void clearMd5Flag(TextImageActivity activity)
    {
    	// Clears the md5-passed flag both in memory and in preferences; commit writes
    	// synchronously before returning.
    	AppSettings.md5Verified = false;
    	Editor myPrefEditor = activity.getSharedPreferences("com.dordador.textiamge", MODE_PRIVATE).edit();
    	myPrefEditor.putBoolean("mypreferencemd5flag", false);
    	myPrefEditor.commit();
    }
    
    //可选更新对话框的下载按钮：与强制更新的下载按钮一样开始下载
    static void onUpdateConfirmed(TextImageActivity activity)
    {
    	// UpdateConfirmListener ignores its dialog and button arguments, so null and 0 are enough
    	// to start the same download.
    	new UpdateConfirmListener(activity).onClick(null, 0);
    }
    
    //以页面图片中心为轴旋转指定角度
    static void rotatePageImage(TextImageActivity activity, float degrees)
    {
    	// The pivot is the image's current size halved, so the image must already be laid out for
    	// the centre to be right.
    	float centerX = activity.pageImage.getWidth() / 2.0f;
    	float centerY = activity.pageImage.getHeight() / 2.0f;
    	// Starts from the accumulated angle so successive calls continue instead of snapping back;
    	// two 90-degree calls animate 0 to 90, then 90 to 180. The total is updated before the
    	// animation runs.
    	RotateAnimation rotation = new RotateAnimation(activity.pageImageRotation, activity.pageImageRotation + degrees, centerX, centerY);
    	activity.pageImageRotation += degrees;
    	rotation.setDuration(500);
    	// fillAfter keeps the image at the end angle once the 500 ms animation finishes.
    	rotation.setFillAfter(true);
    	rotation.setInterpolator(new AccelerateInterpolator());
    	rotation.setAnimationListener(new PageImageAnimationListener(activity));
    	activity.pageImage.startAnimation(rotation);
    }
    
    static void updateDownloadProgress(TextImageActivity activity, int progress)
    {
    	// Requires downloadNotification to exist already. progress is a percentage on a bar whose
    	// maximum is 100, and notifying under ID 1989 replaces the notification already shown.
    	activity.downloadNotification.contentView.setProgressBar(R.id.app_download_progress, 100, progress, false);
    	activity.downloadNotification.contentView.setTextViewText(R.id.app_download_progress_text, progress + "%");
    	activity.downloadNotificationManager.notify(1989, activity.downloadNotification);
    }
    
    /**
     * Builds a new progress notification from appUpdateInfo, which must be non-null, and posts it
     * under ID 1989, replacing any earlier one. Unlike the one built in UpdateConfirmListener, it
     * has no auto-cancel flag and no tap intent.
     */
    static void createDownloadNotification(TextImageActivity activity, int progress)
    {
    	String title = activity.getResources().getString(R.string.updata_notification_prompt, activity.appUpdateInfo.displayName + activity.appUpdateInfo.versionName);
    	activity.downloadNotification = new Notification(R.drawable.icon_download, title, System.currentTimeMillis());
    	activity.downloadNotification.contentView = new RemoteViews(activity.getPackageName(), R.layout.app_download_progress_layout);
    	activity.downloadNotification.contentView.setProgressBar(R.id.app_download_progress, 100, progress, false);
    	activity.downloadNotification.contentView.setTextViewText(R.id.app_download_progress_titile, title);
    	activity.downloadNotification.contentView.setTextViewText(R.id.app_download_progress_text, progress + "%");
    	activity.downloadNotificationManager.notify(1989, activity.downloadNotification);
    }
    
	/**
	 * Any button tap cancels a pending back-to-quit; each bottom button, matched by view identity,
	 * opens its own screen.
	 */
	public void onClick(View v) {
		backPressed = false;
		if(v == aboutLinearButton)
		{
			Intent intent = new Intent(this, AboutActivity.class);
	        startActivity(intent);
		}
		if(v == recommendLinearButton)
		{
			Intent intent = new Intent(this, AppRecommendActivity.class);
	        startActivity(intent);
		}
		if(v == settingLinearButton)
		{
			Intent intent = new Intent(this,  MySettingActivity.class);
	        startActivity(intent);
		}
		if(v == favoriteLinearButton)
		{
			Intent intent = new Intent(this, MyFavoriteActivity.class);
	        startActivity(intent);
		}
		if(v == createLinearButton)
		{
			Intent intent = new Intent(this, CreateNewImageActivity.class);
	        startActivity(intent);
		}
	}

	/**
	 * position counts within the tapped page, and the item is taken from the currentPage adapter,
	 * so currentPage must name the grid that was tapped. The item's own index, not position, is
	 * passed on to ScanImageActivity.
	 */
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		backPressed = false;
		AppSettings.selectedIndex = position;
		FavoriteItem item = (FavoriteItem)pageAdapters[currentPage].getItem(position);
		DebugLog.log("textimage", item.index+" "+item.body);
		Intent intent = new Intent(this, ScanImageActivity.class);
		intent.putExtra("IntentIndex", item.index);
		startActivity(intent);
    }
    
	/**
	 * Stores today's day stamp in the same year*1000 + day-of-year form that onCreate compares, so
	 * no further check runs until the day changes.
	 */
	protected final void saveUpdateCheckDay() {
		SharedPreferences myPrefer = this.getSharedPreferences("com.dordador.textiamge", MODE_PRIVATE);
		Editor myPrefEditor = myPrefer.edit();
        Calendar today = Calendar.getInstance();
        int currentTime = today.get(Calendar.YEAR) * 1000 + today.get(Calendar.DAY_OF_YEAR);
        myPrefEditor.putInt("mypreferencevesiontimecurrentday", currentTime);
		myPrefEditor.commit();
	}
	
	/**
	 * Receives the version-check result in msg.obj; a null object means there is nothing to offer,
	 * and no dialog is shown.
	 */
	protected final void onUpdateInfoReceived(Message msg)
	{
       	appUpdateInfo = (VersionInfo)msg.obj;
    	if(appUpdateInfo != null)
    	{
    		// getName keeps only the text after the last separator, so the apk is placed directly
    		// in AppConfig.tmpDir; name App and version 2.0 give tmpDir/App2.0.apk.
    		downloadPath = AppConfig.tmpDir + "/" + new File(appUpdateInfo.displayName + appUpdateInfo.versionName + ".apk").getName();
    		LayoutInflater layoutInflater = this.getLayoutInflater();
    		View changeLogView = layoutInflater.inflate(R.layout.app_update_log_layout, null);
			TextView changeLogText = (TextView)changeLogView.findViewById(R.id.app_update_log_text);
			ListView changeLogList = (ListView)changeLogView.findViewById(R.id.app_update_log_list);
			changeLogText.setText(getString(R.string.checked_new_version_to_download, appUpdateInfo.displayName + appUpdateInfo.versionName));
			changeLogList.setAdapter(new UpdateLogAdapter(this, this, appUpdateInfo.changeLogs));
			AlertDialog alertDialog = null;
    		// Optional update: download through ConfirmClickListener, or decline through
    		// UpdateCancelListener, which records the check day. Mandatory update: a single
    		// download button, and cancelling the dialog is handled by FinishOnCancelListener.
    		if(!appUpdateInfo.mandatory)
    		{
				alertDialog = new AlertDialog.Builder(this).setTitle(R.string.auto_update)
				.setView(changeLogView)
				.setPositiveButton(R.string.download_latest_version, new ConfirmClickListener(this))
				.setNegativeButton(R.string.cancel_download_latest_version, new UpdateCancelListener(this))
				.create();
				alertDialog.setCancelable(true);
    		}
    		else
    		{
    			alertDialog = new AlertDialog.Builder(this).setTitle(R.string.auto_update)
				.setView(changeLogView)
				.setNeutralButton(R.string.download_latest_version, new UpdateConfirmListener(this))
				.create();
				alertDialog.setCancelable(true);
				alertDialog.setOnCancelListener(new FinishOnCancelListener(this));
    		}
    		alertDialog.show();
    	}
	}
	
	/**
	 * appUpdateInfo must be set. On a hash match the md5 flag is set in memory and in preferences;
	 * on a mismatch nothing is written, so the earlier values remain.
	 */
	protected final void verifyDownloadedApk(File appFile)
	{
		//验证下载的APK的md5!
		Log.d("textimage", "mAppUpdateInfo.md5:"+appUpdateInfo.md5);
		String md5 = this.appUpdateInfo.md5;
		SharedPreferences myPrefer = this.getSharedPreferences("com.dordador.textiamge", MODE_PRIVATE);
		Editor myPrefEditor = myPrefer.edit();
		if(md5.equals(AppUtils.getFileMd5(appFile)))
		{
        	//在这里存储一个boolean值，记录md5校验已通过
        	AppSettings.md5Verified = true;
        	myPrefEditor.putBoolean("mypreferencemd5flag", true);
        	myPrefEditor.commit();
		}
	}
	
	/**
	 * Stores the mypreferencesappfinishflag preference; UpdateConfirmListener sets it to false
	 * before starting the download.
	 */
	protected final void setAppFinished(boolean state)
	{
		SharedPreferences myPrefer = this.getSharedPreferences("com.dordador.textiamge", MODE_PRIVATE);
		Editor myPrefEditor = myPrefer.edit();
		myPrefEditor.putBoolean("mypreferencesappfinishflag", state);
		myPrefEditor.commit();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean flag = true;
		
		if(keyCode == KeyEvent.KEYCODE_BACK && !backPressed)
		{
			backPressed = true;
			Toast.makeText(this,getResources().getString(R.string.quit_prompt),  
		            Toast.LENGTH_SHORT).show();
		} 
		else
		{
			AppSettings.backIndex = -1;
			AppSettings.backPosition = -1;
			flag = super.onKeyDown(keyCode, event);
		}
		
		return flag;
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		backPressed = false;
	}

	/**
	 * Starts an analytics session only when the network is up and the stored version code differs
	 * from the current one.
	 */
	@Override
    public void onStart()
    {
        super.onStart();
        if(HttpHelper.isNetworkAvailable(getBaseContext()))
        {
        	int flurryVersionCode = getSharedPreferences("com.dordador.textiamge", MODE_PRIVATE).getInt("mypreferencefluryversoncode", 0);
            if(flurryVersionCode!=AppUtils.getVersionCode(getBaseContext()))
            {
	            FlurryAgent.onStartSession(this, flurryKey);
	            FlurryAgent.logEvent("channal:"+ChannelUtils.getChannel(getBaseContext())+" apkname:"+getResources().getString(R.string.apkname));
                FlurryAgent.setLogEvents(true);
            }
        }
    }
	
	@Override
    public void onStop()
    {
        super.onStop(); 
        if(HttpHelper.isNetworkAvailable(getBaseContext()))
        {
        	SharedPreferences sp = getSharedPreferences("com.dordador.textiamge", MODE_PRIVATE);
        	int flurryVersionCode = sp.getInt("mypreferencefluryversoncode", 0);
            int currentVersionCode = AppUtils.getVersionCode(getBaseContext());
            // Ends the session and stores the current version code, so each app version is
            // reported only until its first stop with the network available.
            if(flurryVersionCode!=currentVersionCode)
            {
            	FlurryAgent.onEndSession(this);
            	Editor myPrefEditor = sp.edit();
            	myPrefEditor.putInt("mypreferencefluryversoncode", currentVersionCode);
            	myPrefEditor.commit();
            }
        }
    }
}
