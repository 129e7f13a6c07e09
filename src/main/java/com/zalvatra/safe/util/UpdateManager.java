/*
 * Offers an app update when the stored apkCode is higher than the installed versionCode, then
 * downloads and opens the package. The notice is a CustomoneDialog with the update_point text.
 * Choosing update opens a progress dialog and starts a worker thread that fetches apkurl with
 * OkHttp into update.apk in the files directory. Progress, the final install and any failure are
 * posted back to the main thread through mHandler. The package is handed to the installer as a
 * FileProvider content uri.
 */
package com.zalvatra.safe.util;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.content.FileProvider;
import android.util.Log;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

public class UpdateManager {
    private Context mContext;
    private ProgressDialog mProgressDialog;
    /**
     * Bound to the main looper, so the runnables the download thread posts can touch the dialogs.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper());

    public UpdateManager(Context context) {
        this.mContext = context;
    }

    // 服务器版本高于本机版本时提示更新
    public void checkUpdate() {
        // Example: a stored apkCode of 12 against an installed 10 shows the notice. If the key was
        // never written it reads 0, so no notice appears.
        if (SPUtil.getInt(mContext, "apkCode") > APKVersionCodeUtils.getVersionCode(mContext)) {
            showNoticeDialog();
        }
    }

    private void showNoticeDialog() {
        CustomoneDialog.Builder builder = new CustomoneDialog.Builder(mContext);
        builder.setTitle("软件更新");
        // update_point reads "" when it was never saved.
        builder.setMessage(SPUtil.getString(mContext, "update_point"));
        builder.setPositiveButton("更新", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                downloadApk();
            }
        });
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.create().show();
    }

    private void downloadApk() {
        mProgressDialog = new ProgressDialog(mContext);
        mProgressDialog.setTitle("正在下载");
        mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        mProgressDialog.setMax(100);
        // The dialog cannot be cancelled, so it stays up until the success or failure path
        // dismisses it.
        mProgressDialog.setCancelable(false);
        mProgressDialog.show();
        String apkurl = SPUtil.getString(mContext, "apkurl");
        // A relative path such as "files/app.apk" is appended to UrlUtil.Uri. Anything beginning
        // with "http", which includes https, is used as given.
        final String url = apkurl.startsWith("http") ? apkurl : UrlUtil.Uri + apkurl;
        // Uses a fixed name inside the app's own files directory, so each download replaces the
        // last one.
        final File apkFile = new File(mContext.getFilesDir(), "update.apk");
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // execute() blocks until the response headers arrive, which is why this runs
                    // on its own thread.
                    Response response = new OkHttpClient().newCall(new Request.Builder().url(url).build()).execute();
                    // A non-2xx status closes the response and throws, which joins the failure
                    // path below.
                    if (!response.isSuccessful()) {
                        response.close();
                        throw new IOException("HTTP " + response.code());
                    }
                    ResponseBody body = response.body();
                    // contentLength() is -1 when the length is unknown; progress then stays at 0
                    // until the download ends.
                    long total = body.contentLength();
                    InputStream in = body.byteStream();
                    FileOutputStream out = new FileOutputStream(apkFile);
                    byte[] buf = new byte[8192];
                    long count = 0;
                    int shown = 0;
                    int len;
                    while ((len = in.read(buf)) != -1) {
                        out.write(buf, 0, len);
                        count += len;
                        // The arithmetic is in long, so large files don't overflow. Example: with
                        // a total of 2,000,000, after three 8192-byte reads count is 24,576, and
                        // 2,457,600 / 2,000,000 gives 1.
                        final int progress = total > 0 ? (int) (count * 100 / total) : 0;
                        // Posts only when the whole percent changes, so there are at most about a
                        // hundred posts rather than one per buffer.
                        if (progress != shown) {
                            shown = progress;
                            mHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    mProgressDialog.setProgress(progress);
                                }
                            });
                        }
                    }
                    out.close();
                    body.close();
                    // Posted only after the file is fully written and closed, so the installer
                    // sees the complete package.
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            mProgressDialog.dismiss();
                            installApk(apkFile);
                        }
                    });
                } catch (IOException e) {
                    Log.e("UpdateManager", "下载失败", e);
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            mProgressDialog.dismiss();
                            Toast.makeText(mContext, "下载失败", Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            }
        }).start();
    }

    private void installApk(File apkFile) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // getUriForFile needs a provider with this exact authority, packageName plus
        // ".FileProvider", whose paths include the files directory; otherwise it throws.
        intent.setDataAndType(FileProvider.getUriForFile(mContext, mContext.getPackageName() + ".FileProvider", apkFile),
                "application/vnd.android.package-archive");
        // The read grant lets the installer open the content uri. NEW_TASK is needed because
        // mContext may not be an Activity.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_ACTIVITY_NEW_TASK);
        mContext.startActivity(intent);
    }
}
