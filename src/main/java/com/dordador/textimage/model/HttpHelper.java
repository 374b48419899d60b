/*
 * Shared HTTP plumbing: one lazily built, process-wide DefaultHttpClient over a thread-safe
 * connection pool, plus a helper that GETs a URL and parses the body as a JSON object.
 * getHttpClient builds the client once but resets its proxy from the current network type on every
 * call, so callers fetch it per request. requestJson checks connectivity, gets the client, sends
 * the GET with gzip and User-Agent headers, decodes the body through readResponseBody and keeps
 * the raw text in lastResponse. isSuccessCode judges status codes here and in FileDownloader.
 */
package com.dordador.textimage.model;

import android.content.Context;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.StringWriter;
import java.io.UnsupportedEncodingException;
import java.io.Writer;
import java.net.URI;
import java.util.zip.GZIPInputStream;

import org.apache.http.Header;
import org.apache.http.HeaderElement;
import org.apache.http.HttpEntity;
import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.StatusLine;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.CookieStore;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.params.ConnManagerParams;
import org.apache.http.conn.params.ConnPerRoute;
import org.apache.http.conn.params.ConnRoutePNames;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.scheme.SocketFactory;
import org.apache.http.cookie.Cookie;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.impl.cookie.BasicClientCookie;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.protocol.HTTP;
import org.json.JSONException;
import org.json.JSONObject;

public final class HttpHelper {
  /**
   * Raw body text of the latest requestJson call. It is set before JSON parsing, so it keeps text
   * that failed to parse, and it is only overwritten when a body was actually read.
   */
  public static String lastResponse = null;
  /**
   * Created on the first getHttpClient call and reused by every later caller, FileDownloader
   * included.
   */
  private static DefaultHttpClient httpClient = null;
  private static final ConnPerRoute connPerRoute = new FixedConnPerRoute();
  private static final SocketFactory defaultSslSocketFactory = new HostNameSslSocketFactory();

  /**
   * Returns the decoded body only for a 2xx response that has an entity. It returns null for a
   * null response, status line or entity, for a non-2xx status and for any exception, which is
   * printed. Example: "Content-Type: text/html; charset=big5" decodes as big5, and with no charset
   * parameter it decodes as UTF-8.
   */
  private static String readResponseBody(final HttpResponse httpResponse) {
    if (httpResponse == null) {
      return null;
    }
    try {
      final StatusLine statusLine = httpResponse.getStatusLine();
      if (statusLine == null) {
        return null;
      }

      final HttpEntity httpEntity = httpResponse.getEntity();
      if (httpEntity == null) {
        return null;
      }

      Reader reader = null;
      Writer writer = null;
      try {
        // an error status carries an error page, not the answer: the entity is still consumed below
        if (!isSuccessCode(statusLine.getStatusCode())) {
          return null;
        }
        String charset = HTTP.UTF_8;
        final HeaderElement[] codecs = httpEntity.getContentType() == null ? null
            : httpEntity.getContentType().getElements();
        if (codecs != null && codecs.length > 0) {
          final NameValuePair ch = codecs[0].getParameterByName("charset");
          if (ch != null) {
            charset = ch.getValue();
          }
        }
        final Header contentEncoding = httpResponse.getFirstHeader("Content-Encoding");
        if (TextUtils.isEmpty(charset)) {
          charset = HTTP.UTF_8;
        }
        InputStream inputStream = null;
        // Gzip bodies are unwrapped here to match the "Accept-Encoding: gzip" header that
        // requestJson sends.
        final boolean gzip = contentEncoding != null && contentEncoding.getValue().equalsIgnoreCase("gzip");
        if (gzip) {
          inputStream = new GZIPInputStream(httpEntity.getContent());
        } else {
          inputStream = httpEntity.getContent();
        }
        final char[] buffer = new char[1024];
        reader = new InputStreamReader(inputStream, charset);
        writer = new StringWriter(1024);
        int n = 0;
        while ((n = reader.read(buffer)) != -1) {
          writer.write(buffer, 0, n);
        }
        return writer.toString();
      } catch (final UnsupportedEncodingException e) {
        e.printStackTrace();
      } catch (final IOException e) {
        e.printStackTrace();
      } catch (final IllegalStateException e) {
        e.printStackTrace();
      } catch (final Exception e) {
        e.printStackTrace();
      } finally {
        // Runs even after the early return for a non-2xx status, so that connection is released
        // too; an IOException from consuming lands in the outer catch.
        httpEntity.consumeContent();
        AppUtils.closeQuietly(reader);
        AppUtils.closeQuietly(writer);
      }
    } catch (final IllegalStateException e) {
      e.printStackTrace();
    } catch (final UnsupportedEncodingException e) {
      e.printStackTrace();
    } catch (final IOException e) {
      e.printStackTrace();
    } catch (final Exception e) {
      e.printStackTrace();
    }
    return null;
  }

