/*
 * Queues download and upload tasks by numeric type and runs them on background threads that hold a
 * partial wake lock while they work. addRequest puts a task into one of five queues and, when that
 * queue's slot in workers is null, starts a thread for it; uploads in 151-174 get a thread of
 * their own with no queue. A worker loops under the queue lock: it drops tasks with status bit 1,
 * marks the head with bit 4, processes it outside the lock, then sets bit 8 and removes it,
 * clearing its slot and exiting once the queue is empty. In QueueWorker, tasks ending with bit
 * 0x10 go to failedQueue, and retryable successes go to RequestRegistry.
 */
package com.sohu.inputmethod.download;

import android.content.Context;
import android.os.PowerManager;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.concurrent.ExecutorService;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

import com.sohu.inputmethod.crypto.StreamCloser;
import com.sohu.inputmethod.data.ServerConnector;

public class DownloadManager {
    
    /**
     * Notified with no arguments each time a QueueWorker exits after draining its queue, and from
     * onComplete(DownloadTask).
     */
    public interface CompletionListener {
        public void onComplete();
    }

    /**
     * Created on the first getInstance call; the Context passed then is the one every worker uses
     * for wake locks and ServerConnector.
     */
    private static DownloadManager instance = null;

    private CompletionListener listener = null;
    private Context context = null;
    
    /**
     * Holds types 1-79 and 101-149 and is served by worker slot 0; it is also the only queue that
     * getBackgroundRunningRequestType, indexOfRequest, takeRequest and enqueueRequest look at.
     */
    private ArrayList<DownloadTask> mainQueue = new ArrayList<DownloadTask>();
    /**
     * Types 81-99, served by DictDownloadWorker in slot 1.
     */
    private ArrayList<DownloadTask> dictQueue = new ArrayList<DownloadTask>();
    /**
     * Types 176-199, served by a SecondaryWorker in slot 2.
     */
    private ArrayList<DownloadTask> mediaQueue = new ArrayList<DownloadTask>();
    
    private ArrayList<DownloadTask> downloadQueue = new ArrayList<DownloadTask>();
    /**
     * Types 201-224, served by a PriorityWorker in slot 4.
     */
    private ArrayList<DownloadTask> cloudInputQueue = new ArrayList<DownloadTask>();
    private ArrayList<String> urls = new ArrayList<String>();
    /**
     * Types 226-249, served by a PriorityWorker in slot 5.
     */
    private ArrayList<DownloadTask> retryQueue = new ArrayList<DownloadTask>();
    /**
     * Filled by QueueWorker with tasks that end with status bit 0x10; removeRequest takes one
     * entry of a given type out, which addRequest does for each type 1-79 task it queues.
     */
    private ArrayList<DownloadTask> failedQueue = new ArrayList<DownloadTask>();
    private ArrayList<DownloadTask> waitingQueue = new ArrayList<DownloadTask>();

    private ArrayList<DownloadTask> uploadQueue = new ArrayList<DownloadTask>();
    private ArrayList<DownloadTask> doneQueue = new ArrayList<DownloadTask>();

    /**
     * Lowest accepted worker index; addRequest also compares types against it, so type 0 and
     * negatives never enter the 1-79 path.
     */
    public final int minType = 0;
    /**
     * QueueWorker exits at once when its index lies outside minType to maxWorkerIndex, that is 0
     * to 7.
     */
    public final int maxWorkerIndex = 7;

    private final int workerCount = 8;
    /**
     * One slot per worker index; a null slot means no thread serves that queue, and addRequest
     * starts one only then. Slots are read and written only under the workers lock, always nested
     * inside the queue's own lock.
     */
    private Thread[] workers = new Thread[workerCount];
    
    private ExecutorService dictExecutor = null;
    private ExecutorService uploadExecutor = null;

    /**
     * QueueWorker sets cancelled back to false each time it exits.
     */
    static class CancelFlag {
        boolean cancelled;
    }

    private CancelFlag cancelFlag = new CancelFlag();

