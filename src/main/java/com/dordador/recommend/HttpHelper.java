/*
 * Shared HTTP plumbing: getHttpClient builds one process-wide client on a thread-safe pooled
 * connection manager the first time it is called. On every call it sets or clears that client's
 * default proxy from the active network type and the preferred APN row. readResponseBody turns a
 * response into a string, honouring the content-type charset and gzip encoding, and gives null on
 * any failure. Because the client lives in a static field, a proxy set by one call applies to
 * every later user of the same client.
 */
package com.dordador.recommend;

import android.content.Context;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.text.TextUtils;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.StringWriter;
import java.io.UnsupportedEncodingException;
import java.io.Writer;
import java.util.zip.GZIPInputStream;

import org.apache.http.Header;
import org.apache.http.HeaderElement;
import org.apache.http.HttpEntity;
import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.conn.params.ConnManagerParams;
import org.apache.http.conn.params.ConnPerRoute;
import org.apache.http.conn.params.ConnRoutePNames;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.CoreProtocolPNames;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;

import com.dordador.textimage.model.HostNameSslSocketFactory;

public final class HttpHelper
{
  /**
   * Null until the first getHttpClient call, which builds it once and reuses it for the life of
   * the process.
   */
  private static DefaultHttpClient httpClient = null;

  /**
   * Given to the connection manager params so each route may hold up to ten pooled connections,
   * within the overall cap of 200.
   */
  private static final ConnPerRoute connPerRoute = new FixedConnPerRoute();

  /**
   * Returns the whole body as text, or null when the response, its status line or its entity is
   * null, or when reading throws. Once the entity has been fetched, the finally block consumes it
   * so the pooled connection can be released.
   */
  public static final String readResponseBody(HttpResponse response)
  {
    String result = null;
    if (response != null)
      try
      {
        if (response.getStatusLine() == null)
          return result;
        HttpEntity entity = response.getEntity();
        Reader reader = null;
        Writer writer = null;
        try
        {
          if (entity == null)
            return result;

          // Default when the Content-Type header is missing or has no charset parameter; for
          // example "text/html; charset=GBK" yields GBK instead.
          String charset = "UTF-8";

          HeaderElement[] values = entity.getContentType() == null ? null : entity.getContentType().getElements();
          if ((values != null) && (values.length > 0))
          {
            NameValuePair nameValuePair = values[0].getParameterByName("charset");
            if (nameValuePair != null)
              charset = nameValuePair.getValue();
          }

          Header contentEncode = response.getFirstHeader("Content-Encoding");

          // Covers a header such as "charset=" whose empty value would otherwise reach
          // InputStreamReader as an empty charset name.
          if (TextUtils.isEmpty(charset))
            charset = "UTF-8";
          boolean zip = false;
          // Only a Content-Encoding of gzip, in any letter case, is unzipped; any other encoding
          // is read as raw bytes.
          if ((contentEncode != null) && (contentEncode.getValue().equalsIgnoreCase("gzip")))
            zip = true;
          InputStream stream;
          if (zip)
            stream = new GZIPInputStream(entity.getContent());
          else
            stream = entity.getContent();
          char[] cbuf = new char[1024];

          reader = new InputStreamReader(stream, charset);
          writer = new StringWriter(1024);
          // Copies up to 1024 chars per read until end of stream; a 2500-char body takes three
          // reads and then a -1.
          while (true)
          {
            int count = reader.read(cbuf);
            if (count == -1)
              break;
            writer.write(cbuf, 0, count);
          }
          return writer.toString();
        }
        catch (Exception e)
        {
          // Decoding errors, including an unsupported charset name, end here and fall through to
          // the final return of null.
          e.printStackTrace();
        }
        finally
        {
          // Runs even after the early return for a null entity, hence the null check; consuming
          // the entity hands the connection back to the pool.
          if (entity != null)
            entity.consumeContent();
          StorageUtil.closeQuietly(reader);
          StorageUtil.closeQuietly(writer);
        }
      }
      catch (IllegalStateException e)
      {
        e.printStackTrace();
      }
      catch (UnsupportedEncodingException e)
      {
        e.printStackTrace();
      }
      catch (IOException e)
      {
        e.printStackTrace();
      }
      catch (Exception e)
      {
        e.printStackTrace();
      }
    return result;
  }

