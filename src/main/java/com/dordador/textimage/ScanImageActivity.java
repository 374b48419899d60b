/*
 * Lists the texts that TextImageDao returns for the title passed in the IntentIndex extra and acts
 * on the chosen one: copy, add to or remove from favorites, share, or pass it to the imagetalk
 * app. Selection lives in selectedItem and AppSettings.selectedIndex; onItemClick sets or clears
 * it and asks FavoriteDao which of the add and remove buttons to show. The list position is kept
 * in AppSettings.scanListPosition: onKeyDown saves it, and onCreate restores it only when the
 * title equals AppSettings.lastIntentIndex. Copy, share and imagetalk may close this screen and
 * the main screen through finishAll.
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
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.flurry.android.FlurryAgent;
import com.dordador.textimage.db.FavoriteDao;
import com.dordador.textimage.db.TextImageDao;
import com.dordador.textimage.model.AppSettings;
import com.dordador.textimage.model.AppUtils;
import com.dordador.textimage.model.FavoriteItem;

import java.util.ArrayList;
import java.util.List;

/**
 * 显示由Intent传入标题对应的文字列表，并响应复制、收藏、分享等操作
 */

public class ScanImageActivity extends Activity 
		implements View.OnClickListener, AbsListView.OnScrollListener,AdapterView.OnItemClickListener {

	LinearLayout copyButton;
	/**
	 * The add and remove favorite buttons are shown one at a time, according to whether the
	 * selected body is already stored as a favorite.
	 */
	LinearLayout favoriteButton;
	LinearLayout favoriteRemoveButton;
	LinearLayout shareButton;
	LinearLayout imagetalkButton;
	TextView		titleView;
	LinearLayout	titleLayout;
	ListView listView;
	TextListAdapter adapter;
	List items = new ArrayList();
	FavoriteItem selectedItem = null;
	View selectedView;
	
	LinearLayout detailLayout;
	Animation hideAnimation;
	Animation showAnimation;
	// 由Intent传入的标题，也用于查询列表内容
	String intentIndex;
	/**
	 * 该方法根据全局标志决定是否退出所有的Activity
	 */
    private void finishAll()
    {
    	// With AppSettings.finishAfterAction off, nothing is closed; with it on, the static
    	// TextImageActivity.instance is finished as well.
    	if( AppSettings.finishAfterAction )
    	{
    		this.finish();
    		TextImageActivity.instance.finish();
    	}
    }
	/**
	 * 该函数执行应用程序页面的初始化工作
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 页面切换动画效果
		hideAnimation = AnimationUtils.loadAnimation(this, R.anim.a1);
		showAnimation = AnimationUtils.loadAnimation(this, R.anim.a2); 
		// 去除标题栏
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		// 设置页面展示内容
		this.setContentView(R.layout.scanimage);
		// 得到要显示的标题
		intentIndex = getIntent().getStringExtra("IntentIndex");
		
		// 得到各控件实例
		this.titleView = (TextView) this.findViewById(R.id.scanimage_title);
		
		copyButton = (LinearLayout) this.findViewById(R.id.scaniamge_copybtn);
		
		shareButton = (LinearLayout) this.findViewById(R.id.scaniamge_sharetext);
		favoriteButton = (LinearLayout)this.findViewById(R.id.scaniamge_favorite);
		favoriteRemoveButton = (LinearLayout)this.findViewById(R.id.scaniamge_favorite_remove);
		imagetalkButton = (LinearLayout) this.findViewById(R.id.scaniamge_imagetalk);
		titleLayout = (LinearLayout) this.findViewById(R.id.scanimage_title_linearlayout);
		// 在指定页面展示标题
		this.titleView.setText( this.intentIndex );
		// 标题变化时重置列表位置，并将标题保存到全局变量中
		String currentIndex = this.intentIndex;
		// Requires the IntentIndex extra, since equals is called on it. Opening a different title
		// drops the saved scroll position, while the same title keeps it.
		if(!currentIndex.equals(AppSettings.lastIntentIndex))
		{
			AppSettings.scanListPosition = -1;
		}
		// The favorites position is reset on every open, so the favorites screen starts at the top
		// next time.
		AppSettings.favoriteListPosition = -1;
		AppSettings.lastIntentIndex = currentIndex;
		// 设置listview主要实现向上或向下切换相关内容的操作
		listView=(ListView)this.findViewById(R.id.scanimage_listview);
		View addTopview= LayoutInflater.from(this).inflate(R.layout.addheaderview, null);
		// The header takes adapter position 0, which is why onItemClick subtracts one.
		listView.addHeaderView(addTopview, null, false);
		View addFootview= LayoutInflater.from(this).inflate(R.layout.addfooterview, null);
		listView.addFooterView(addFootview, null, false);
		detailLayout = (LinearLayout)this.findViewById(R.id.scanimage_linearlayout);
		// The second setAnimation replaces the first; the panel stays hidden until a row is
		// selected.
		detailLayout.setAnimation(hideAnimation);
		detailLayout.setAnimation(showAnimation);
		detailLayout.setVisibility(View.GONE);
		// 设置各点击相应
		copyButton.setOnClickListener(this);
		favoriteButton.setOnClickListener(this);
		favoriteRemoveButton.setOnClickListener(this);
		shareButton.setOnClickListener(this);
		imagetalkButton.setOnClickListener(this);
		
		//连接并打开数据库来获取数据
		TextImageDao textImageDao = new TextImageDao(this.getBaseContext());
		// Texts are read once per creation, and the DAO is closed straight away.
		items = textImageDao.getTextsByIndex(intentIndex);
		//关闭数据库
		textImageDao.close();
		
		//构造适配器
		adapter=new TextListAdapter(this, items);
		//设置适配器
		listView.setAdapter(adapter);
		//恢复以前的列表位置
		if(AppSettings.scanListPosition > 0 && AppSettings.scanListPosition < items.size()){
			// Example: with 20 items a saved 5 scrolls to row 5, while -1, 0 or 20 and above leave
			// the list at the top.
			listView.setSelection(AppSettings.scanListPosition);
		}
		listView.setOnItemClickListener(this);

		// 设置按钮背景图片
		AppUtils.setTextViewBackground(AppSettings.pinkTheme,titleView);
		// 设置阴影区域背景图片
		AppUtils.setShadowBackground(AppSettings.pinkTheme, detailLayout);
		// 设置标题背景图片
		AppUtils.setLayoutBackgroundColor(AppSettings.pinkTheme, titleLayout);
	}
	@Override
	protected void onDestroy() {
		// Clearing the shared index keeps this screen's selection from carrying over to another
		// screen.
		super.onDestroy();
		//将当前选中索引置为-1
		AppSettings.selectedIndex = -1;
	}
	@Override
	protected void onResume() {
		super.onResume();
	}
	
	/**
	 * 该函数主要实现了点击响应
	 * 响应函数
	 */
	@Override
	public void onClick(View button) {
		if (button == copyButton) {
			if (selectedItem != null) {
				Toast.makeText(this,
						getResources().getString(R.string.scancopyfinsh),
						Toast.LENGTH_SHORT).show();
				ClipboardManager clipboard = (ClipboardManager) this
						.getSystemService(Context.CLIPBOARD_SERVICE);
				clipboard.setText(selectedItem.body);
				this.finishAll();
			}
			adapter.notifyDataSetChanged();
		}
		if (button == this.favoriteButton) {
			if (selectedItem != null) {
				FavoriteDao favoriteDao = new FavoriteDao(this
						.getBaseContext());
				// An entry already stored only shows a toast; otherwise it is inserted.
				// containsFavorite is then asked again, so the buttons follow what the database
				// holds even if the insert did not take.
				if (favoriteDao.containsFavorite(selectedItem.body)) {
					Toast.makeText(
							this,
							this.getResources().getString(
									R.string.favorite_collected),
							Toast.LENGTH_SHORT).show();
				} else {
					favoriteDao.insertFavorite(selectedItem);
				}

				if(favoriteDao.containsFavorite(selectedItem.body))
		        {
		        	this.favoriteRemoveButton.setVisibility(View.VISIBLE);
		        	this.favoriteButton.setVisibility(View.GONE);
		        }
		        else
		        {
		        	favoriteRemoveButton.setVisibility(View.GONE);
		        	this.favoriteButton.setVisibility(View.VISIBLE);
		        }
				// 关闭数据库
				favoriteDao.close();
			}
			adapter.notifyDataSetChanged();
		}
		// Share runs only with a selection; otherwise nothing happens, not even a refresh.
		if ((button == this.shareButton) && (this.selectedItem != null)) {
			// 调用AppUtils公共类的shareText函数
			AppUtils.shareText(this, this.selectedItem.name, this.selectedItem.body);
			this.finishAll();
			adapter.notifyDataSetChanged();
		}
		// Returns early without a selection, so the adapter is not refreshed in that case.
		if (button == this.imagetalkButton) {
			// 若已安装了imagetalk应用，则转到imagetalk应用的界面，否则转到说明界面
			if (selectedItem == null)
				return;
			// A false result means the introduction screen was started and this screen finished.
			if (isImagetalkInstalled()) {
				// 将选中项的内容复制到剪切板
				ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
				clipboard.setText(selectedItem.body);
				// 尝试启动imagetalk应用的指定界面，若启动失败，则不显示toast提示
				try {
					Intent intent = new Intent();
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					intent.setClassName("com.dordador.imagetalk",
							"com.dordador.imagetalk.MessagesActivity");
					// If starting MessagesActivity throws, the toast is skipped but the text is
					// already on the clipboard and finishAll still runs.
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
		if (button == this.favoriteRemoveButton) {
			if (selectedItem != null) {
				FavoriteDao favoriteDao = new FavoriteDao(this
						.getBaseContext());
				// On failure only a toast shows and the buttons stay as they are. On success the
				// buttons are recomputed from the database, and the list itself is unchanged,
				// since its texts come from TextImageDao.
				if (!favoriteDao.removeFavorite(selectedItem.body)) {
					favoriteDao.close();
					Toast.makeText(
							this,
							this.getResources().getString(
									R.string.remove_favorite_failed),
							Toast.LENGTH_SHORT).show();
				} else {
					// 重新设置
					if(favoriteDao.containsFavorite(selectedItem.body))
			        {
			        	this.favoriteRemoveButton.setVisibility(View.VISIBLE);
			        	this.favoriteButton.setVisibility(View.GONE);
			        }
			        else
			        {
			        	favoriteRemoveButton.setVisibility(View.GONE);
			        	this.favoriteButton.setVisibility(View.VISIBLE);
			        }
					favoriteDao.close();
					// 刷新列表
					adapter.notifyDataSetChanged();
				}
			}
		}
	}
    /**
     * 选中或取消选中列表项，并显示或隐藏操作区域
     */
	@Override
	public void onItemClick(AdapterView<?> parent, View itemView, int position,
			long id) 
	{
		// Subtracting one undoes the header offset, so position 1 is items index 0.
		int index =  position - 1;
		Log.d("textimage", "onItemClick position: " + index );
		if( index >= 0 && index <= items.size() )
		{
			Log.d("textimage", "Enter onItemClick ");
			//记录选中的项
			AppSettings.selectedIndex = index;
			if(this.selectedItem != null){
				FavoriteItem itemValue = (FavoriteItem)items.get(index);
				// Texts are compared by body, so tapping a row with the current selection's body
				// deselects it and hides the panel.
				if(selectedItem.body.equals(itemValue.body)){
					selectedItem = null;
					// 将当前选中索引置为-1
					AppSettings.selectedIndex = -1;
					this.detailLayout.startAnimation(hideAnimation);
					this.detailLayout.setVisibility(View.GONE);
					adapter.notifyDataSetChanged();
					return;
				}
			}							
			this.detailLayout.setVisibility(View.VISIBLE);
			// The show animation plays only when going from no selection to a selection, not when
			// switching rows.
			if(selectedItem == null){
				this.detailLayout.startAnimation(showAnimation);
			}
			selectedItem = (FavoriteItem)items.get(index);
			//检测是否已经存在于收藏
			FavoriteDao favoriteDao = new FavoriteDao(this.getBaseContext());
			if(favoriteDao.containsFavorite(selectedItem.body))
			{
				this.favoriteRemoveButton.setVisibility(View.VISIBLE);
				this.favoriteButton.setVisibility(View.GONE);
				
			}
			else
			{
				this.favoriteRemoveButton.setVisibility(View.GONE);
				this.favoriteButton.setVisibility(View.VISIBLE);
			}
			favoriteDao.close();
			adapter.notifyDataSetChanged();
			
		}
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		//获取当前列表的第一个显示项
		AppSettings.scanListPosition = listView.getFirstVisiblePosition();
		// Stores the first visible position on every key press, including Back, before the default
		// handling can close the screen.
		return super.onKeyDown(keyCode, event);
	}
	/**
     * OnScrollListener事件的回调函数
     */
	@Override
	public void onScroll(AbsListView absListView, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		Log.d("textimage", "Enter onScroll:   " + firstVisibleItem);

		// Takes the first visible row as the selection: if it matches the current selection it is
		// deselected and the panel hidden; otherwise it is selected and the panel shown with the
		// show animation.
		AppSettings.selectedIndex = firstVisibleItem;
		if(this.selectedItem != null){
			//恢复上一次保存视图的背景
	    	this.selectedView.setBackgroundResource(R.drawable.listview_background);  
			FavoriteItem itemValue = (FavoriteItem)items.get(firstVisibleItem);
			if(selectedItem.body.equals(itemValue.body))
			{
				selectedItem = null;
				AppSettings.selectedIndex = -1;
				this.detailLayout.setVisibility(View.GONE);
				this.detailLayout.startAnimation(hideAnimation);
				adapter.notifyDataSetChanged();
				return;
			}
		}
		selectedItem = (FavoriteItem)items.get(firstVisibleItem);
		// 保存当前视图，以便下一次恢复其背景
		this.selectedView = absListView;
    	//检测是否已经存在于收藏
        FavoriteDao favoriteDao = new FavoriteDao(this.getBaseContext());
        if(favoriteDao.containsFavorite(selectedItem.body))
        {
        	this.favoriteRemoveButton.setVisibility(View.VISIBLE);
        	this.favoriteButton.setVisibility(View.GONE);
        }
        else
        {
        	this.favoriteRemoveButton.setVisibility(View.GONE);
        	this.favoriteButton.setVisibility(View.VISIBLE);
        }
        
        adapter.notifyDataSetChanged();
        this.detailLayout.setVisibility(View.VISIBLE);
        this.detailLayout.startAnimation(showAnimation);
	}
	/**
     * OnScrollListener事件的回调函数
     */
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		
	}
	/**
	 * 检查是否安装了imagetalk应用，若未安装，则转到imagetalk应用的说明界面并结束本界面
	 * 
	 * @return true代表已安装imagetalk应用，false代表转到了imagetalk应用的
	 *         说明界面
	 */
	private boolean isImagetalkInstalled() {
		// Returns false only after starting the introduction screen and finishing this one;
		// callers must stop using the screen in that case.
		boolean installed = false;

		PackageInfo packageInfo;
		try {
			// 0代表无特殊需要返回的信息
			packageInfo = getPackageManager().getPackageInfo(
					"com.dordador.imagetalk", 0);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			// A missing package raises NameNotFoundException, which is turned into null so the
			// branch below handles it.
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
    public void onStart() {
            super.onStart();
            // Each start of this screen is logged as a named Flurry event.
            FlurryAgent.logEvent("hello TextImage Scanimage");
            FlurryAgent.setLogEvents(true);
    }
}