  /**
   * The context is only used to read the active network and, on mobile data, the preferred APN.
   */
  public static HttpClient getHttpClient(final Context context) {
    if (httpClient == null) {
      final SchemeRegistry registry = new SchemeRegistry();
      registry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
      registry.register(new Scheme("https", defaultSslSocketFactory, 443));

      final HttpParams httpParams = new BasicHttpParams();
      // 30 seconds to connect and 30 seconds of socket read silence; the manager timeout below is
      // how long a request waits for a pooled connection.
      HttpConnectionParams.setConnectionTimeout(httpParams, 30000);
      HttpConnectionParams.setSoTimeout(httpParams, 30000);

      ConnManagerParams.setTimeout(httpParams, 30000L);
      // At most 200 connections in total across routes, with FixedConnPerRoute capping each route
      // at 10.
      ConnManagerParams.setMaxTotalConnections(httpParams, 200);
      ConnManagerParams.setMaxConnectionsPerRoute(httpParams, connPerRoute);

      final ClientConnectionManager clientConnectionManager = new ThreadSafeClientConnManager(httpParams, registry);
      httpClient = new DefaultHttpClient(clientConnectionManager, httpParams);
    }
    // Runs on every call, so requests never send "Expect: 100-continue" and wait for an interim
    // reply.
    HttpProtocolParams.setUseExpectContinue(httpClient.getParams(), false);

    if (AppConfig.isDebug) {
      final CookieStore cookies = httpClient.getCookieStore();
      final Cookie cookie = new BasicClientCookie("XDEBUG_SESSION", "netbeans-xdebug");
      cookies.addCookie(cookie);
    }

    final ConnectivityManager connMgr = (ConnectivityManager) context
        .getSystemService(Context.CONNECTIVITY_SERVICE);
    final NetworkInfo info = connMgr.getActiveNetworkInfo();

    // on mobile data, route through the proxy of the preferred APN if it has one
    if (info != null && info.getType() == ConnectivityManager.TYPE_MOBILE) {
      final Uri uri = Uri.parse("content://telephony/carriers/preferapn");
      Cursor cursor = null;
      // reading the APN table needs a system permission on newer platforms: then no APN proxy is looked up
      try {
        cursor = context.getContentResolver()
            .query(uri, null, null, null, null);
      } catch (final SecurityException e) {
        e.printStackTrace();
      }
      if (cursor != null) {
        try {
          if (cursor.getCount() > 0) {
            // Moves to the first row; only that APN row is read.
            cursor.moveToNext();
            final String proxyHost = cursor.getString(cursor
                .getColumnIndex("proxy"));
            final String portStr = cursor.getString(cursor
                .getColumnIndex("port"));
            // The port defaults to 80: "8080" gives 8080, while an empty value or "abc" gives 80.
            int portInt = 80;
            try {
              if (!TextUtils.isEmpty(portStr)) {
                portInt = Integer.parseInt(portStr);
              }
            } catch (final Exception e) {
              e.printStackTrace();
            }
            if (proxyHost != null && proxyHost.trim().length() > 0) {
              final HttpHost proxy = new HttpHost(proxyHost, portInt);
              httpClient.getParams().setParameter(
                  ConnRoutePNames.DEFAULT_PROXY, proxy);
            } else {
              // An APN without a proxy clears one set by an earlier call, because the client and
              // its params are shared.
              httpClient.getParams().removeParameter(
                  ConnRoutePNames.DEFAULT_PROXY);
            }
          }
        } finally {
          if (cursor != null && (!cursor.isClosed())) {
            cursor.close();
          }
        }
      }
      if (cursor != null && (!cursor.isClosed())) {
        cursor.close();
      }
    } else {
      // Wi-Fi, other types or no active network also clear any proxy left from a mobile session.
      httpClient.getParams()
          .removeParameter(ConnRoutePNames.DEFAULT_PROXY);
    }
    return httpClient;
  }

