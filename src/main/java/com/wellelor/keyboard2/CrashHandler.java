/*
 * Installs itself as the process-wide default uncaught exception handler. On a crash it shows a
 * toast, appends device details and the stack traces to a text file in external storage, and then
 * kills the process. getInstance creates the single instance, and init must then be called with a
 * Context to install it. Device details gather in the shared deviceInfo map, which saveCrashLog
 * writes out ahead of the traces.
 */
package com.wellelor.keyboard2;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.os.Build;
import android.os.Environment;
import android.os.Looper;
import android.util.Log;
import android.widget.Toast;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.Writer;
import java.lang.Thread.UncaughtExceptionHandler;
import java.lang.reflect.Field;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.Map;

/**
 * UncaughtException处理类,当程序发生Uncaught异常的时候,有该类来接管程序,并记录错误报告.
 *
 */
public class CrashHandler implements UncaughtExceptionHandler {

    // CrashHandler实例
    private static CrashHandler instance;
    // 程序的Context对象
    private Context context;
    // 系统默认的UncaughtException处理类
    private UncaughtExceptionHandler defaultHandler;
    // 用来存储设备信息和异常信息
    private Map<String, String> deviceInfo = new HashMap<String, String>();

    // 用于格式化日期,作为日志文件名的一部分
    private DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss");

    private String logFileBaseName;

    /** 保证只有一个CrashHandler实例 */
    private CrashHandler(String logFileBaseName) {
        this.logFileBaseName = logFileBaseName;
    }

    /** 获取CrashHandler实例 ,单例模式 */
    public static CrashHandler getInstance(String logFileBaseName) {
        // Later calls return the existing instance and ignore their argument, so the first caller
        // fixes the log file name.
        if (instance == null) {
            instance = new CrashHandler(logFileBaseName);
        }
        return instance;
    }

    /**
     *
     * 初始化
     *
     */
    public void init(Context context) {
        // The context is kept for the toast and the package lookup done at crash time.
        this.context = context;
        // 获取系统默认的UncaughtException处理器
        defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
        // 设置该CrashHandler为程序的默认处理器
        Thread.setDefaultUncaughtExceptionHandler(this);
    }

    /**
     * 当UncaughtException发生时会转入该函数来处理
     */
    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        // handleException returns false only for a null throwable, and then the saved handler
        // takes over if there is one; in every other case, including a null throwable with no
        // saved handler, the process is killed.
        if (!handleException(ex) && defaultHandler != null) {
            // 如果用户没有处理则让系统默认的异常处理器来处理
            defaultHandler.uncaughtException(thread, ex);
        } else {
            try {
                // The 3 second pause gives the toast thread time to show its message before the
                // process ends.
                Thread.sleep(3000);
            } catch (InterruptedException e) {
                Log.e("CrashHandler", "error : ", e);
            }
            android.os.Process.killProcess(android.os.Process.myPid());
            System.exit(1);
        }
    }

    /**
     * 自定义错误处理,收集错误信息 保存错误报告等操作均在此完成.
     *
     * @return true:如果处理了该异常信息;否则返回false.
     */
    private boolean handleException(Throwable ex) {
        if (ex == null) {
            return false;
        }
        // 使用Toast来显示异常信息
        new Thread() {
            @Override
            public void run() {
                try {
                    // Toast needs a Looper on the calling thread, so this helper thread prepares
                    // its own; loop then blocks the thread until the process is killed.
                    Looper.prepare();

                    Toast.makeText(context, "很抱歉,程序出现异常,即将退出.",
                            Toast.LENGTH_LONG).show();
                    Looper.loop();
                } catch (RuntimeException e) {
                    e.printStackTrace();
                }
            }
        }.start();

        // 收集设备参数信息
        collectDeviceInfo(context);
        saveCrashLog(ex);
        return true;
    }

    /**
     * 收集设备参数信息
     */
    public void collectDeviceInfo(Context ctx) {
        try {
            PackageManager pm = ctx.getPackageManager();
            PackageInfo pi = pm.getPackageInfo(ctx.getPackageName(),
                    PackageManager.GET_ACTIVITIES);
            if (pi != null) {
                // A null versionName is stored as the text "null".
                String versionName = pi.versionName == null ? "null"
                        : pi.versionName;
                String versionCode = pi.versionCode + "";
                deviceInfo.put("versionName", versionName);
                deviceInfo.put("versionCode", versionCode);
            }
        } catch (NameNotFoundException e) {
            Log.e("CrashHandler", "an error occured when collect package info", e);
        }
        // Every field declared on Build is read with get(null); a field whose value is null or
        // that cannot be read throws, and that error is logged and skipped so the remaining fields
        // are still collected.
        Field[] fields = Build.class.getDeclaredFields();
        for (Field field : fields) {
            try {
                field.setAccessible(true);
                deviceInfo.put(field.getName(), field.get(null).toString());
                Log.d("CrashHandler", field.getName() + " : " + field.get(null));
            } catch (Exception e) {
                Log.e("CrashHandler", "an error occured when collect crash info", e);
            }
        }
    }

    private String saveCrashLog(Throwable ex) {
        String fileName = logFileBaseName + ".txt";

        // Output is one key=value line per deviceInfo entry, in HashMap order, followed by the
        // stack traces.
        StringBuffer sb = new StringBuffer();
        for (Map.Entry<String, String> entry : deviceInfo.entrySet()) {
            sb.append(entry.getKey() + "=" + entry.getValue() + "\n");
        }

        Writer writer = new StringWriter();
        PrintWriter printWriter = new PrintWriter(writer);
        ex.printStackTrace(printWriter);
        Throwable cause = ex.getCause();
        // Walks the cause chain, printing each cause's trace after the main one.
        while (cause != null) {
            cause.printStackTrace(printWriter);
            cause = cause.getCause();
        }
        printWriter.close();
        String result = writer.toString();
        sb.append(result);
        try {
            if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                // Written to the external storage root as logFileBaseName plus .txt and opened in
                // append mode, so each crash adds to the same file.
                File file = new File(Environment.getExternalStorageDirectory(),fileName);
                if (file != null) {
                    BufferedWriter out = new BufferedWriter(new OutputStreamWriter(
                            new FileOutputStream(file, true)));
                    out.write(sb.toString());
                    out.flush();
                    out.close();
                }
            }
            // Returns the name even when storage is not mounted and nothing was written; null is
            // returned only after a write error.
            return fileName;
        } catch (Exception e) {
            Log.e("CrashHandler", "an error occured while writing file...", e);
        }
        return null;
    }
}
