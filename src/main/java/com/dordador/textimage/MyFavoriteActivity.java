/*
 * Shows the saved favorites as a list and lets the user copy, remove, share or pass the selected
 * entry to the imagetalk app. onCreate loads all favorites through FavoriteDao into items once,
 * hands them to TextListAdapter and restores the scroll position kept in
 * AppSettings.favoriteListPosition; onKeyDown saves that position again before any key is handled.
 * Tapping a row sets selectedItem and AppSettings.selectedIndex and shows the action panel, and
 * tapping a row with the same text clears both and hides it. The actions in onClick work on
 * selectedItem, and copy, share and imagetalk may close this screen and TextImageActivity.instance
 * through finishAll.
 */
package com.dordador.textimage;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.ClipboardManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.flurry.android.FlurryAgent;
import com.dordador.textimage.db.FavoriteDao;
import com.dordador.textimage.model.AppSettings;
import com.dordador.textimage.model.AppUtils;
import com.dordador.textimage.model.FavoriteItem;

import java.util.ArrayList;
import java.util.List;

public class MyFavoriteActivity extends Activity 
		implements View.OnClickListener,AdapterView.OnItemClickListener{

	/**
	 * The four LinearLayouts serve as the action buttons; onClick tells them apart by comparing
	 * the clicked view by reference.
	 */
	LinearLayout copyButton;
	LinearLayout removeButton;
	LinearLayout shareButton;
	LinearLayout imagetalkButton;
	TextView		titleView;
	LinearLayout	titleLayout;
	ListView listView;
	TextListAdapter adapter;
	/**
	 * Replaced in onCreate by the DAO result; onClick removes a deleted favorite from it before
	 * notifying the adapter.
	 */
	List items = new ArrayList();
	/**
	 * Set by onItemClick and null when nothing is selected; the actions only change data or the
	 * clipboard when it is non-null.
	 */
	FavoriteItem selectedItem = null;
	View selectedView;
	TextView hintText;
	LinearLayout detailLayout;
	Animation hideAnimation;
	Animation showAnimation;
	/**
	 * 该方法根据全局标志决定是否退出所有的Activity
	 */
	private void finishAll()
	{
		// With the flag off, both screens stay open; with it on, the static
		// TextImageActivity.instance is also finished.
		if( AppSettings.finishAfterAction )
		{
			this.finish();
			TextImageActivity.instance.finish();
		}
	}
	/**
     * 检查是否安装了imagetalk应用，若未安装，则转到imagetalk应用的说明界面并结束本界面
     * @return true代表已安装imagetalk应用，false代表转到了imagetalk应用的
     * 说明界面
     */
	private boolean isImagetalkInstalled() {
		// Returns false only after starting the introduction screen and finishing this one, so
		// callers must not go on using this screen in that case.
		boolean installed = false;
		PackageInfo packageInfo;
		try {
			// 0代表无特殊需要返回的信息
			packageInfo = getPackageManager().getPackageInfo("com.dordador.imagetalk", 0);
		} catch (PackageManager.NameNotFoundException e) {
			// A missing package raises NameNotFoundException; it becomes a null packageInfo so one
			// branch below handles both outcomes.
			e.printStackTrace();
			packageInfo = null;
		}
		// 没有安装imagetalk应用
		if (packageInfo == null) {
			startActivity(new Intent(this, ImagetalkIntroductionActivity.class));
			finish();
		} else {
			// 此处已经安装了imagetalk应用，返回true
			installed = true;
		}
		return installed;
	}
	@Override
	public void onClick(View button) {
		if (button == copyButton) {
			if (selectedItem != null) {
				Toast.makeText(this,
						getResources().getString(R.string.scancopyfinsh),
						Toast.LENGTH_SHORT).show();
				ClipboardManager clipboard = (ClipboardManager) this
						.getSystemService(Context.CLIPBOARD_SERVICE);
				// The android.text ClipboardManager takes plain text through setText.
				clipboard.setText(selectedItem.body);
				this.finishAll();
			}
			adapter.notifyDataSetChanged();
		}
		if (button == removeButton) {
			if (selectedItem != null) {
				// A new DAO is opened for each removal and closed on both the failure and the
				// success path.
				FavoriteDao favoriteDao = new FavoriteDao(this
						.getBaseContext());
				if (!favoriteDao.removeFavorite(selectedItem.body)) {
					favoriteDao.close();
					Toast.makeText(
							this,
							this.getResources().getString(
									R.string.remove_favorite_failed),
							Toast.LENGTH_SHORT).show();
					// On failure the list, selection and panel are left unchanged.
					return;
				} else {
					favoriteDao.close();
					// The database removal is keyed by body text, while the list drops the exact
					// object held in selectedItem.
					items.remove(selectedItem);
				}
			}
			// 将当前选中索引置为-1
			AppSettings.selectedIndex = -1;
			// Runs even with no selection: the global index is cleared, the list redrawn and the
			// panel hidden.
			adapter.notifyDataSetChanged();
			selectedItem = null;
			detailLayout.setVisibility(View.GONE);
			if(selectedView!=null){
				selectedView.setBackgroundResource(R.drawable.listview_background);
			}
		}
		// Share and imagetalk test selectedItem in the condition itself, so with nothing selected
		// the adapter is not refreshed, unlike copy.
		if ((button == this.shareButton) && (selectedItem != null)) {
			// 调用AppUtils公共类的shareText函数
			AppUtils.shareText(this, selectedItem.name, selectedItem.body);
			this.finishAll();
			adapter.notifyDataSetChanged();
		}
		if ((button == this.imagetalkButton) && (selectedItem != null)) {
			// 若已安装了imagetalk应用，则转到imagetalk应用的界面，否则转到说明界面
			if (isImagetalkInstalled()) {
				// 将选中项的内容复制到剪切板
				ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
				clipboard.setText(selectedItem.body);
				// 尝试启动imagetalk应用的指定界面，若启动失败，则不显示toast提示
				try {
					Intent intent = new Intent();
					intent.setClassName("com.dordador.imagetalk",
							"com.dordador.imagetalk.MessagesActivity");
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					// If starting the activity throws, the exception is swallowed and the toast
					// skipped, but the clipboard already holds the text and finishAll still runs.
					startActivity(intent);
					// 提示用户已经复制到剪切版
					Toast.makeText(this,
							getResources().getString(R.string.scancopyfinsh),
							Toast.LENGTH_SHORT).show();
				} catch (Exception e) {
				}
				this.finishAll();
			}
			adapter.notifyDataSetChanged();
		}
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);//去没有title  
		this.setContentView(R.layout.scanfavorite);   
		// a1 serves as the hide animation and a2 as the show animation; onItemClick starts them
		// explicitly.
		hideAnimation = AnimationUtils.loadAnimation(this, R.anim.a1);
		showAnimation = AnimationUtils.loadAnimation(this, R.anim.a2); 
		titleView = (TextView) this.findViewById(R.id.scanimage_title);
		copyButton = (LinearLayout) findViewById(R.id.scaniamge_copybtn);
		removeButton = (LinearLayout) findViewById(R.id.scaniamge_favorite);
		shareButton = (LinearLayout) findViewById(R.id.scaniamge_sharetext);
		imagetalkButton = (LinearLayout) findViewById(R.id.scaniamge_imagetalk);
		titleLayout = (LinearLayout) findViewById(R.id.scanfavorite_title_linearlayout);
		this.titleView.setText(R.string.scanfavorite);
		hintText = (TextView)this.findViewById(R.id.scanfavorite_context);
		listView=(ListView)this.findViewById(R.id.scanimage_listview);
		View addTopview= LayoutInflater.from(this).inflate(R.layout.addheaderview, null);
		// Header and footer are non-selectable rows; the header shifts each adapter position by
		// one, which onItemClick undoes with position - 1.
		listView.addHeaderView(addTopview, null, false);
		View addFootview= LayoutInflater.from(this).inflate(R.layout.addfooterview, null);
		listView.addFooterView(addFootview, null, false);
		detailLayout = (LinearLayout)this.findViewById(R.id.scanimage_linearlayout);
		// The second setAnimation replaces the first, and the panel starts hidden until a row is
		// picked.
		detailLayout.setAnimation(hideAnimation);
		detailLayout.setAnimation(showAnimation);
		detailLayout.setVisibility(View.GONE);
		
		copyButton.setOnClickListener(this);
		removeButton.setOnClickListener(this);
		shareButton.setOnClickListener(this);
		imagetalkButton.setOnClickListener(this);
		
		// 设置按钮背景图片
		AppUtils.setTextViewBackground(AppSettings.pinkTheme, this.titleView);
		// 设置阴影区域背景图片
		AppUtils.setShadowBackground(AppSettings.pinkTheme, detailLayout);
		// 设置标题背景图片
		AppUtils.setLayoutBackgroundColor(AppSettings.pinkTheme, titleLayout);
		// The DAO is closed right after reading, so the list reflects the database only as of this
		// screen's creation.
		FavoriteDao favoriteDao = new FavoriteDao(this.getBaseContext());
		items = favoriteDao.getAllFavorites();
		//关闭数据库
		favoriteDao.close();
		if(items.isEmpty()){
			hintText.setText(R.string.favorite_blank);
		}else{
			hintText.setText("");
		}
		
		//构造适配器
		adapter=new TextListAdapter(this, items);
		//设置适配器
		listView.setAdapter(adapter);
		//恢复以前的列表位置
		if(AppSettings.favoriteListPosition > 0 && AppSettings.favoriteListPosition < items.size()){
			// Only a saved position strictly between 0 and items.size() is restored: with 10 items
			// a saved 4 scrolls to row 4, while 0, 12 or the -1 set by ScanImageActivity leave the
			// list at the top.
			listView.setSelection(AppSettings.favoriteListPosition);
		}
		listView.setOnItemClickListener(this);
	}
	@Override
	protected void onDestroy() {
		// Clearing the shared index keeps this screen's selection from carrying over to another
		// screen.
		super.onDestroy();
		// 将当前选中索引置为-1
		AppSettings.selectedIndex = -1;
	}
	@Override
	public void onItemClick(AdapterView<?> view, View itemView, int position,
			long id) 
	{
		Log.d("textimage", "Enter onItemClick ");
		// The header occupies position 0, so position 3 maps to items index 2.
		int index=position-1;
		if( index >=0 && index <= items.size() )
		{
			//记录选中的项
			AppSettings.selectedIndex = index;
			if(selectedItem != null){
				FavoriteItem itemValue = (FavoriteItem)items.get(index);
				// Selection is compared by body text, so tapping any row whose body equals the
				// current selection deselects it.
				if(selectedItem.body.equals(itemValue.body)){
					selectedItem = null;
					// 将当前选中索引置为-1
					AppSettings.selectedIndex = -1;
					detailLayout.setVisibility(View.GONE);
					detailLayout.startAnimation(hideAnimation);
					adapter.notifyDataSetChanged();
					return;
				}
			}		
			// The show animation plays only when going from no selection to a selection; switching
			// rows keeps the panel visible without replaying it.
			detailLayout.setVisibility(View.VISIBLE);
			if(selectedItem == null){
				detailLayout.startAnimation(showAnimation);
			}
			adapter.notifyDataSetChanged();	
			selectedItem = (FavoriteItem)items.get(index);
		}
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		//获取当前列表的第一个显示项
		AppSettings.favoriteListPosition = listView.getFirstVisiblePosition();
		// The first visible position is stored on every key press, including Back, before the
		// default handling can close the screen.
		return super.onKeyDown(keyCode, event);
	}
	@Override
	protected void onResume() {
		super.onResume();
	}
    @Override
    public void onStart() {
            super.onStart();
            // Each start of this screen is logged as a named Flurry event.
            FlurryAgent.logEvent("hello TextImage Favorite");
            FlurryAgent.setLogEvents(true);
    }
}
