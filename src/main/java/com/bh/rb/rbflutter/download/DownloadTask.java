/*
 * start installs when a file already sits at the target path, and otherwise downloads on a new
 * thread. download writes to a .tmp file, renames it into place only after the whole body is read,
 * then posts success and installs. Installing needs install to be true and goes through a
 * FileProvider content URI. checkNeedReDownLoadApk reflects only the last start call and is false
 * before any call.
 */
package com.bh.rb.rbflutter.download;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import androidx.core.content.FileProvider;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

/**
 * 下载apk并安装: downloads the file in the background, reports progress to the handler as
 * Message(what=4386, obj=Map) and then hands the file to the package installer. An apk already
 * downloaded in full from the same address is installed without downloading it again.
 */
public class DownloadTask {
    private static final String TAG = "DownloadTask";
    public static final int MSG_PROGRESS = 4386;

    private final String url;
    private final String title;
    private final Handler progress;
    private final boolean install;
    private final Context context;
    private final File apkFile;
    private boolean needDownload;

    public DownloadTask(String url, String title, Handler progress, boolean install, Context context) {
        this.url = url;
        this.title = title;
        this.progress = progress;
        this.install = install;
        this.context = context;
        File dir = context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
        // The name is the URL's last path segment, placed in the app's external Downloads folder,
        // or in internal files when that folder is unavailable; URLs ending in the same segment
        // share one file.
        apkFile = new File(dir != null ? dir : context.getFilesDir(), Uri.parse(url).getLastPathSegment());
    }

    public void start() {
        needDownload = !apkFile.exists();
        if (!needDownload) {
            installApk();
            return;
        }
        new Thread(this::download, "DownloadTask").start();
    }

    /**
     * 是否需要重新下载apk (no complete file from this address yet)
     */
    public boolean checkNeedReDownLoadApk() {
        return needDownload;
    }

    private void download() {
        File tmp = new File(apkFile.getPath() + ".tmp");
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new java.io.IOException("HTTP " + connection.getResponseCode());
            }
            long total = connection.getContentLength();
            long done = 0;
            int lastPercent = -1;
            try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(tmp)) {
                byte[] buffer = new byte[8192];
                int n;
                while ((n = in.read(buffer)) != -1) {
                    out.write(buffer, 0, n);
                    done += n;
                    // Multiplying first keeps precision: 4,096 of 10,000 bytes gives 40. An
                    // unknown length (-1) keeps percent at 0, and a message goes out only when the
                    // percent changes.
                    int percent = total > 0 ? (int) (done * 100 / total) : 0;
                    if (percent != lastPercent) {
                        lastPercent = percent;
                        post("downloading", percent, null);
                    }
                }
            }
            // Both streams are closed by now, so apkFile never holds a file that is still being
            // written; a failed rename is reported as fail.
            if (!tmp.renameTo(apkFile)) {
                throw new java.io.IOException("cannot write " + apkFile);
            }
            Log.i(TAG, title + " downloaded: " + apkFile);
            post("success", 100, null);
            installApk();
        } catch (Exception e) {
            Log.e(TAG, title + " download failed", e);
            tmp.delete();
            // String.valueOf turns a null exception message into the text null, so a fail map
            // always has a reason.
            post("fail", -1, String.valueOf(e.getMessage()));
        } finally {
            if (connection != null) connection.disconnect();
        }
    }

    private void post(String code, int percent, String reason) {
        Map<String, String> map = new HashMap<>();
        map.put("code", code);
        map.put("progress", String.valueOf(percent));
        if (reason != null) map.put("reason", reason);
        // The map is handled on the handler's looper thread, not on the download thread.
        Message.obtain(progress, MSG_PROGRESS, map).sendToTarget();
    }

    private void installApk() {
        if (!install) return;
        Uri uri = FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", apkFile);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(uri, "application/vnd.android.package-archive");
        // The read grant lets the installer open the content URI; NEW_TASK is needed when context
        // is not an Activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        context.startActivity(intent);
    }
}