        // 获取 Request 队列中正在后台线程中运行的任务的类型
        public int getBackgroundRunningRequestType() {
        // Looks only at the head of mainQueue, since a QueueWorker on slot 0 picks index 0 and
        // leaves it in the queue while it runs; a running task is found only while nothing has
        // been inserted ahead of it.
        DownloadTask request = null;
        int type = -1;
        synchronized (mainQueue) {
            if (mainQueue.size() > 0) {
                request = mainQueue.get(0);
                log("[[getBackgroundRunningRequestType]] rq index 0 type = "
                        + DownloadTask.describeType(request.type));
                // Requires running true, bit 4 set and bits 1 and 8 clear: picked by a worker, not
                // cancelled, not yet removed. Example: status 6 (queued 2 plus picked 4) returns
                // the type; 7 or 14 returns -1.
                if (request.running && (request.status & 1) == 0
                        && (request.status & 4) != 0
                        && (request.status & 8) == 0) {
                    type = request.type;
                    log("[[getBackgroundRunningRequestType]] return the type = "
                            + DownloadTask.describeType(request.type));
                    return type;
                }
            }
        }
        log("[[getBackgroundRunningRequestType]] return -1");
        return -1;
    }

	/**
	 * Lazily creates the single instance; later calls ignore their Context argument.
	 */
	public static DownloadManager getInstance(Context context) {
		if(instance == null){
			instance = new DownloadManager(context);
		}
		return instance;
	}

	/**
	 * Private so instances come only from getInstance; the Context is used for wake locks and HTTP
	 * settings.
	 */
	private DownloadManager(Context context){
	    this.context = context;
	}
	
    /**
     * Routes by type: 1 to 79 go to mainQueue; 81-99 dict, 101-149 main, 151-174 direct upload
     * thread, 176-199 media, 201-224 cloudInputQueue, 226-249 retryQueue. Zero, negatives, 80 and
     * each boundary value such as 100 or 150 fall through and return -1.
     */
    public synchronized int addRequest(int index, DownloadTask request) {
        // A null task is rejected before any state changes.
        if (request == null) {
            return -1;
        } else if (request.type <= minType || request.type >= 80) {
            if (request.type > 80 && request.type < 100) {
                // dict download request
                request.status = 2;
                request.listener = this;
                synchronized (dictQueue) {
                    // A negative index rejects the task, though status and listener are already
                    // set; an index past the end appends. Example: with 2 queued, index 5 appends
                    // and returns 2, index 0 inserts first and returns 0.
                    if (index >= 0) {
                        if (index > dictQueue.size()) {
                            dictQueue.add(request);
                        } else {
                            dictQueue.add(index, request);
                        }
                        // The slot is checked and filled while the queue lock is still held, the
                        // same nesting the worker uses when it clears the slot, so a newly added
                        // task is either seen by the running worker or starts a new one.
                        synchronized (workers) {
                            if (workers[1] == null) {
                                workers[1] = new DictDownloadWorker();
                                workers[1].start();
                            }
                        }
                    } else {
                        return -1;
                    }
                    // Position found by indexOf under the same lock, so it reflects the queue
                    // right after insertion.
                    return dictQueue.indexOf(request);
                }
            } else if (request.type > 100 && request.type < 150) {
                // Types 101-149 share mainQueue and slot 0 with types 1-79, but skip the
                // failedQueue cleanup and the type 14 preparation done on that path.
                request.status = 2;
                request.listener = this;
                synchronized (mainQueue) {
                    if (index >= 0) {
                        if (index > mainQueue.size()) {
                            mainQueue.add(request);
                        } else {
                            mainQueue.add(index, request);
                        }
                        synchronized (workers) {
                            if (workers[0] == null) {
                                workers[0] = new PriorityWorker(mainQueue, 0);
                                workers[0].start();
                            }
                        }
                    } else {
                        return -1;
                    }
                    return mainQueue.indexOf(request);
                }
            } else if (request.type > 150 && request.type < 175) {
                // multimedia upload request
                request.status = 2;
                request.listener = this;
                // Each upload gets its own thread and no queue or slot, so uploads run
                // concurrently with each other.
                Thread worker = new UploadWorker(request);
                worker.start();
            } else if (request.type > 175 && request.type < 200) {
                // Media tasks use a SecondaryWorker, which behaves exactly like QueueWorker.
                request.status = 2;
                request.listener = this;
                synchronized (mediaQueue) {
                    if (index >= 0) {
                        if (index > mediaQueue.size()) {
                            mediaQueue.add(request);
                        } else {
                            mediaQueue.add(index, request);
                        }
                        synchronized (workers) {
                            if (workers[2] == null) {
                                workers[2] = new SecondaryWorker(mediaQueue, 2);
                                workers[2].start();
                            }
                        }
                    } else {
                        return -1;
                    }
                    return mediaQueue.indexOf(request);
                }
            } else if (request.type > 200 && request.type < 225) {
                // Cloud tasks get their own queue and slot 4, so they do not wait behind mainQueue
                // work.
                request.status = 2;
                request.listener = this;
                synchronized (cloudInputQueue) {
                    if (index >= 0) {
                        if (index > cloudInputQueue.size()) {
                            cloudInputQueue.add(request);
                        } else {
                            cloudInputQueue.add(index, request);
                        }
                        synchronized (workers) {
                            if (workers[4] == null) {
                                workers[4] = new PriorityWorker(cloudInputQueue, 4);
                                workers[4].start();
                            }
                        }
                    } else {
                        return -1;
                    }
                    return cloudInputQueue.indexOf(request);
                }
            } else if (request.type > 225 && request.type < 250) {
                // Retry tasks likewise get their own queue and slot 5.
                request.status = 2;
                request.listener = this;
                synchronized (retryQueue) {
                    if (index >= 0) {
                        if (index > retryQueue.size()) {
                            retryQueue.add(request);
                        } else {
                            retryQueue.add(index, request);
                        }
                        synchronized (workers) {
                            if (workers[5] == null) {
                                workers[5] = new PriorityWorker(retryQueue, 5);
                                workers[5].start();
                            }
                        }
                    } else {
                        return -1;
                    }
                    return retryQueue.indexOf(request);
                }
            }
            // Also reached after an upload thread is started, since there is no queue position to
            // report, and for types of 250 and above.
            return -1;
        } else {
            // Types 1-79; like 101-149 they use mainQueue and slot 0.
            request.status = 2;
            request.listener = this;
            synchronized (mainQueue) {
                if (index >= 0) {
                    if (index > mainQueue.size()) {
                        mainQueue.add(request);
                    } else {
                        mainQueue.add(index, request);
                    }

                    // 从失败队列中删除和request的type一样的请求
                    removeRequest(request.type);

                    // 类型 14 的请求在入队时就做准备，工作线程中不再重复
                    if (request.type == 14) {
                        // prepare runs on the caller's thread while mainQueue and the manager
                        // monitor are locked, so slot 0 cannot pick a new task until it returns.
                        request.executor.prepare(null, request);
                    }

                    synchronized (workers) {
                        if (workers[0] == null) {
                            workers[0] = new PriorityWorker(mainQueue, 0);
                            workers[0].start();
                        }
                    }
                } else {
                    return -1;
                }
                return mainQueue.indexOf(request);
            }
        }
    }

