/*
 * Checks for a newer release and installs it. update sends a GET to the given url, parses the
 * reply and turns it into one status, fail, none or new, passed through a listener to showResult.
 * A new version brings up a dialog whose confirm starts download, which writes the APK to the
 * cache under a progress dialog and, on success, calls install to open it through a FileProvider
 * content uri. The UpdateParam supplies the screen for dialogs and whether no update or a failure
 * also gets a toast.
 */
package com.android.tlkj.wuyou.update;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.content.FileProvider;
import android.widget.Toast;

import com.android.tlkj.wuyou.BuildConfig;
import com.android.tlkj.wuyou.R;
import com.android.tlkj.wuyou.async.AsyncHttpHelper;
import com.android.tlkj.wuyou.async.HandyResponseHandler;
import com.android.tlkj.wuyou.data.model.BaseModel;
import com.android.tlkj.wuyou.util.GsonUtils;
import com.google.gson.annotations.SerializedName;
import com.loopj.android.http.FileAsyncHttpResponseHandler;

import java.io.File;
import java.util.List;

import cz.msebera.android.httpclient.Header;

/**
 * The version check: asks the server (result[0] is an UpdateInfo) and compares its versionCode with
 * this build's. A newer one is offered in a dialog; taking it downloads the APK to a file and hands
 * it to the package installer.
 */
public class HandyUpdate {

    /**
     * Statuses passed to the listener; only UPDATE_NEW leads to the dialog.
     */
    public static final int UPDATE_FAIL = -1;
    public static final int UPDATE_NONE = 0;
    public static final int UPDATE_NEW = 1;

    /**
     * Reply shape: the base fields that isValid checks, plus "result" as a list whose first entry
     * is used.
     */
    static class UpdateResult extends BaseModel {
        @SerializedName("result")
        public List<UpdateInfo> list;
    }

    /** The silent check (at start): says nothing unless a newer version is there. */
    public static void update(Context context, String url) {
        // Same as the three-argument form with the Builder's default settings for this context.
        update(context, url, new UpdateParam.Builder(context).build());
    }

    public static void update(final Context context, String url, final UpdateParam param) {
        final UpdateListener listener = new UpdateListener() {
            @Override
            public void onUpdate(int status, UpdateInfo info) {
                showResult(context, status, info, param);
            }
        };
        AsyncHttpHelper.newClient().get(url, new HandyResponseHandler() {
            @Override
            public void onResponseString(String responseString) {
                UpdateResult result = GsonUtils.fromJson(responseString, UpdateResult.class);
                // Any missing piece counts as failure: unparsable text, no code, an invalid result
                // or an empty list, so info is never null past this point.
                if (result == null || result.code == null || !result.isValid() || result.list == null || result.list.isEmpty()) {
                    listener.onUpdate(UPDATE_FAIL, null);
                    return;
                }
                UpdateInfo info = result.list.get(0);
                info.setUpdateParam(param);
                // Only a strictly higher versionCode counts: a server 12 against build 11 gives
                // UPDATE_NEW, while 11 or lower gives UPDATE_NONE.
                listener.onUpdate(info.versionCode > BuildConfig.VERSION_CODE ? UPDATE_NEW : UPDATE_NONE, info);
            }

            @Override
            public void onResponseFailure(String responseString) {
                // Network and HTTP errors end the same way as a bad reply.
                listener.onUpdate(UPDATE_FAIL, null);
            }
        });
    }

    private static void showResult(final Context context, int status, final UpdateInfo info, UpdateParam param) {
        // Dialogs need a screen to attach to; a context from the param wins, else the one given to
        // update is used.
        final Context screen = param.getContext() != null ? param.getContext() : context;
        if (status == UPDATE_NEW) {
            new AlertDialog.Builder(screen)
                    .setTitle(screen.getString(R.string.update_title) + " " + info.versionName)
                    .setMessage(info.appDescription)
                    .setNegativeButton(R.string.update_later, null)
                    .setPositiveButton(R.string.update_now, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            download(screen, info);
                        }
                    })
                    .show();
        } else if (param.isUpdatePrompt()) {
            // Reached for UPDATE_NONE or UPDATE_FAIL only when prompting is on, so the silent
            // check shows nothing in those cases.
            Toast.makeText(screen, status == UPDATE_NONE ? R.string.update_latest : R.string.update_check_failed, Toast.LENGTH_SHORT).show();
        }
    }

    private static void download(final Context context, UpdateInfo info) {
        // Under the cache folder, which the app's FileProvider shares.
        File dir = new File(context.getCacheDir(), "update");
        // Creates the folder if it is missing; an existing one is left as is.
        dir.mkdirs();
        // The name holds the version code, so each version gets its own file and a retry of the
        // same version writes to the same one.
        final File apk = new File(dir, "update_" + info.versionCode + ".apk");
        final ProgressDialog dialog = new ProgressDialog(context);
        dialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        dialog.setMessage(context.getString(R.string.update_downloading));
        // It cannot be cancelled, so it goes away only on success or failure.
        dialog.setCancelable(false);
        dialog.show();
        AsyncHttpHelper.newClient().get(info.apkUrl, new FileAsyncHttpResponseHandler(apk) {
            @Override
            public void onProgress(long bytesWritten, long totalSize) {
                // A total of zero or less is skipped, which avoids dividing by zero; for example
                // 3,000,000 of 12,000,000 bytes shows 25.
                if (totalSize > 0) {
                    dialog.setProgress((int) (bytesWritten * 100 / totalSize));
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, File file) {
                dialog.dismiss();
                Toast.makeText(context, R.string.update_failed, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, File file) {
                dialog.dismiss();
                install(context, file);
            }
        });
    }

    private static void install(Context context, File apk) {
        // getUriForFile throws IllegalArgumentException if the file lies outside the paths this
        // authority's provider shares.
        Uri uri = FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", apk);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(uri, "application/vnd.android.package-archive");
        // NEW_TASK lets a context that is not an activity start the installer, and the read grant
        // lets the installer open the content uri.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        context.startActivity(intent);
    }
}