  /**
   * Builds the client once, then on every call recomputes the default proxy from the current
   * network, so callers get current proxy settings only by calling this again after connectivity
   * changes.
   */
  public static HttpClient getHttpClient(Context context)
  {
    if (httpClient == null)
    {
      SchemeRegistry registry = new SchemeRegistry();
      // Plain http on port 80 and https on 443 through the project's own socket factory.
      registry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
      registry.register(new Scheme("https", new HostNameSslSocketFactory(), 443));
      HttpParams params = new BasicHttpParams();
      // 30 seconds each to connect, to wait for data, and to obtain a connection from the pool.
      HttpConnectionParams.setConnectionTimeout(params, 30000);
      HttpConnectionParams.setSoTimeout(params, 30000);
      ConnManagerParams.setTimeout(params, 30000L);
      ConnManagerParams.setMaxTotalConnections(params, 200);
      ConnManagerParams.setMaxConnectionsPerRoute(params, connPerRoute);
      // Expect: 100-continue is turned off here and again on every call below, so requests with
      // bodies are sent without waiting for an interim response.
      params.setParameter(CoreProtocolPNames.USE_EXPECT_CONTINUE, Boolean.FALSE);
      HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
      ThreadSafeClientConnManager manager = new ThreadSafeClientConnManager(params, registry);
      httpClient = new DefaultHttpClient(manager, params);
    }
    HttpProtocolParams.setUseExpectContinue(httpClient.getParams(), false);
    NetworkInfo networkInfo = ((ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
    // On a mobile connection, route through the preferred APN's proxy if it has one
    if ((networkInfo != null) && (networkInfo.getType() == ConnectivityManager.TYPE_MOBILE))
    {
      // Content URI of the telephony provider's preferred-APN row.
      Uri uri = Uri.parse("content://telephony/carriers/preferapn");
      Cursor cursor = null;
      // Reading the APN table needs a system permission on newer platforms: then no APN proxy is looked up
      try
      {
        cursor = context.getContentResolver().query(uri, null, null, null, null);
      }
      catch (SecurityException e)
      {
        e.printStackTrace();
      }
      // Any cursor obtained, even an empty one, is closed in the finally block.
      try
      {
        if ((cursor != null) && (cursor.getCount() > 0))
        {
          cursor.moveToNext();
          String proxy = cursor.getString(cursor.getColumnIndex("proxy"));
          String portText = cursor.getString(cursor.getColumnIndex("port"));
          // Falls back to 80 when the port column is empty or not a number; "8080" gives 8080,
          // while "" or "abc" give 80.
          int port = 80;
          try
          {
            if (!TextUtils.isEmpty(portText))
              port = Integer.parseInt(portText);
          }
          catch (Exception e)
          {
            e.printStackTrace();
          }
          // A blank proxy column clears any proxy left from an earlier call instead of keeping it.
          if ((proxy != null) && (proxy.trim().length() > 0))
          {
            HttpHost host = new HttpHost(proxy, port);
            httpClient.getParams().setParameter(ConnRoutePNames.DEFAULT_PROXY, host);
          }
          else
          {
            httpClient.getParams().removeParameter(ConnRoutePNames.DEFAULT_PROXY);
          }
        }
      }
      finally
      {
        if ((cursor != null) && (!cursor.isClosed()))
          cursor.close();
      }
    }
    else
    {
      // Wi-Fi, any other network type, or no active network all connect directly.
      httpClient.getParams().removeParameter(ConnRoutePNames.DEFAULT_PROXY);
    }
    return httpClient;
  }

  public static boolean isSuccessStatus(int statusCode)
  {
    // Accepts 2xx only: 200 and 299 pass, while 199, 300 and 304 fail.
    return (statusCode >= 200) && (statusCode < 300);
  }

  public static final boolean isNetworkConnected(Context context)
  {
    // True only when there is an active network and it reports itself connected; a network that is
    // still connecting gives false.
    ConnectivityManager manager = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
    NetworkInfo networkInfo = manager.getActiveNetworkInfo();
    if ((networkInfo != null) && (networkInfo.isConnected()))
      return true;
    return false;
  }
}
