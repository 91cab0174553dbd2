/*
 * Adds a caller-supplied ProgressDialog to DownloadTask. The dialog is shown after the
 * superclass's onPreExecute and dismissed before the result goes to the superclass's
 * onPostExecute. onCancelled dismisses it as well. The caller creates and configures the dialog,
 * so its message and cancel handling are set up outside this class.
 */
package com.welvatro.threepm.service.download;

import android.app.ProgressDialog;
import android.content.Context;

import com.welvatro.threepm.music.MusicItem;

/**
 * The download of DownloadTask, shown in a progress dialog for versions before Honeycomb. The
 * dialog's cancel listener cancels the task.
 */
public class DownloadTaskOldVersions extends DownloadTask {
    private ProgressDialog progressDialog;

    public DownloadTaskOldVersions(Context context, ProgressDialog progressDialog, MusicItem item, String path, DownloadError downloadError) {
        super(context, item, path, downloadError);
        this.progressDialog = progressDialog;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        progressDialog.show();
    }

    @Override
    protected void onPostExecute(String result) {
        progressDialog.dismiss();
        super.onPostExecute(result);
    }

    @Override
    protected void onCancelled() {
        progressDialog.dismiss();
    }
}
