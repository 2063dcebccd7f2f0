/*
 * Catches uncaught exceptions from any thread and saves each one to a timestamped log file. The
 * log holds device build fields plus the stack traces. init installs this object as the
 * process-wide default handler and keeps the handler it replaces. After each log is written,
 * uncaughtException passes the exception on to that earlier handler. init must run before any
 * crash is handled, because saveCrashLog uses the date format and device map that init creates.
 * uploadCrashLogs later sends the crash directory from a background thread.
 */
package com.cyvetec.comic.manager;

import android.os.Build;

import com.cyvetec.comic.util.FileUtil;
import com.cyvetec.comic.util.LogUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * 收集捕获未被处理的异常。
 */
public class CrashHandleManager implements Thread.UncaughtExceptionHandler {

    private static CrashHandleManager instance;

    /**
     * The default handler that was in place when init ran; each crash is passed on to it after the
     * log is written, so earlier crash handling still happens.
     */
    private Thread.UncaughtExceptionHandler defaultHandler; // UncaughtException Handler

    private Map<String, String> deviceInfo; // 用于存储版本号和设备信息
    private SimpleDateFormat dateFormat; // 用于格式化日期,作为日志文件名的一部分

    private final static String logTag = CrashHandleManager.class.getSimpleName();
    final static String crashDir = FileUtil.ROOT_PATH + "/crash";

    /**
     * 保证只有一个CrashHandler实例
     */
    private CrashHandleManager() {}

    /**
     * 获取CrashHandler实例 ,单例模式
     */
    public static synchronized CrashHandleManager getInstance() {
        if (instance == null) {
            synchronized(CrashHandleManager.class){
                if (instance == null){
                    instance = new CrashHandleManager();
                }
            }
        }
        return instance;
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        // The log is written first because the earlier handler may end the process, and after that
        // nothing more could be saved.
        handleException(ex);
        if (defaultHandler != null) {
            defaultHandler.uncaughtException(thread, ex);
        }
    }

    /**
     * 自定义错误处理,将错误信息保存到日志文件.
     *
     * @param ex
     */
    private void handleException(Throwable ex) {
        // Returns early when storage cannot be written; saveCrashLog checks the same condition
        // again on its own.
        if (ex == null || !isStorageAvailable()) {
            return;
        } // 保存日志文件
        saveCrashLog(ex);
    }

    /**
     * 初始化
     */
    public void init() {
        if (defaultHandler != null) {
            defaultHandler = null;
        }
        // This is read before setDefaultUncaughtExceptionHandler; reading it afterwards would
        // capture this object as its own successor.
        defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(this);

        // saveCrashLog calls this format without a null check, so a crash handled before init
        // would fail while building the file name.
        dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

        collectDeviceInfo();
    }

    /**
     * 收集设备参数信息
     */
    private void collectDeviceInfo() {
        if (deviceInfo == null) {
            deviceInfo = new HashMap<String, String>();
        }

        // Clearing lets a repeated call replace the old values instead of mixing old and new
        // entries.
        deviceInfo.clear();

        deviceInfo.put("versionCode", String.valueOf(Client.versionCode));

        // Each declared field of Build is read with get(null), that is, as a static field. A field
        // whose read or toString throws, such as one holding null, is logged and skipped, so one
        // bad field does not stop the rest from being collected.
        Field[] deviceFields = Build.class.getDeclaredFields();
        for (Field field : deviceFields) {
            try {
                field.setAccessible(true);
                deviceInfo.put(field.getName(), field.get(null).toString());
                LogUtil.log(logTag + " " +  field.getName() + " : " + field.get(null));
            } catch (Exception e) {
                LogUtil.log(logTag + " an error occured when collect crash info" + e);
            }
        }
    }

    /**
     * 保存错误信息到文件中
     *
     *  @param ex
     * @return 返回文件名称
     */
    private String saveCrashLog(Throwable ex) {
        String fileName = null;
        if (!isStorageAvailable()) {
            return fileName;
        }

        // The report has one key=value line per collected field, in HashMap iteration order,
        // followed by the stack traces.
        StringBuffer sb = new StringBuffer();
        for (Map.Entry<String, String> entry : deviceInfo.entrySet()) {
            sb.append(entry.getKey() + "=" + entry.getValue() + "\n");
        }

        StringWriter writer = new StringWriter();
        PrintWriter printWriter = new PrintWriter(writer);
        ex.printStackTrace(printWriter);
        // After the top-level trace, each cause in the chain is printed again as a full trace of
        // its own.
        Throwable cause = ex.getCause();
        while (cause != null) {
            cause.printStackTrace(printWriter);
            cause = cause.getCause();
        }
        printWriter.close();
        String result = writer.toString();
        sb.append(result);
        try {
            long timestamp = System.currentTimeMillis();
            // Colons in the time are turned into dashes. The millisecond timestamp after the
            // second-resolution time keeps two crashes within the same second in separate files.
            String time = dateFormat.format(new Date()).replace(':', '-');
            fileName = "crash-" + time + "-" + timestamp + ".log";

            if (FileUtil.isStorageWritable()) {
                File dir = new File(crashDir);
                if (!dir.exists()) {
                    dir.mkdirs();
                }
                FileOutputStream fos = new FileOutputStream(crashDir + File.separator + fileName);
                try {
                    fos.write(sb.toString().getBytes());
                } finally {
                    fos.close();
                }
            }
        } catch (Exception e) {
            // Any failure while writing clears the name, so the method returns null instead of
            // naming a file that may be missing or incomplete.
            LogUtil.log(logTag + "an error occured while writing file..." + e);
            fileName = null;
        }
        return fileName;
    }

    final boolean isStorageAvailable(){
        return FileUtil.isStorageWritable();
    }

    public void uploadCrashLogs(){
        // Each call starts a new thread so the caller is not blocked; nothing waits for the upload
        // or reports whether it worked.
        final Thread t = new Thread(new Runnable() {
            @Override
            public void run() {
                if(isStorageAvailable()){
                    FileUtil.uploadDirectory(crashDir);
                }
            }
        });
        t.start();
    }
}
