/*
 * Runs one blocking HTTP GET or POST at a time against the URL set beforehand, and keeps the last
 * response and status code in fields, so getStatusCode, isResponseValid and saveResponse all read
 * the most recent send. Each send builds a new client from ServerConnector's HTTP parameters and
 * reports its status to the listener, if one is set. A body write streams into a file and reports
 * its size and progress to the ConnectorRequest, and cancel, called from another thread, stops the
 * request or the write. closeConnection shuts down the last client once its response has been
 * read.
 */
package com.sohu.inputmethod.download;

import android.content.Context;
import android.os.Handler;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.net.URI;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.impl.client.DefaultHttpClient;

import com.sohu.inputmethod.crypto.StreamCloser;
import com.sohu.inputmethod.data.ServerConnector;

/**
 * One HTTP request at a time to the IME server, with ServerConnector's headers and parameters.
 * The status code is the HTTP one, or 33 for a timeout, 5 for another network failure and 18
 * when cancelled.
 */
public class Downloader {

    public interface ConnectorListener {
        void onResult(ConnectorResult result);
    }

    /**
     * Status uses the codes in the class comment; index is the count of body bytes written so far,
     * which is 0 for the report each send makes.
     */
    public static class ConnectorResult {
        private int status;
        private int index;

        ConnectorResult(int status, int index) {
            this.status = status;
            this.index = index;
        }

        public int getStatus() {
            return status;
        }

        /** The number of bytes received. */
        public int getIndex() {
            return index;
        }
    }

    /** Progress of a body being written: its size, each step, and the end. */
    public static abstract class ConnectorRequest {
        public abstract void onProgress(int curSize, int totalSize);

        public abstract void onDownloadedChanged(int downloaded, int total);

        public abstract void onMaxProgress(int maxSize);
    }

    private Context context;
    private String url;
    private DefaultHttpClient client;
    private HttpRequestBase method;
    private HttpResponse response;
    private int statusCode;
    /**
     * Volatile so that a cancel from another thread is seen by the read loop in writeResponse.
     */
    private volatile boolean cancelled;
    private ConnectorListener listener;
    private ConnectorRequest request;

    public Downloader(Context context) {
        this.context = context;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setListener(ConnectorListener listener) {
        this.listener = listener;
    }

    public void setRequest(ConnectorRequest request) {
        this.request = request;
    }

    /** The only caller passes null: results go to the listener directly. */
    public void setHandler(Handler handler) {
    }

    /** GET, from byte rangeOffset on when it is above 0. */
    public HttpResponse getResponse(int rangeOffset) {
        HttpGet get = new HttpGet();
        get.setURI(URI.create(url));
        ServerConnector.getInstance(context).setGetHeaders(get);
        // A rangeOffset of 1024 sends "bytes=1024-", asking for everything from byte 1024 to the
        // end; 0 or a negative value sends no Range header and so asks for the whole body.
        if (rangeOffset > 0) {
            get.setHeader("Range", "bytes=" + rangeOffset + "-");
        }
        return send(get);
    }

    /** POST of the body, encrypted by ServerConnector. */
    public HttpResponse sendContent(String content) {
        HttpPost post = new HttpPost(url);
        ServerConnector.getInstance(context).prepareRequestBody(post, content);
        return send(post);
    }

    private HttpResponse send(HttpRequestBase m) {
        // Reset for each request: an earlier cancel must not mark this one as cancelled, and a
        // failed request must leave isResponseValid false.
        cancelled = false;
        method = m;
        response = null;
        client = new DefaultHttpClient(ServerConnector.getInstance(context).createHttpParams());
        try {
            response = client.execute(m);
            statusCode = response.getStatusLine().getStatusCode();
        } catch (Exception e) {
            // A cancel counts first, so an abort gives 18 whatever exception it raised; otherwise
            // an InterruptedIOException, which includes socket timeouts, gives 33 and any other
            // failure gives 5.
            statusCode = cancelled ? 18 : e instanceof InterruptedIOException ? 33 : 5;
        }
        // Reported before any body is read, with index 0.
        report(statusCode, 0);
        return response;
    }

    public int getStatusCode() {
        return statusCode;
    }

    public boolean isResponseValid() {
        return response != null && response.getEntity() != null;
    }

    public int saveResponse(String path) {
        return writeResponse(response, path, false);
    }

    /** Writes the body to path (appending when asked); 0 when all of it was written. */
    public int writeResponse(HttpResponse response, String path, boolean append) {
        // Returns -1 when there is no body, without touching the file.
        if (response == null || response.getEntity() == null) {
            return -1;
        }
        InputStream in = null;
        FileOutputStream out = null;
        // A length the server did not give comes back negative and is passed unchanged to
        // onMaxProgress and onProgress.
        int total = (int) response.getEntity().getContentLength();
        int done = 0;
        try {
            File file = new File(path);
            file.getParentFile().mkdirs();
            in = response.getEntity().getContent();
            out = new FileOutputStream(file, append);
            if (request != null) {
                request.onMaxProgress(total);
            }
            byte[] buffer = new byte[8192];
            int n;
            // The flag is checked before each read, so a cancel stops the loop after the current
            // chunk of up to 8192 bytes; an abort can also make read throw, which leads to the
            // catch with 18.
            while (!cancelled && (n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
                done += n;
                if (request != null) {
                    request.onProgress(done, total);
                }
            }
            if (request != null) {
                // Called once after the loop with the final count, also when the loop stopped on a
                // cancel.
                request.onDownloadedChanged(done, total);
            }
        } catch (Exception e) {
            // Reports the bytes written before the failure, for example 16384 after two full
            // chunks.
            report(cancelled ? 18 : 5, done);
            return -1;
        } finally {
            StreamCloser.close(out);
            StreamCloser.close(in);
        }
        // On success, reports the send's HTTP status, such as 200, together with the byte count. A
        // cancel reports 18 and returns -1, and the part already written stays in the file.
        report(cancelled ? 18 : statusCode, done);
        return cancelled ? -1 : 0;
    }

    public void closeConnection() {
        if (client != null) {
            client.getConnectionManager().shutdown();
            client = null;
        }
    }

    /**
     * Sets the flag before aborting, so that whichever call the abort makes throw sees it and
     * reports 18.
     */
    public void cancel() {
        cancelled = true;
        if (method != null) {
            method.abort();
        }
    }

    private void report(int status, int index) {
        if (listener != null) {
            listener.onResult(new ConnectorResult(status, index));
        }
    }
}