  /**
   * Returns null when offline or when the body is empty or not JSON. It throws NetworkException on
   * protocol or I/O failure and when no body was read, including a non-2xx status.
   */
  public static JSONObject requestJson(Context context, final String url) throws NetworkException {
    
    JSONObject jsonObject = null;
	if (!isNetworkAvailable(context)) {
	  Log.d("textimage", "!isNetworkAvailable");
	  return jsonObject;
	}

	Log.d("textimage", "isNetworkAvailable");
	final HttpClient httpClient = getHttpClient(context);
	 Log.d("textimage", "httpClient");

	try {
	  String nurl=url;
	  // Each request then gets a different URL, e.g. "/v?x=1" becomes "/v?x=1&uuid=<random>" and
	  // "/v" becomes "/v?uuid=<random>".
	  if (AppConfig.useTestServer) {
		if (nurl.contains("?")) {
		  nurl = nurl + "&uuid=" +AppUtils.randomUuid();
		} else {
		  nurl = nurl + "?uuid=" + AppUtils.randomUuid();
		}
	  }

	  final HttpGet httpGet = new HttpGet(nurl);

	  if (AppConfig.isDebug) {
		httpGet.setHeader("Cookie", "XDEBUG_SESSION" + "="
			+ "netbeans-xdebug");
	  }

	  String accessToken = null;
	  if (!TextUtils.isEmpty(accessToken)) {
		httpGet.setHeader("Authorization", "Token token=\"" + accessToken + "\"");
	  }

	  final String unread = null;
	  if (!TextUtils.isEmpty(unread)) {
		URI u1 = httpGet.getURI();
		String urlstr = u1.toString();
		if (urlstr.contains("?")) {
		  urlstr = urlstr  + "&unread=1";
		} else {
		  urlstr = urlstr + "?unread=1";
		}
		Log.d("textimage", "unread=1s: "+urlstr);
		u1 = new URI(urlstr);
		httpGet.setURI(u1);
	  }

	  httpGet.setHeader("Accept-Encoding", "gzip");
	  // Identifies the app's version code and the device model to the server.
	  httpGet.setHeader("User-Agent", "XAnd/1.0,imagetalk/" + AppUtils.getVersionCode(context) + ",model=" + android.os.Build.MODEL);

	  final HttpResponse httpResponse = httpClient.execute(httpGet);
	  
	  String responseString = readResponseBody(httpResponse);
	  
	  // A null body from readResponseBody throws NullPointerException here; the last handler maps
	  // it to NetworkException, and lastResponse keeps its old value.
	  Log.d("textimage","response"+responseString.length());
	  HttpHelper.lastResponse = responseString;
	  if (!TextUtils.isEmpty(responseString)) {
		jsonObject = new JSONObject(responseString);
	  }
	} catch (final ClientProtocolException e) {
	  e.printStackTrace();
	  throw new NetworkException();
	} catch (final IOException e) {
	  e.printStackTrace();
	  throw new NetworkException();
	} catch (final JSONException e) {
	  // Bad JSON is not an error for the caller: the method returns null while lastResponse holds
	  // the text.
	  e.printStackTrace();
	} catch (final Exception e) {
	  e.printStackTrace();
	  // Only NullPointerException becomes NetworkException; any other runtime failure, and a
	  // URISyntaxException, ends in a null return.
	  if (e instanceof NullPointerException) {
		throw new NetworkException();
	  }
	}

	return jsonObject;
  }

  public static boolean isSuccessCode(final int statusCode) {
    return statusCode >= 200 && statusCode < 300;
  }
  
  /**
   * 網路連接是否存在
   */
  public  static final boolean isNetworkAvailable(Context context) {
	  ConnectivityManager connectivityManager = (ConnectivityManager) context
			  .getSystemService(Context.CONNECTIVITY_SERVICE);
	  android.net.NetworkInfo info = connectivityManager.getActiveNetworkInfo();
	  if (info != null && info.isConnected()) {
		  return true;
	  }
	  return false;
  }

  /**
   * 判斷手機是否處於飛航模式 
   */
  public static boolean isAirplaneModeOn(Context context) {
	  // Reads the system setting with 0 as the default, so an unset value counts as off.
	  return Settings.System.getInt(context.getContentResolver(),
			  Settings.System.AIRPLANE_MODE_ON, 0) != 0;
  }

}
