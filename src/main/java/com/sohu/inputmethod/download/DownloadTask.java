/*
 * Describes one download job: its type code, label, URL, local path, executor, optional extra, and
 * a status bitmask that only accumulates flags. DownloadTaskFactory's two create methods are the
 * only way to build a task, since the constructor is private, and both pass a null callback.
 * execute passes the work on to the executor, and finish clears running and notifies the owning
 * DownloadManager unless the task is detached. describeType and describeFlags turn the numeric
 * codes into text for toString.
 */
package com.sohu.inputmethod.download;

import org.apache.http.client.HttpClient;

public class DownloadTask {
    int type, status;
    String label;
    String url;
    String localPath;
   /**
    * Told through onComplete when finish runs, unless detached is set.
    */
   DownloadManager listener;
    DownloadExtra extra;
    boolean running;
    boolean detached = false;
    TaskExecutor executor;
    TaskCallback callback;
    /**
     * Stored as given by the factory.
     */
    boolean retryable;
    
   public interface TaskCallback {
      void onFinished(DownloadTask task);
   }

    public interface TaskExecutor {
        void prepare(HttpClient client, DownloadTask task);
        void execute(HttpClient client, DownloadTask task);
        void finish(HttpClient client, DownloadTask task);
        void fail(HttpClient client, DownloadTask task);
        void cancel(HttpClient client, DownloadTask task);
        boolean isSuccessful();
        void onRequeue(DownloadTask task);
        void execute(com.sohu.inputmethod.download.TaskCallback handler);
    }
    
    public static class DownloadTaskFactory {
        public static DownloadTask create(int type, String label, String url, String localPath,TaskExecutor executor, boolean retryable) {
            // With this overload the task has no extra.
            return new DownloadTask(type, label, url,localPath, executor, null , null, retryable);
        }
        
       public static DownloadTask create(int type, String label, String url,String localPath, TaskExecutor executor, DownloadExtra extra, boolean retryable) {
           return new DownloadTask(type, label, url ,localPath, executor, extra, null, retryable);
       }
    }
   
    public interface DownloadExtra {
    }


    public boolean isRunning() {
        return running;
    }
    
    public void addStatusFlag(int flag) {
        // Flags are ORed in and no method here clears them: adding 2 and then 4 leaves status at
        // 6.
        status |= flag;
    }
    
    public void finish() {
        running = false;
        // Setting detached stops the completion report while still marking the task as not
        // running.
        if (listener != null && !detached) {
            listener.onComplete(this);
        }
    }
    
    public TaskExecutor getExecutor() {
        return executor;
    }

    public void execute(com.sohu.inputmethod.download.TaskCallback handler) {
        // The executor receives the handler and decides how the task runs.
        executor.execute(handler);
    }

    @Override
    public String toString() {
        // The flag text comes from describeFlags, so it names only the highest-priority set flag.
        return "Type = " + describeType(type) + " Canceled = " + describeFlags(status) + "] Label = ["
                + label + "] Url = [" + url + "]";
    }    
    
    
    private DownloadTask(int type, String label, String url, String localPath,TaskExecutor executor, DownloadExtra extra, TaskCallback callback, boolean retryable) {
        this.type = type;
        this.label = label;
        this.url = url;
        this.localPath = localPath;
        this.executor = executor;
        this.extra = extra;
        this.callback = callback;
        this.status = 0;
        this.retryable = retryable;
        this.running = false;
    }
    
    /**
     * Names the task's status flags as describeFlags does.
     */
    public static String describeStatus(DownloadTask task) {
        return describeFlags(task.status);
    }
    
    public static String describeFlags(int flags) {
        // Bits are checked from 1 upward and the first match wins: flags 6 (2|4) give "Ready", and
        // 0 gives "Unknow_Status".
        if ((flags & 1) != 0) {
            return "Canceled";
        } else if ((flags & 2) != 0) {
            return "Ready";
        } else if ((flags & 4) != 0) {
            return "Running";
        } else if ((flags & 8) != 0) {
            return "Finished";
        }
        return "Unknow_Status";
    }
    
    public static String describeType(int type) {
        // Unlisted codes fall through the switch and return "unknow".
        switch (type) {
            case 1:
                return "dict_backup";
            case 2:
                return "dict_restore";
            case 3:
                return "dict_pc_merge";
            case 4:
                return "dict_update";
            case 22:
                return "collecter_map_data";
            case 23:
                return "bigram_download";
            case 82:
                return "secl_download";
            case 7:
                return "feedback";
            case 101:
                return "login";
            case 102:
                return "resigter";
            case 5:
                return "softeare_update";
            case 6:
                return "software_statistics";
            case 81:
                return "theme_download";
            case 151:
                return "multimedia_upload";
            case 176:
                return "multimedia_download";
            case 14:
                return "dimcode_theme_download";
        case 201:
            return "cloudinput";			
                case 200:
                return "EMULATOR_WORK";

        case 202:
             return "cloudinput_ping";	            
        }
        return "unknow";
    }
    
}
