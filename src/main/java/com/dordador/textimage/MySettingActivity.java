/*
 * Lets the user switch the persistent notification on or off and pick the blue or pink theme,
 * storing both as booleans in SharedPreferences. onCreate records the theme as it was on entry in
 * savedThemeFlag. applyPreferences, run on every resume and after each change, rereads both flags,
 * copies the theme into AppSettings.pinkTheme and redraws the toggle, hint and theme markers.
 * Toggling the notification stores the inverted flag, then posts or cancels a notification that
 * cannot be cleared and that opens TextImageActivity. On Back, a theme that differs from
 * savedThemeFlag restarts TextImageActivity instead of simply closing.
 */
package com.dordador.textimage;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dordador.textimage.model.AppSettings;
import com.dordador.textimage.model.AppUtils;

/**
 * Settings for the sticky notification and the blue or pink theme. Every read and write uses the
 * preferences file named "com.dordador.textiamge", spelled exactly the same in each place.
 */
public class MySettingActivity extends Activity implements View.OnClickListener {
	LinearLayout notificationButton;
	TextView titleView;
	TextView notificationToggle;
	TextView blueStyleButton;
	TextView pinkStyleButton;
	TextView blueStyleFlag;
	TextView pinkStyleFlag;
	TextView notificationHint;
	private String targetClassName = "com.dordador.textimage.TextImageActivity";
	private Notification notification = null;
	private NotificationManager notificationManager = null;
	// 得到了前主题的值，在返回时判断是否有变化
	private boolean savedThemeFlag = false;

	/**
	 * 应用程序页面初始化
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 去除标题
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.setting);
		// 查找并获得各控件实例
		notificationButton = (LinearLayout) this
				.findViewById(R.id.setting_notifacation_linearbtn);
		titleView = (TextView) this.findViewById(R.id.setting_title);
		notificationToggle = (TextView) this
				.findViewById(R.id.setting_notifacation_textbtn);
		blueStyleButton = (TextView) this.findViewById(R.id.setting_bluestyle);
		pinkStyleButton = (TextView) this.findViewById(R.id.setting_pinkstyle);
		blueStyleFlag = (TextView) this.findViewById(R.id.setting_bluestyle_flag);
		pinkStyleFlag = (TextView) this.findViewById(R.id.setting_pinkstyle_flag);
		notificationHint = (TextView)this.findViewById(R.id.settting_notifacation_bottom);
		// 得到系统通知服务
		notificationManager =  (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);
		// 设置各点击响应
		notificationButton.setOnClickListener(this);
		blueStyleButton.setOnClickListener(this);
		pinkStyleButton.setOnClickListener(this);
		// 获取本应用程序的SharedPreferences对象
		SharedPreferences appPreferences = getSharedPreferences("com.dordador.textiamge", Context.MODE_PRIVATE);
		// 得到当前的主题设置
		savedThemeFlag = appPreferences.getBoolean("mypreferencethemeflag", false); 
		 
	}
	@Override
	protected void onResume() {
		// Preferences are reapplied on each resume, so the screen shows values even if they were
		// written while it was in the background.
		super.onResume();
		// 处理页面初始化的一些操作
		applyPreferences();
	}
	
	/**
	 * 对页面应用用户在偏好设置页面中保存的设置
	 */
	private void applyPreferences() {
		// 得到本应用程序的SharedPreferences对象
		SharedPreferences settingPreferences = getSharedPreferences(
				"com.dordador.textiamge", Context.MODE_PRIVATE);
		// 得到通知项的控制标识位
		final boolean notificationFlag = settingPreferences.getBoolean(
				"mypreferencenotificationflag", false);
		// 得到主题控制标识位
		final boolean themeFlag = settingPreferences.getBoolean("mypreferencethemeflag", false); 
		// 得到了前偏好设置的主题，并且传递给全局变量
		AppSettings.pinkTheme = themeFlag;
		// 根据主题设置标题背景及主题选中标识
		AppUtils.setTextViewBackground(themeFlag,titleView);
		// The two markers are exclusive: true shows only the pink marker, false only the blue one.
		if( themeFlag )
		{
			blueStyleFlag.setVisibility(View.GONE);
			pinkStyleFlag.setVisibility(View.VISIBLE);
			
		}else
		{
			blueStyleFlag.setVisibility(View.VISIBLE);
			pinkStyleFlag.setVisibility(View.GONE);
		}
		// The on image follows AppSettings.pinkTheme, which was just set from the same file, so it
		// agrees with themeFlag.
		if (notificationFlag) {
			if( AppSettings.pinkTheme )
			{
				notificationToggle.setBackgroundResource(R.drawable.button_on_pink);
			}else
			{
				notificationToggle.setBackgroundResource(R.drawable.button_on_blue);
			}
		} else {
			notificationToggle.setBackgroundResource(R.drawable.button_off);
		}
		if(notificationFlag)
		{
			notificationHint.setText(R.string.settting_notifacation_bottom_start);
		}
		else
		{
			notificationHint.setText(R.string.settting_notifacation_bottom_end);
		}

	}
	
