/*
 * Static state shared by the app's screens and kept for the lifetime of the process; tests reset
 * finishAfterAction and selectedIndex before each run because values persist between them.
 */
package com.dordador.textimage.model;

import java.util.ArrayList;
import java.util.List;

/** 应用程序各界面共享的状态 */
public final class AppSettings {
	/** 是否使用粉色主题 */
	public static boolean pinkTheme = false;
	/** 列表中选中的项，-1为没有选中 */
	public static int selectedIndex = -1;
	/** 文字列表上次显示的位置 */
	public static int scanListPosition = -1;
	/** 收藏列表上次显示的位置 */
	public static int favoriteListPosition = -1;
	/** 上次打开的文字列表的标题 */
	public static String lastIntentIndex = null;
	/** 从通知栏启动时，复制、分享或发送后关闭所有界面 */
	public static boolean finishAfterAction = false;
	public static boolean md5Check = false;
	/** 下载的更新包已通过md5校验 */
	public static boolean md5Verified = false;
	public static int backIndex = -1;
	public static int backPosition = -1;
	/** 主界面显示的分类，每个分类一项 */
	public static List texts = new ArrayList();
	/** 从text.txt解析出的全部文字 */
	public static List textItems = new ArrayList();
}
