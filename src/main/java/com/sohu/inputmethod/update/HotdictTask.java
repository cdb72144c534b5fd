/*
 * Acts as a DownloadTask executor. execute downloads the hot-dict page into a temporary file and
 * compares it byte for byte with the page saved last time. When the two differ, it downloads each
 * image URL quoted in the new page into the same folder and then renames the temporary file over
 * the page. The result code goes to the TaskCallback through onProgress, and the other lifecycle
 * calls are passed straight to it. The callback must be set by setListener or
 * execute(TaskCallback) before execute runs.
 */
package com.sohu.inputmethod.update;

import android.content.Context;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.util.Arrays;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.client.HttpClient;

import com.sohu.inputmethod.crypto.StreamCloser;
import com.sohu.inputmethod.data.ServerConnector;
import com.sohu.inputmethod.download.DownloadTask;
import com.sohu.inputmethod.download.Downloader;
import com.sohu.inputmethod.download.TaskCallback;

/**
 * Fetches the hot-dict page (server command "hotdict") and the images it names into the folder
 * SettingHotdictXmlActivity and BitmapFileUtil read, and reports onProgress with 4 (new page),
 * 30 (nothing new), 33 (timeout), 32 (server busy), 1 (the server wants a newer app) or 5
 * (network error).
 */
public class HotdictTask implements DownloadTask.TaskExecutor {
    private static final String DIR = "/data/data/com.wellelor.superime/hotdict/";
    private static final Pattern IMAGE = Pattern.compile("\"(https?://[^\"]+/([^/\"]+\\.(png|jpg|jpeg|gif)))\"");

    private Context context;
    private TaskCallback listener;
    private DownloadTask task;
    private boolean success;

    /** How often the hot words were opened or shared. */
    public static class UsageStats {
        private static UsageStats instance;
        public int usageCount;

        public static synchronized UsageStats getInstance(Context context) {
            if (instance == null) {
                instance = new UsageStats();
            }
            return instance;
        }
    }

    public HotdictTask(Context context) {
        this.context = context;
    }

    public void setListener(TaskCallback listener) {
        this.listener = listener;
    }

    public void setTask(DownloadTask task) {
        this.task = task;
    }

    @Override
    public void prepare(HttpClient client, DownloadTask task) {
        // Cleared before each run, so a requeued run starts out as not successful.
        success = false;
    }

    @Override
    public void execute(HttpClient client, DownloadTask task) {
        listener.onTaskStart();
        Downloader downloader = new Downloader(context);
        downloader.setUrl(ServerConnector.getInstance(context).getUrl(17));
        downloader.getResponse(0);
        int code = downloader.getStatusCode();
        File tmp = new File(DIR + "hotdict.tmp");
        File page = new File(DIR + "hotdict.xml");
        int result;
        // saveResponse returns 0 only when the whole body was written.
        if (code == 200 && downloader.saveResponse(tmp.getPath()) == 0) {
            downloader.closeConnection();
            byte[] fetched = read(tmp);
            // An unchanged page deletes the temporary file and reports 30 without fetching any
            // images.
            if (page.exists() && Arrays.equals(fetched, read(page))) {
                tmp.delete();
                result = 30;
            } else {
                Matcher m = IMAGE.matcher(new String(fetched));
                // Each image is fetched in turn with the same downloader; an image that fails is
                // skipped and does not change result 4.
                while (m.find()) {
                    downloader.setUrl(m.group(1));
                    downloader.getResponse(0);
                    if (downloader.getStatusCode() == 200) {
                        downloader.saveResponse(DIR + m.group(2));
                    }
                    downloader.closeConnection();
                }
                // The page is replaced only after its images have been attempted.
                tmp.renameTo(page);
                result = 4;
            }
            success = true;
        } else {
            downloader.closeConnection();
            // For example 503 gives 32; a 200 whose body could not be written falls through to 5.
            result = code == 33 ? 33 : code == 503 ? 32 : code == 426 ? 1 : 5;
        }
        listener.onProgress(result);
    }

    private static byte[] read(File file) {
        // Reads the whole file into an array of its length; any failure returns null.
        byte[] data = new byte[(int) file.length()];
        DataInputStream in = null;
        try {
            in = new DataInputStream(new FileInputStream(file));
            in.readFully(data);
        } catch (Exception e) {
            return null;
        } finally {
            StreamCloser.close(in);
        }
        return data;
    }

    @Override
    public void finish(HttpClient client, DownloadTask task) {
        listener.onFinish();
    }

    @Override
    public void fail(HttpClient client, DownloadTask task) {
        listener.onError();
    }

    @Override
    public void cancel(HttpClient client, DownloadTask task) {
        listener.onCancel();
    }

    @Override
    public boolean isSuccessful() {
        return success;
    }

    @Override
    public void onRequeue(DownloadTask task) {
        listener.onRetry();
    }

    /** The screen that took the queued task over listens from now on. */
    @Override
    public void execute(TaskCallback handler) {
        // The new callback receives every later lifecycle call.
        listener = handler;
    }
}