    /**
     * Returns the position of the first type match whose bit 1 is clear, skipping cancelled
     * copies; -1 when the queue is empty or no task matches. Tasks already picked by a worker
     * still count.
     */
    public int indexOfRequest(int type) {
        synchronized (mainQueue) {
            if (mainQueue.size() == 0) {
                return -1;
            }

            for(DownloadTask request : mainQueue) {
                if (request.type == type
                        && (request.status & 1) == 0) {
                    return mainQueue.indexOf(request);
                }
            }
        }
        return -1;
    }

    /**
     * Removes at most one failedQueue entry with this type, the first found; further entries of
     * that type stay. Returning right after remove keeps the for-each iterator from being used on
     * the changed list.
     */
    public boolean removeRequest(int type) {
        synchronized (failedQueue) {
            if (failedQueue.size() == 0) {
                return false;
            }

            for(DownloadTask request : failedQueue) {
                if (request.type == type) {
                    return failedQueue.remove(request);
                }
            }
        }
        return false;
    }

    /**
     * Finds the first mainQueue task of this type, whatever its status, and clears bit 1 so the
     * next worker pass keeps it instead of dropping it; the task stays in place. Example: status 3
     * becomes 2. Returns null when none matches.
     */
    public DownloadTask takeRequest(int type) {
        synchronized (mainQueue) {
            for (DownloadTask request : mainQueue) {
                if (request.type == type) {
                    request.status &= ~1;
                    return request;
                }
            }
            return null;
        }
    }

