/*
 * Drives an in-app software update. It checks that installs from unknown sources are allowed,
 * queues or takes over a download task with id 5 whose executor is an UpdateChecker, and shows a
 * progress dialog and then a result dialog. Progress arrives through the ConnectorRequest listener
 * and task state through the TaskCallback methods; both only post numbered messages to the
 * handler, which is the only code that touches the dialogs. startUpdate sets the shared fields
 * updateChecker, progressDialog, updateDialog and lastProgress, and the handler and listeners read
 * them, so showProgressDialog must run before any message that uses progressDialog.
 */
package com.sohu.inputmethod.settings;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;

import com.wellelor.superime.R;
import com.sohu.inputmethod.download.AppEnvironment;
import com.sohu.inputmethod.download.DownloadManager;
import com.sohu.inputmethod.download.DownloadTask;
import com.sohu.inputmethod.download.DownloadTask.DownloadTaskFactory;
import com.sohu.inputmethod.download.Downloader.ConnectorRequest;
import com.sohu.inputmethod.download.TaskCallback;
import com.sohu.inputmethod.update.UpdateChecker;

import java.io.File;

public class SoftwareUpdateManager implements TaskCallback {
    private Context context;
    private UpdateChecker updateChecker;
    private DownloadTask request;
    private AlertDialog updateDialog;
    private CustomProgressDialog progressDialog;
    private double lastProgress;
    private ConnectorRequest progressListener;
    /* 用于接收界面的响应消息，需要在UI线程中创建 */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Message codes: 0 shows the progress dialog, 1 closes both dialogs, 2 sets the
            // maximum, 3 sets progress and maximum, 4 sets progress, 5 shows the result, and 6
            // creates the progress dialog without showing it.
            switch (msg.what) {
                case 0:
                    /* 显示下载进度对话框 */
                    int totalSize = updateChecker.getTotalSize();
                    int downloadedSize = updateChecker.getDownloadedSize();
                    // A zero total means the size is not known yet, so the bar keeps its previous
                    // range and only the dialog is shown.
                    if (totalSize != 0) {
                        progressDialog.setMax(totalSize);
                        progressDialog.setProgress(downloadedSize);
                    }
                    progressDialog.show();
                    break;
                case 1:
                    // 关闭下载对话框
                    if (updateDialog != null && updateDialog.isShowing()) {
                        updateDialog.dismiss();
                    }
                    if (progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                    break;
                case 2:
                    int maxSize = msg.arg1;
                    progressDialog.setMax(maxSize);
                    break;
                case 3:
                    // For code 3, arg1 is the bytes received so far and arg2 the total, as packed
                    // by the listener's onProgress.
                    int downloadingTotalSize = msg.arg2;
                    int downloadingSize = msg.arg1;
                    progressDialog.setProgress(downloadingSize);
                    progressDialog.setMax(downloadingTotalSize);
                    break;
                case 4:
                    int currentSize = msg.arg1;
                    progressDialog.setProgress(currentSize);
                    break;
                case 5:
                    /* 显示下载结果 */
                    if (progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.dismiss();

                        updateDialog = ImeSettings.getInstance(context).createAlertDialog(context);
                        updateDialog.setTitle(R.string.title_update_software);

                        // 下载成功
                        if (msg.arg1 == 1) {
                            updateDialog.setMessage(context.getString(R.string.msg_newsw_available));
                            updateDialog.setButton(AlertDialog.BUTTON_NEGATIVE, context
                                    .getString(R.string.ok), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int which) {
                                    ImeSettings.getInstance(context).saveLastUpgradeSoftwareTime();

                                    // 安装
                                    Intent intent = new Intent(Intent.ACTION_VIEW);
                                    // The installer opens the package file path held by
                                    // AppEnvironment, using the APK MIME type.
                                    intent.setDataAndType(Uri.fromFile(new File(AppEnvironment.sogouImeApkFile)), "application/vnd.android.package-archive");
                                    context.startActivity(intent);
                                }
                            });

                        } else if (msg.arg1 == 19) {
                            updateDialog.setMessage(updateChecker.getUpdateContent());
                            updateDialog.setButton(AlertDialog.BUTTON_NEGATIVE, context
                                    .getString(R.string.ok), noOpListener);
                        } else {
                            if (msg.arg1 == 0) {
                                updateDialog
                                        .setMessage(context.getString(R.string.msg_internet_fail));
                                updateDialog.setButton(AlertDialog.BUTTON_NEGATIVE, context
                                        .getString(R.string.ok), noOpListener);
                            } else {
                                updateDialog
                                        .setMessage(context.getString(R.string.msg_internet_fail));
                                updateDialog.setButton(AlertDialog.BUTTON_NEGATIVE, context
                                        .getString(R.string.ok), noOpListener);
                            }
                        }
                        updateDialog.show();

                    }
                    break;
                case 6:
                    showProgressDialog();
                    break;
            }
        }
    };

    /* 不做操作的对话框监听者 */
    private DialogInterface.OnClickListener noOpListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialogInterface, int which) {
        }
    };

    public SoftwareUpdateManager(Context context) {
        super();
        this.context = context;

        progressListener = new ConnectorRequest() {
            @Override
            public void onProgress(int curSize, int totalSize) {
                // Fraction done: 30 of 200 bytes gives 0.15. totalSize is cast first so this is
                // not integer division, which would give 0.
                double progress = (curSize / (double) totalSize);

                // 进度增长至少为5%
                if (progress > lastProgress + 0.05) {
                    handler.sendMessage(createMessage(3, curSize, totalSize));
                    lastProgress = progress;
                }
            }

            @Override
            public void onDownloadedChanged(int downloaded, int total) {
                handler.sendMessage(createMessage(4, downloaded, total));
            }

            @Override
            public void onMaxProgress(int maxSize) {
                handler.sendMessage(createMessage(2, maxSize, 0));
                // A new maximum starts a new download range, so the throttle baseline resets to 0.
                lastProgress = 0;
            }
        };

    }

    /**
     * 检查更新
     */
    public void checkInstallPermission() {
        // Reads the system setting for installs from unknown sources. Only 1 means allowed; any
        // other value, including the default 0 when the setting is absent, shows the warning
        // instead of downloading.
        if (Settings.Secure.getInt(context.getContentResolver(),
                Settings.Secure.INSTALL_NON_MARKET_APPS, 0) == 1) {
            startUpdate();
        } else { // 显示对话框
            AlertDialog alertDialog = ImeSettings.getInstance(context).createAlertDialog(context);
            alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, context.getString(R.string.ok),
                    noOpListener);
            alertDialog.setTitle(context.getResources().getString(R.string.title_update_software));
            alertDialog.setIcon(R.drawable.logo);
            alertDialog.setMessage(context.getString(R.string.msg_install_warning));
            alertDialog.show();
        }
    }

    /**
     * 开始更新
     */
    private void startUpdate() {
        // -1 means no task with id 5 is queued, so a fresh checker and task are created; otherwise
        // the queued task is taken over.
        if (DownloadManager.getInstance(context).indexOfRequest(5) == -1) {
            showProgressDialog();
            createUpdateChecker();
            request = DownloadTaskFactory.create(5, null, null, null, updateChecker, null, false);
            // The progress dialog is shown only if addRequest returned a non-negative value,
            // meaning the task was accepted into the queue.
            if (DownloadManager.getInstance(context).addRequest(1, request) >= 0) {
                handler.sendEmptyMessage(0);
            }

        } else { // 找到则迁移任务到前台
            logMessage("[[checkRequest]] find the request in the queue, will switch the process to foreground");

            request = DownloadManager.getInstance(context).takeRequest(5);
            if (request != null) {
                // 挂接监听者
                updateChecker = (UpdateChecker) request.getExecutor();
                if (updateChecker != null)
                    updateChecker.prepare(progressListener);

                // 显示进度条
                showProgressDialog();

                // 再次挂接状态监听者
                request.execute(this);
                request.finish();
            }
        }
    }

    /* 显示进度条 */
    private void showProgressDialog() {
        // 创建进度条
        if (progressDialog == null) {
            progressDialog = ImeSettings.getInstance(context).createProgressDialog(context);
            progressDialog.setTitle(context.getString(R.string.title_update_software));
            progressDialog.setIcon(R.drawable.logo);
            progressDialog.setMessage(context.getString(R.string.msg_software_downloading));
            progressDialog.setCancelable(false);
            progressDialog.setStyle(ProgressDialog.STYLE_HORIZONTAL);
            progressDialog.setButton(AlertDialog.BUTTON_NEGATIVE, context
                    .getString(R.string.cancel), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int which) {
                    // 取消更新
                    updateChecker.cancelDownload();
                }
            });
        }
    }

    /* 创建更新任务 */
    private void createUpdateChecker() {
        updateChecker = new UpdateChecker(context);
        // The checker reports task state to this manager's TaskCallback methods and progress to
        // progressListener.
        updateChecker.setStateListener(this);
        updateChecker.prepare(progressListener);
    }

    /**
     * 利用缓存机制生成消息
     */
    private Message createMessage(int messageType, int arg1, int arg2) {
        // 未处理的消息不需要更新
        handler.removeMessages(messageType);
        Message msg = handler.obtainMessage(messageType, arg1, arg2);
        if (msg == null) {
            msg = new Message();
            msg.what = messageType;
            msg.arg1 = arg1;
            msg.arg2 = arg2;
        }
        return msg;
    }

    @Override
    public void onTaskStart() {
        // Code 6 only creates the progress dialog; a later code 0 shows it.
        handler.sendEmptyMessage(6);
    }

    @Override
    public void onError() {
        // 此处只关闭页面，并不取消
        handler.sendEmptyMessage(1);
    }

    @Override
    public void onRetry() {
    }

    @Override
    public void onCancel() {
        // Order matters: code 6 makes sure the dialog exists before code 0 dereferences it to show
        // it.
        handler.sendEmptyMessage(6);
        handler.sendEmptyMessage(0);
    }

    @Override
    public void onFinish() {
        handler.sendEmptyMessage(0);
    }

    @Override
    public void onProgress(int code) {
        // Goes through createMessage, so this message replaces any earlier result message still
        // waiting to be handled.
        handler.sendMessage(createMessage(5, code, 0));
    }

    private static void logMessage(String msg) {
    }

}
