/*
 * Downloads a URL with HTTP GET into a file under the storage base path, creating the directory
 * first, and reports to an optional DownloadListener. downloadFile streams a binary body in 1 KB
 * chunks with throttled progress, while downloadTextFile reads the whole body as a string and
 * writes it out. Both return true only after a success status and a finished write. On an error
 * status they consume the body and return false. On protocol or I/O errors they log, show a toast
 * and return false.
 */
package com.dordador.recommend;

import android.content.Context;
import android.util.Log;
import android.widget.Toast;

import com.dordador.textimage.R;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;

/**
 * 文件下载器
 *
 */
public final class FileDownloader {

    private Context context;
    /**
     * May stay null; both notify helpers check before calling.
     */
    private DownloadListener listener;

    public FileDownloader(Context context) {
        this.context = context;
    }

    private void notifyFinished() {
        if (listener != null) {
            listener.onFinished();
        }
    }

    private void notifyProgress(int progress) {
        if (listener != null) {
            listener.onProgress(progress);
        }
    }

    // 设置下载监听
    public final void setListener(DownloadListener listener) {
        this.listener = listener;
    }

    // 下载指定url的文件
    public final boolean downloadFile(String httpUrl, String path,
            String fileName) {
        // path is appended straight to the base path, so it needs its own separators.
        File dir = new File(StorageUtil.getBasePath() + path);
        Log.v(">>>>>>>>>>>>>>", dir.toString());
        if (!dir.exists()) {
            dir.mkdirs();
        }

        InputStream is = null;
        FileOutputStream fos = null;
        try {
            HttpClient client = HttpHelper.getHttpClient(context);
            HttpGet get = new HttpGet(httpUrl);
            HttpResponse response = client.execute(get);
            int statusCode = response.getStatusLine().getStatusCode();
            if (HttpHelper.isSuccessStatus(statusCode)) {
                HttpEntity entity = response.getEntity();
                // HttpEntity reports -1 when the length is unknown.
                long length = entity.getContentLength();
                is = entity.getContent();
                byte[] buf = new byte[1024];
                File file = new File(dir.getAbsolutePath(), fileName);
                // An existing file with the same name is replaced.
                if (file.exists()) {
                    file.delete();
                    file.createNewFile();
                }
                // 输出流
                fos = new FileOutputStream(file);
                long downloaded = 0;
                int lastProgress = 0;
                int progress = 0;
                int number = 0;
                while ((number = is.read(buf)) != -1) {
                    fos.write(buf, 0, number);
                    downloaded += number;
                    // Percent is bytes so far over total: with 102,400 bytes each 1 KB chunk adds
                    // one point, so with the 3-point step reports go out at 3, 6, 9 and so on,
                    // then a final 100.
                    progress = (int) (((float) downloaded / length) * 100);
                    if (progress - lastProgress >= 3) {
                        notifyProgress(progress);
                        lastProgress = progress;
                    }
                }
                // Consuming the entity releases the connection before the listener hears 100 and
                // finished.
                entity.consumeContent();
                // 显示下载比例
                notifyProgress(100);
                notifyFinished();
                fos.flush();
                fos.close();
                return true;
            }
            // 错误应答的内容也要读完，连接才能回到连接池
            if (response.getEntity() != null) {
                response.getEntity().consumeContent();
            }
        } catch (ClientProtocolException e) {
            e.printStackTrace();
            Toast.makeText(context, R.string.network_error, Toast.LENGTH_LONG)
                    .show();
        } catch (IOException e) {
            e.printStackTrace();
            Toast.makeText(context, R.string.network_error, Toast.LENGTH_LONG)
                    .show();
        } finally {
            // Closes both streams on every exit path.
            StorageUtil.closeQuietly(fos);
            StorageUtil.closeQuietly(is);
        }
        return false;
    }

    // 下载指定URl的文本信息
    public final boolean downloadTextFile(String httpUrl, String path,
            String fileName) {
        File dir = new File(StorageUtil.getBasePath() + path);
        Log.v(">>>>>>>>>>>>>>", dir.toString());
        if (!dir.exists()) {
            dir.mkdirs();
        }
        try {
            HttpClient client = HttpHelper.getHttpClient(context);
            HttpGet get = new HttpGet(httpUrl);
            HttpResponse response = client.execute(get);
            int statusCode = response.getStatusLine().getStatusCode();
            if (HttpHelper.isSuccessStatus(statusCode)) {
                // A null body counts as failure.
                String jsonString = HttpHelper.readResponseBody(response);
                if (jsonString == null) {
                    return false;
                }
                // The string is encoded again with the platform default charset before writing.
                InputStream is = new ByteArrayInputStream(jsonString.getBytes());
                byte[] buffer = new byte[1024];
                File file = new File(dir.getAbsolutePath(), fileName);
                if (file.exists()) {
                    file.delete();
                    file.createNewFile();
                }
                // 输出流
                FileOutputStream fos = new FileOutputStream(file);
                int number = 0;
                while ((number = is.read(buffer)) != -1) {
                    fos.write(buffer, 0, number);
                }
                // Only completion is reported; this path sends no progress.
                notifyFinished();
                fos.flush();
                fos.close();
                return true;
            }
            // 错误应答的内容也要读完，连接才能回到连接池
            if (response.getEntity() != null) {
                response.getEntity().consumeContent();
            }
        } catch (ClientProtocolException e) {
            e.printStackTrace();
            Toast.makeText(context, R.string.network_error, Toast.LENGTH_LONG)
                    .show();
        } catch (IOException e) {
            e.printStackTrace();
            Toast.makeText(context, R.string.network_error, Toast.LENGTH_LONG)
                    .show();
        }
        return false;
    }
}