    /**
     * Moves a task that no worker has picked (bit 4 clear) to index 1, right behind the head, or
     * to 0 if the queue is otherwise empty. Example: [A, B, C] with C gives [A, C, B]; [A, B] with
     * A gives [B, A]. A task not yet in the queue is inserted the same way. onRequeue runs for
     * every non-null task under the mainQueue lock.
     */
    void enqueueRequest(DownloadTask request) {
        if (request != null) {
            synchronized (mainQueue) {
                if ((request.status & 4) == 0) {
                    mainQueue.remove(request);
                    if (mainQueue.size() >= 1) {
                        mainQueue.add(1, request);
                    } else {
                        mainQueue.add(0, request);
                    }
                }
                request.executor.onRequeue(request);
            }
        }
    }
    
    /**
     * Keeps at most one task per type: register ignores a task whose type is already present, so
     * the first one registered stays.
     */
    public static class RequestRegistry {
        private static RequestRegistry instance = null;
        
        public static RequestRegistry getInstance() {
            if (instance == null) {
                instance = new RequestRegistry();
            }
            return instance;
        }
        
        private RequestRegistry() {}

        private ArrayList< DownloadTask > requests = new ArrayList< DownloadTask >();

        void register(DownloadTask request) {
            for (DownloadTask r : requests) {
                if(r.type == request.type) {
                    return;
                }
            }
            requests.add(request);
        }
    }

    /**
     * Base loop for slots 0, 2, 4 and 5. Each pass picks under the queue lock, then calls the
     * executor outside it so addRequest and the query methods are not blocked while a task runs;
     * the task stays in the queue until the finally block removes it.
     */
    class QueueWorker extends Thread {
        ArrayList<DownloadTask> queue = null;
        int workerIndex = -1;

        public QueueWorker(ArrayList<DownloadTask> queue, int index) {
            this.queue = queue;
            this.workerIndex = index;
        }

        @Override
        public void run() {
            // check arguments
            if (queue == null || workerIndex < minType
                    || workerIndex > maxWorkerIndex) {
                // Exits before taking the wake lock.
                return;
            }

            PowerManager pm = (PowerManager) context
                    .getSystemService(Context.POWER_SERVICE);
            // Held from the first pass until the queue drains, so the CPU keeps running while
            // tasks execute.
            PowerManager.WakeLock wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK,
                    "BaseThread");
            wakeLock.acquire();

            // select and execute tasks
            DownloadTask request = null;
            while (true) {
                // select the task to execute. Ignore
                // the cancelling tasks
                synchronized (queue) {
                    // remove cancelling requests in the queue
                    ArrayList<DownloadTask> kept = new ArrayList<DownloadTask>();
                    for (DownloadTask r : queue) {
                        if ((r.status & 1) == 0) {
                            kept.add(r);
                        }
                    }
                    // Filtered by clearing and refilling the same list, because the manager's
                    // fields and addRequest hold this very object; a new list would not be seen by
                    // them.
                    queue.clear();
                    queue.addAll(kept);

                    // if there is a task in the queue,
                    // take the first as the one to be executed
                    if (!queue.isEmpty()) {
                        // The head stays in the queue while it runs, which lets
                        // getBackgroundRunningRequestType see it and keeps enqueueRequest from
                        // moving it, through bit 4.
                        request = queue.get(0);
                        // mark it as preparing to execute
                        request.status |= 4;
                        request.running = true;
                    } else {
                        // The slot is cleared under the queue lock, so a task that addRequest adds
                        // from here on starts a new worker while this one finishes up.
                        synchronized (workers) {
                            workers[workerIndex] = null;
                        }
                        break;
                    }
                }

                // execute the selected task
                if (request != null && request.executor != null) {
                    try {
                        if (request.type != 14) {
                            request.executor.prepare(null, request);
                        }

                        // process the request
                        if ((request.status & 1) != 0) {
                            request.executor.cancel(null, request);
                            // continue still passes through finally, so a task cancelled during
                            // prepare is marked with bit 8 and removed, but gets no callback.
                            continue;
                        }
                        request.executor.execute(null, request);
                        request.executor.finish(null, request);

                        // Registration needs all three: retryable, executor success, and running
                        // still true after finish.
                        if (request.retryable
                                && request.executor.isSuccessful()
                                && request.running) {
                            // register into RequestRegistry
                            RequestRegistry.getInstance()
                                    .register(request);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        // Any Exception from the executor calls goes to fail; the task is still
                        // removed in finally and the loop goes on.
                        request.executor.fail(null, request);
                    } finally {
                        // remove the request from the queue
                        synchronized (queue) {
                            // A task ending with bit 0x10 is kept in failedQueue, where
                            // addRequest's removeRequest call clears it when a type 1-79 task of
                            // the same type is queued.
                            if ((request.status & 0x10) != 0) {
                                failedQueue.add(request);
                            }
                            // Bit 8 marks the task finished; getBackgroundRunningRequestType
                            // excludes it from then on.
                            request.status |= 8;
                            queue.remove(request);
                        }
                    }
                }

                // Runs outside the queue lock; tasks cancelled after prepare never reach it.
                if (request != null && request.isRunning()
                        && request.executor.isSuccessful() && request.callback != null) {
                    request.callback.onFinished(request);
                }
            }

            // Released only after the loop ends with an empty queue.
            wakeLock.release();

            // Fires once per worker exit, so a queue drained and refilled twice notifies twice.
            if (listener != null) {
                listener.onComplete();
            }
            if (cancelFlag.cancelled) {
                cancelFlag.cancelled = false;
            }
        }

    }