	/**
	 * 页面控件的点击事件响应函数
	 */
	@Override
	public void onClick(View v) {
		// Reads the stored flag and writes its inverse; the background set in this block is
		// redrawn by applyPreferences right after the commit.
		if (v == notificationButton) {
			// 获得SharedPreferences对象
			SharedPreferences settingPreferences = getSharedPreferences(
					"com.dordador.textiamge", Context.MODE_PRIVATE);
			// 得到通知项的控制标志位
			final boolean notificationFlag = settingPreferences
					.getBoolean("mypreferencenotificationflag", false);
			// 获取SharedPreferences对象的编辑器
			SharedPreferences.Editor editor = getSharedPreferences("com.dordador.textiamge",Context.MODE_PRIVATE).edit();
			
			if (notificationFlag) {// 现在的状态是打开，变为关闭
				notificationToggle.setBackgroundResource(R.drawable.button_off);
				editor.putBoolean("mypreferencenotificationflag", false);
			} else {// 现在的状态是关闭，变打开
				if( AppSettings.pinkTheme )
				{
					notificationToggle.setBackgroundResource(R.drawable.button_on_pink);
				}else
				{
					notificationToggle.setBackgroundResource(R.drawable.button_on_blue);
				}
				editor.putBoolean("mypreferencenotificationflag", true);
			}
			// 批量提交修改
			editor.commit();
			// commit() writes synchronously, so applyPreferences and the reread below see the new
			// value.
			applyPreferences();
			//通知栏开关
			SharedPreferences savedPreferences = getSharedPreferences("com.dordador.textiamge",Context.MODE_PRIVATE);
			// Whether to post or cancel is decided from the stored flag after the commit, not from
			// the local variable read before it.
			if(savedPreferences.getBoolean("mypreferencenotificationflag", false)) 
			{
				 String tickerText = this.getBaseContext().getResources().getString(R.string.app_name);
				 notification = new Notification(R.drawable.notification, tickerText, System.currentTimeMillis());
				 // FLAG_NO_CLEAR keeps the entry when the user clears all notifications.
				 notification.flags |= Notification.FLAG_NO_CLEAR;
				 Intent notificationIntent = new Intent(this, TextImageActivity.class); 
				 // The launch carries a boolean extra notification_flag, and
				 // FLAG_ACTIVITY_SINGLE_TOP reuses an instance already at the top instead of
				 // stacking another.
				 notificationIntent.putExtra("notification_flag",true);  
				 notificationIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
				 // FLAG_UPDATE_CURRENT replaces the extras of an existing PendingIntent with
				 // request code 0 rather than keeping the old ones.
				 PendingIntent contentIntent = PendingIntent.getActivity(this, 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT); 
				 notification.setLatestEventInfo(this, tickerText, getResources().getString(R.string.notification_prompt), contentIntent);
				 // The same id is passed to cancel below, so switching off removes this
				 // notification and switching on again replaces it.
				 notificationManager.notify(721721, notification);
			} 
			else
			{
				// 获取NotificationManager实例  
				NotificationManager notificationManager = (NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);  
				//移除通知  
				notificationManager.cancel(721721); 
			}
		}
		// Theme buttons only store the choice and refresh; AppSettings.pinkTheme changes inside
		// applyPreferences, and onBackPressed compares it with savedThemeFlag.
		if ( v == blueStyleButton )
		{
			//修改蓝色的主题
			savePreference( false, "mypreferencethemeflag" );//保存蓝色的主题
			applyPreferences();
		}
		
		if ( v == pinkStyleButton )
		{
			savePreference( true, "mypreferencethemeflag");
			applyPreferences();
			
		}
	}
	/**
	 * 将此界面的设置保存在配置文件当中,粉色为True,蓝色为False
	 * @param isPinkColor
	 */
	private void savePreference(boolean isPinkColor, String id)
	{
		// Stores isPinkColor under the given key; the only key passed in this class is
		// mypreferencethemeflag.
		SharedPreferences settingPreferences = getSharedPreferences("com.dordador.textiamge",Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settingPreferences.edit();
		if(isPinkColor)
		{
			editor.putBoolean(id, true);
		}else
		{
			editor.putBoolean(id, false);
		}
		editor.commit();
	}
	/**
	* 重载 onBackPressed 函数，以便判断如果在设置主题后返回，弹出提示等待的页面
	*/
	@Override
	public void onBackPressed(){
		// Example: entering with blue (false) and choosing pink makes pinkTheme true, so Back
		// shows the waiting toast, finishes the running main screen, starts a new one with
		// FLAG_ACTIVITY_NEW_TASK and closes this screen. Choosing pink then blue again leaves both
		// false, and Back behaves normally.
		boolean currentPinkFlag = AppSettings.pinkTheme;
		if( savedThemeFlag != currentPinkFlag )
		{
			CharSequence waitingInfo = getResources().getString(R.string.settting_theme_waitting);
			Toast.makeText(this, waitingInfo, Toast.LENGTH_SHORT).show();
			TextImageActivity.instance.finish();
			Intent intent = new Intent(this, TextImageActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(intent);
			this.finish();
		}else
		{
			super.onBackPressed();
		}
	}
}
