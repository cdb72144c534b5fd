/*
 * Acts as a DownloadTask executor that asks the server for update information and parses the reply
 * as Java properties. When the reply names a URL, it downloads that build into
 * AppEnvironment.sogouImeApkFile through the same Downloader. Download progress goes through an
 * inner ConnectorRequest, which stores the sizes and forwards them to the screen's listener, so a
 * screen that attaches later can read the current state. The result code goes to the state
 * listener once through onProgress. finish sends nothing, and the lifecycle's other calls go
 * straight to that listener.
 */
package com.sohu.inputmethod.update;

import android.content.Context;

import java.io.File;
import java.io.InputStreamReader;
import java.util.Properties;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;

import com.sohu.inputmethod.download.AppEnvironment;
import com.sohu.inputmethod.download.DownloadTask;
import com.sohu.inputmethod.download.Downloader;
import com.sohu.inputmethod.download.Downloader.ConnectorRequest;
import com.sohu.inputmethod.data.ServerConnector;
import com.sohu.inputmethod.download.TaskCallback;

/**
 * Asks the server (command "softwareupdate") for a newer build. Its reply is key=value lines:
 * "content" (what to tell the user) and, when a newer build exists, "url" (where to get it). The
 * build is downloaded to AppEnvironment.sogouImeApkFile with progress, and onProgress reports 1
 * (downloaded), 19 (no newer build: show the content) or 0 (network failure).
 */
public class UpdateChecker implements DownloadTask.TaskExecutor {
    private Context context;
    private TaskCallback stateListener;
    private ConnectorRequest progressListener;
    private Downloader downloader;
    /**
     * Set from the download callbacks, so getTotalSize and getDownloadedSize show the latest
     * progress.
     */
    private int totalSize;
    private int downloadedSize;
    private String updateContent;
    private boolean success;

    public UpdateChecker(Context context) {
        this.context = context;
        // Called once here, before any use of AppEnvironment.sogouImeApkFile.
        AppEnvironment.getInstance(context);
        downloader = new Downloader(context);
        downloader.setRequest(new ConnectorRequest() {
            @Override
            public void onProgress(int curSize, int total) {
                downloadedSize = curSize;
                if (progressListener != null) {
                    progressListener.onProgress(curSize, total);
                }
            }

            @Override
            public void onDownloadedChanged(int downloaded, int total) {
                downloadedSize = downloaded;
                if (progressListener != null) {
                    progressListener.onDownloadedChanged(downloaded, total);
                }
            }

            @Override
            public void onMaxProgress(int maxSize) {
                totalSize = maxSize;
                if (progressListener != null) {
                    progressListener.onMaxProgress(maxSize);
                }
            }
        });
    }

    public void setStateListener(TaskCallback listener) {
        stateListener = listener;
    }

    /** The screen's progress listener. */
    public void prepare(ConnectorRequest request) {
        progressListener = request;
    }

    public int getTotalSize() {
        return totalSize;
    }

    public int getDownloadedSize() {
        return downloadedSize;
    }

    public String getUpdateContent() {
        return updateContent;
    }

    /** Stops the download (the cancel button). */
    public void cancelDownload() {
        downloader.cancel();
    }

    @Override
    public void prepare(HttpClient client, DownloadTask task) {
        // Cleared before each run, so a requeued run starts out as not successful.
        success = false;
    }

    @Override
    public void execute(HttpClient client, DownloadTask task) {
        stateListener.onTaskStart();
        // Starts at 0, so a reply other than 200 and any exception both report a network failure.
        int code = 0;
        downloader.setUrl(ServerConnector.getInstance(context).getUrl(4));
        HttpResponse response = downloader.getResponse(0);
        try {
            if (downloader.getStatusCode() == 200) {
                Properties reply = new Properties();
                // Properties.load splits key=value lines, read here explicitly as UTF-8; a missing
                // key gives null.
                reply.load(new InputStreamReader(response.getEntity().getContent(), "UTF-8"));
                // Closed before the download below opens a new client.
                downloader.closeConnection();
                updateContent = reply.getProperty("content");
                String apkUrl = reply.getProperty("url");
                // With no url there is no newer build: 19 tells the screen to show updateContent.
                if (apkUrl == null) {
                    code = 19;
                } else {
                    downloader.setUrl(apkUrl);
                    downloader.getResponse(0);
                    if (downloader.getStatusCode() == 200
                            && downloader.saveResponse(AppEnvironment.sogouImeApkFile) == 0) {
                        code = 1;
                    } else {
                        // Any other outcome, including a cancel, deletes whatever part of the file
                        // was written.
                        new File(AppEnvironment.sogouImeApkFile).delete();
                    }
                }
            }
        } catch (Exception e) {
            // Any exception while reading the reply or downloading counts as a network failure.
            code = 0;
        } finally {
            // Shuts down the last client whatever path was taken.
            downloader.closeConnection();
        }
        // Both 1 and 19 count as success.
        success = code != 0;
        stateListener.onProgress(code);
    }

    /** The result went out through onProgress; onFinish would show the progress again. */
    @Override
    public void finish(HttpClient client, DownloadTask task) {
    }

    @Override
    public void fail(HttpClient client, DownloadTask task) {
        stateListener.onError();
    }

    @Override
    public void cancel(HttpClient client, DownloadTask task) {
        stateListener.onCancel();
    }

    @Override
    public boolean isSuccessful() {
        return success;
    }

    @Override
    public void onRequeue(DownloadTask task) {
        stateListener.onRetry();
    }

    /** The manager that took the queued task over listens from now on. */
    @Override
    public void execute(TaskCallback handler) {
        // The new listener receives every later state call.
        stateListener = handler;
    }
}