    /**
     * Like QueueWorker, it filters dictQueue in place and downloads each task's url to its local
     * path itself.
     */
    class DictDownloadWorker extends Thread {
        /**
         * Only created by addRequest, for slot 1.
         */
        private DictDownloadWorker() {
        }

        public void run() {
            // Lowers this thread to background priority for the whole download loop.
            android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);

            PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
            PowerManager.WakeLock wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "DictThread");
            wakeLock.acquire();

            DownloadTask request = null;
            try {
                while (true) {
                    synchronized(dictQueue) {
                        ArrayList<DownloadTask> kept = new ArrayList<DownloadTask>();
                        for (DownloadTask r : dictQueue) {
                            if ((r.status & 1) == 0) { // 未取消的
                                kept.add(r);
                            }
                        }
                        // Rebuilt in place, so a task addRequest appends under this lock is kept.
                        dictQueue.clear();
                        dictQueue.addAll(kept);
                        if (!dictQueue.isEmpty()) {
                            request = dictQueue.get(0);
                            // 标记正在运行
                            request.status |= 4;
                        } else {
                            // Slot 1 is cleared under the queue lock, so a task added from here on
                            // starts a new worker.
                            synchronized (workers) {
                                workers[1] = null;
                            }
                            break;
                        }
                    }
                    
                    // execute the selected task
                    if (request != null && request.localPath != null && request.url != null) {
                        HttpGet get = new HttpGet();
                        try {
                            // Spaces are stripped before parsing, so "a b.txt" becomes "ab.txt";
                            // any other illegal character throws URISyntaxException.
                            String url = request.url.replace(" ", "");
                            URI uri = new URI(url);
                            get.setURI(uri);
                        } catch (URISyntaxException e) {
                            e.printStackTrace();
                            // Dropped like a cancelled task on the next pass.
                            request.status |= 1;
                            continue;
                        }
                        
                        // A new client per task, with parameters and request headers taken from
                        // ServerConnector.
                        HttpClient httpClient = new DefaultHttpClient(ServerConnector.getInstance(context).createHttpParams());
                        ServerConnector.getInstance(context).setGetHeaders(get);

                        boolean success = false;
                        InputStream is = null;
                        BufferedInputStream bis = null;
                        FileOutputStream fos = null;
                        try {
                            HttpResponse response = httpClient.execute(get);

                            // The file is created up front, so a non-200 answer still leaves it,
                            // possibly empty; the FileOutputStream below, opened with append
                            // false, truncates any older content.
                            File file = new File(request.localPath);
                            if (!file.exists()) {
                                file.createNewFile();
                            }

                            int total = -1;
                            // A missing Content-Length (a chunked answer) leaves total at -1, so
                            // the body is still read to its end; only a length of 0 skips it.
                            if (response.getFirstHeader("Content-Length") != null) {
                                // Only compared with 0; the parsed size does not limit how much is
                                // read.
                                total = Integer.parseInt(response.getFirstHeader("Content-Length").getValue());
                            }
                            if (response.getStatusLine().getStatusCode() != 200) {
                                // An error answer is no dictionary: nothing is saved and the task
                                // is not successful.
                            } else if (total != 0) {
                                is = response.getEntity().getContent();
                                bis = new BufferedInputStream(is);
                                fos = new FileOutputStream(file, false);

                                int length = 0;
                                byte[] buffer = new byte[1024];
                                // Cancellation is checked before each read of up to 1024 bytes, so
                                // a cancel stops the copy within one chunk; each chunk is flushed
                                // as it is written.
                                while ((request.status & 1) == 0 && (length = bis.read(buffer, 0, buffer.length)) != -1) {
                                    fos.write(buffer, 0, length);
                                    fos.flush();
                                }

                                // 下载被取消时删除未完成的文件
                                if ((request.status & 1) != 0) {
                                    // abort releases the connection so the rest of the body is not
                                    // read.
                                    file.delete();
                                    get.abort();
                                } else {
                                    success = true;
                                }
                            } else {
                                // A 200 answer with Content-Length 0 counts as success without
                                // writing anything, leaving the empty file created above.
                                success = true;
                            }

                            if (request.retryable && success) {
                                // register into RequestRegistry
                                RequestRegistry.getInstance().register(request);
                            }
                        } catch (ClientProtocolException e) {
                            // Network and file errors are only printed: success stays false and
                            // any partly written file remains.
                            e.printStackTrace();
                        } catch (IOException e) {
                            e.printStackTrace();
                        } finally {
                            // Closed in reverse order of opening, on every path through the try.
                            StreamCloser.close(fos);
                            StreamCloser.close(bis);
                            StreamCloser.close(is);
                        }
                    }
                    // Reached after a failed or skipped task too, so it leaves the queue head and
                    // the next one runs.
                    synchronized(dictQueue) {
                        request.status |= 8;
                        dictQueue.remove(request);
                    }
                }
            } finally {
                // The wake lock is released even if an unchecked exception escapes the loop.
                wakeLock.release();
            }
        }   
    }

    /**
     * Adds nothing to QueueWorker; used for mainQueue, cloudInputQueue and retryQueue.
     */
    final class PriorityWorker extends QueueWorker {

        public PriorityWorker(ArrayList<DownloadTask> queue, int index) {
            super(queue, index);
        }

    }

    /**
     * Adds nothing to QueueWorker; used only for mediaQueue.
     */
    final class SecondaryWorker extends QueueWorker {
        public SecondaryWorker(ArrayList<DownloadTask> queue, int index) {
            super(queue, index);
        }
    }

    /**
     * Runs one upload task on its own thread with no queue, using the same prepare, execute,
     * finish sequence as QueueWorker, but without failedQueue.
     */
    class UploadWorker extends Thread {
        DownloadTask request = null;
        
        public UploadWorker(DownloadTask request) {
            this.request = request;
        }

        public void run() {
            // check arguments
            if (request == null || request.executor == null 
                    || (request.status & 1) != 0) {
                // A task cancelled before the thread starts is skipped without a wake lock and
                // without bit 8.
                return;
            }

            PowerManager pm = (PowerManager) context
                    .getSystemService(Context.POWER_SERVICE);
            PowerManager.WakeLock wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK,
                    "UploadMultiMediaThread");
            wakeLock.acquire();

            // Marks it picked and running, as a queue worker would.
            request.status |= 4;
            request.running = true;

            try {
                request.executor.prepare(null, request);

                // process the request
                if ((request.status & 1) != 0) {
                    request.executor.cancel(null, request);
                    // Returning here still runs finally, so bit 8 is set and the wake lock
                    // released, but no callback follows.
                    return;
                }
                request.executor.execute(null, request);
                request.executor.finish(null, request);

                if (request.retryable && request.executor.isSuccessful() && request.running) {
                    // register into RequestRegistry
                    RequestRegistry.getInstance().register(request);
                }
            } catch (Exception e) {
                e.printStackTrace();
                // fail is called for any Exception from the executor; bit 8 is still set below.
                request.executor.fail(null, request);
            } finally {
                request.status  |= 8;
                wakeLock.release();
            }
            
            // Same success test as QueueWorker, checked after the wake lock is released.
            if (request != null && request.isRunning() && request.executor.isSuccessful() && request.callback != null) {
                request.callback.onFinished(request);
            }
        }
    }

    /**
     * Called by DownloadTask.finish when the UI has taken a task over; the completion listener,
     * if any, is told.
     */
    void onComplete(DownloadTask request) {
        if (listener != null) {
            listener.onComplete();
        }
    }

    private void log(String msg) {
    }
}
