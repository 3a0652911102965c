/*
 * Confirm handler for the download dialog. It takes the file name the user edited, starts the
 * download through the system DownloadManager, and records it on the host ComponentFactory. The
 * host must be in its download role, because its fields are read as the activity, key, callback,
 * request settings and id-to-task map. When the task asks for it, the host's callback is also told
 * that the download started.
 */
package com.dralanix.uniwebview;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.DialogInterface;
import android.net.Uri;
import android.os.Environment;
import android.webkit.CookieManager;
import android.widget.EditText;
import android.widget.Toast;

import com.garvenor.game5.R;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import app.network.MultiStateHandler;

public final class DownloadConfirmListener implements DialogInterface.OnClickListener {
    public final EditText input;
    public final DownloadTask download;
    public final ComponentFactory host;

    public DownloadConfirmListener(EditText input, DownloadTask download, ComponentFactory host) {
        this.input = input;
        this.download = download;
        this.host = host;
    }

    @Override // android.content.DialogInterface.OnClickListener
    public final void onClick(DialogInterface dialog, int which) {
        String string = this.input.getText().toString();
        dialog.dismiss();
        DownloadTask downloadTask = this.download;
        // The edited name overwrites the task's file name. It then serves as the notification
        // title, the description and the saved file name.
        downloadTask.fileName = string;
        String url = downloadTask.url;
        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
        request.allowScanningByMediaScanner();
        request.setNotificationVisibility(1);
        request.setDescription(downloadTask.fileName);
        request.setTitle(downloadTask.fileName);
        ComponentFactory componentFactory = this.host;
        Activity activity = (Activity) componentFactory.colorResIds;
        // The file is saved in the app-specific external Downloads directory under that name.
        request.setDestinationInExternalFilesDir(activity, Environment.DIRECTORY_DOWNLOADS, downloadTask.fileName);
        // The WebView cookies for the URL go with the request, followed by every header from the
        // request settings.
        request.addRequestHeader("Cookie", CookieManager.getInstance().getCookie(url));
        Set<Map.Entry> entrySet = (Set<Map.Entry>) ((RequestSettings) componentFactory.drawableResIds).headers.entrySet();
        Iterator it = entrySet.iterator();
        while (it.hasNext()) {
            Map.Entry entry = (Map.Entry) it.next();
            request.addRequestHeader((String) entry.getKey(), (String) entry.getValue());
        }
        Object systemService = activity.getSystemService("download");
        // If the system service is not a DownloadManager, nothing is enqueued, stored, shown or
        // reported.
        if (systemService instanceof DownloadManager) {
            // The enqueue id is mapped to this task in the host's map, so a later lookup by
            // download id finds the task with its file name and flags.
            Long downloadId = Long.valueOf(((DownloadManager) systemService).enqueue(request));
            ((HashMap) componentFactory.tintListResIds).put(downloadId, downloadTask);
            Toast.makeText(activity, activity.getResources().getString(R.string.DOWNLOAD_STARTED), 1).show();
            if (downloadTask.shouldSendEvent) {
                MultiStateHandler multiStateHandler = new MultiStateHandler(url, "0", downloadTask.fileName, null);
                ((BridgeCallback) componentFactory.tintResIds).notifyMessage((String) componentFactory.controlColorResIds, 7, multiStateHandler);
            }
        }
    }
}
