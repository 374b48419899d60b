/*
 * Holds app-wide settings as static fields set when the class loads. The static block picks the
 * base address and debug flags from mode, and the endpoint strings, storage paths and API-level
 * checks are computed after it.
 */
package com.dordador.textimage.model;

import android.os.Build;
import android.os.Environment;

public final class AppConfig {
	/** 用正式服务器，发行版本使用这个 */
	public static ServerMode mode = ServerMode.RELEASE;
	/** 发布版本时用正式服务器，开发时可用测试服务器。 */
	public static boolean useTestServer = false;

	/**
	 * Set by the static block below, so any field that reads it must be declared after that block.
	 */
	public static String baseUrl = "";
	/** 是否是调试模式。 */
	public static boolean isDebug = false;

	// 根据服务器模式选择服务器地址和调试标志
	static {
		// With mode set to RELEASE the first case runs, and DEV shares the default branch. Each
		// case overwrites the initial values of isDebug and useTestServer.
		switch (mode) {
		case RELEASE:
			baseUrl = "https://api.textapp.example";
			isDebug = false;
			useTestServer = false;
			break;
		case STAGING:
			baseUrl = "http://staging.textapp.example";
			isDebug = false;
			useTestServer = true;
			break;
		case DEV:
		default:
			baseUrl = "http://dev.textapp.example";
			isDebug = true;
			useTestServer = true;
			break;
		}
	}

	public static boolean sdkAtLeast9 = Build.VERSION.SDK_INT >= 9;
	public static boolean sdkAtLeast11 = Build.VERSION.SDK_INT >= 11;
	public static boolean sdkAtLeast8 = Build.VERSION.SDK_INT >= 8;
	public static boolean sdkAtLeast5 = Build.VERSION.SDK_INT >= 5;
	
    /**
     * baseUrl is not final, so these strings are joined once at class load, after the switch;
     * later changes to baseUrl do not reach them.
     */
    public static final String feedbackUrl = baseUrl + "/common/feedbacks";
    public static final String profileSearchUrl = baseUrl + "/search/profile?email=";
    public static final String usersUrl = baseUrl + "/account/users";
    public static final String tokenUrl = baseUrl + "/oauth/token";
    public static final String recoveryUrl = baseUrl + "/account/recovery";
    public static final String userDetailUrl = baseUrl+"/account/users/";
    public static final String profilesUrl = baseUrl+"/profiles";
    public static final String exactProfileSearchUrl = baseUrl+ "/search/profile?exactly=1&name=";
    public static final String placeSearchUrl = baseUrl+ "/search/place?";
    public static final String placesUrl = baseUrl+ "/places";
    public static final String tmpDir =Environment.getExternalStorageDirectory().toString()+"/dordador/textimage/.tmp";
    public static final String cacheDir =Environment.getExternalStorageDirectory().toString()+"/dordador/textimage/.cache";
    public static final String huashuoDir = Environment.getExternalStorageDirectory().toString()+"/dordador/textimage/huashuo";
    }
