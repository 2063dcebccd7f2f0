/*
 * Static helpers shared across the app: null-tolerant checks and lookups on lists, arrays, maps
 * and adapters, number parsing with fallbacks, Activity-state checks, intents that open files,
 * URLs and APK installs, and whole-file reads. Most helpers turn null or out-of-range input into a
 * neutral result (false, zero, null or a caller's default) instead of throwing, so callers can
 * pass possibly-absent data straight in. The file-to-string reader builds on the file-to-bytes
 * reader, which opens the file and hands the stream to the stream-to-bytes reader. No state is
 * kept between calls.
 */
package com.cyvetec.comic.util;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.Cursor;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.WindowManager;

import com.cyvetec.comic.KKMHApp;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class Utility {
    public static boolean isEmpty(Collection<?> collection) {
        return collection == null || collection.size() == 0;
    }

    /**
     * Varargs form: a call with no arguments gets an empty array and returns true; String[]
     * arguments bind to the more specific overload further down instead.
     */
    public static boolean isEmpty(Object... array) {
        return array == null || array.length == 0;
    }

    public static boolean isEmpty(Map<?, ?> map) {
        return map == null || map.isEmpty();
    }

    /**
     * An adapter counts as empty when it is null or its getItemCount() reports zero items.
     */
    public static boolean isEmpty(final RecyclerView.Adapter adapter) {
        return adapter == null || adapter.getItemCount() == 0;
    }

    /**
     * Returns null for a null list or an index outside 0..size-1; the element is cast unchecked to
     * whatever T the caller assigns it to, so a wrong target type fails at the call site rather
     * than here.
     */
    public static <T> T getOrNull(List<?> list, int index) {
        return isValidIndex(list, index) ? (T) list.get(index) : null;
    }

    /**
     * Only a null array or an out-of-range index yields the fallback; an in-range null element is
     * returned as null. In debug builds the miss is logged, e.g. a 3-element array read at index 5
     * logs "array:length=3, position=5".
     */
    public static String getOrDefault(String[] array, int index, String fallback) {
        final String at;
        if (array != null && index >= 0 && index < array.length) {
            at = array[index];
        } else {
            at = fallback;
            if (LogUtil.DEBUG) {
                final String msg = "array:"
                      + (array == null ? "null" : "length=" + array.length)
                      + ", position="
                      + index;
                LogUtil.log(msg);
            }
        }
        return at;
    }

    public static String getOrNull(String[] array, int index) {
        return getOrDefault(array, index, null);
    }

    public static int sizeOf(List<?> list) {
        return list == null ? 0 : list.size();
    }

    public static int sizeOf(String[] array) {
        return array == null ? 0 : array.length;
    }

    /**
     * Does nothing for a null list or an invalid index; the int argument selects List.remove(int),
     * so the element at that position is removed, not an equal value.
     */
    public static void removeAt(List<?> list, int index) {
        if (isValidIndex(list, index)) {
            list.remove(index);
        }
    }

    private static boolean isValidIndex(List<?> list, int index) {
        return list != null && index >= 0 && index < list.size();
    }

    /**
     * Returns null, not an empty array, for both a null and an empty list; e.g. ["a","b"] gives a
     * two-element array in the same order.
     */
    public static String[] toArray(List<String> list) {
        String[] array = null;
        if (list != null) {
            int size = list.size();
            if (size > 0) {
                array = new String[list.size()];
                for (int i = 0; i < size; i++) {
                    array[i] = list.get(i);
                }
            }
        }
        return array;
    }

    /**
     * Mirrors toArray: null and zero-length arrays both give null rather than an empty list.
     */
    public static List<String> toList(String[] array) {
        List<String> list = null;
        if (array != null) {
            int size = array.length;
            if (size > 0) {
                list = new ArrayList<String>(size);
                for (int i = 0; i < size; i++) {
                    list.add(array[i]);
                }
            }
        }
        return list;
    }

    /**
     * Joins with bare commas, e.g. {3, 10, 7} gives "3,10,7" and an empty array gives ""; a null
     * array throws NullPointerException.
     */
    public static String join(long[] array) {
        StringBuilder sb = new StringBuilder();
        int i = 0;
        while (i < array.length) {
            if (i > 0) {
                sb.append(',');
            }
            sb.append(array[i]);
            i++;
        }
        return sb.toString();
    }

    /**
     * Null, empty and unparseable text all give -1, so that result looks the same as parsing "-1";
     * catching Throwable also turns out-of-range input such as "9223372036854775808" into -1.
     */
    public static long parseLong(String val) {
        long result = -1;
        if (!TextUtils.isEmpty(val)) {
            try {
                result = Long.valueOf(val);
            } catch (Throwable e) {
            }
        }
        return result;
    }

    /**
     * E.g. parseInt("42", 0) gives 42, while "4.2" or "2147483648" (one past int range) fail to
     * parse and give 0.
     */
    public static int parseInt(String text, int defaultValue) {
        int result = defaultValue;
        if (!TextUtils.isEmpty(text)) {
            try {
                result = Integer.valueOf(text);
            } catch (Throwable th) {
            }
        }
        return result;
    }

    /**
     * Same as the one-argument parseLong except the caller chooses the value returned on empty or
     * unparseable text.
     */
    public static long parseLong(String val, long defaultValue) {
        long result = defaultValue;
        if (!TextUtils.isEmpty(val)) {
            try {
                result = Long.valueOf(val);
            } catch (Throwable th) {
            }
        }
        return result;
    }

    public static boolean isEmpty(String[] array) {
        return array == null || array.length == 0;
    }

    /**
     * A null Activity counts as gone, as does one that has started finishing.
     */
    public static boolean isActivityGone(Activity activity) {
        return activity == null || activity.isFinishing();
    }

    /**
     * Any Context that is not an Activity, including null and application contexts, counts as
     * gone, so callers guarded by this check do nothing for such contexts.
     */
    public static boolean isActivityGone(Context context) {
        if (!(context instanceof Activity)) {
            return true;
        }
        return ((Activity) context).isFinishing();
    }

    /**
     * Sets the fullscreen flag and lets the window lay out beyond the screen decorations; skipped
     * when the Activity is null or finishing.
     */
    public static void setFullScreen(Activity activity) {
        if (!isActivityGone(activity)) {
            activity.getWindow()
                  .setFlags(
                    WindowManager.LayoutParams.FLAG_FULLSCREEN,
                        WindowManager.LayoutParams.FLAG_FULLSCREEN);
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
        }
    }

    /**
     * Width in pixels from the current display metrics, which follow the current orientation.
     */
    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    /**
     * Builds a view intent through setFileData and launches it; a launch failure, such as no app
     * handling the file's MIME type, is only logged.
     */
    public static void openFile(Context context, String filePath) {
        Intent intent = new Intent();
        setFileData(intent, filePath);
        try {
            context.startActivity(intent);
        } catch (Exception e) {
            LogUtil.log(e.getMessage());
        }
    }

    public static void setFileData(Intent intent, String filePath) {
        intent.setAction(android.content.Intent.ACTION_VIEW);
        String type = MIMETypeUtils.getMimeType(filePath);
        intent.setDataAndType(Uri.parse("file://" + filePath), type);
        intent.setFlags(0x10000000);
    }

    public static void installApk(Context context, String uriPath) {
        // 调用Runtime exec chmod
        try {
            // Permission 644 makes the file readable by other apps, such as the package installer;
            // if the exec fails the error is logged and the install intent is still sent.
            Runtime.getRuntime().exec(new String[] {"chmod", "644", uriPath});
        } catch (IOException e) {
            LogUtil.log(e.toString());
        }

        // 调用安装对话框
        Uri uri = Uri.parse("file://" + uriPath);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // The APK MIME type makes the system route this view intent to package installation;
        // NEW_TASK allows launching from a non-Activity context.
        intent.setDataAndType(uri, "application/vnd.android.package-archive");
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
        } catch (Exception e) {
            LogUtil.log(e.getMessage());
        }
    }

    /**
     * Language code of the app-wide configuration's locale, e.g. "zh" or "en"; an empty string
     * when no configuration or locale is available.
     */
    public static String getLanguage() {
        Configuration cfg = KKMHApp.getInstance().getResources().getConfiguration();
        return (cfg != null && cfg.locale != null) ? cfg.locale.getLanguage() : "";
    }

    /**
     * Null context or empty URL returns without doing anything; NEW_TASK allows launching from any
     * context, and a launch failure is only logged.
     */
    public static void openUrl(Context context, String url) {
        if (context == null || TextUtils.isEmpty(url)) {
            return;
        }

        Uri uri = Uri.parse(url);
        Intent it = new Intent(Intent.ACTION_VIEW, uri);
        it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(it);
        } catch (Exception e) {
            LogUtil.log(e.getMessage());
        }
    }

    /**
     * Compares cmdName with the fully qualified class name of the top activity in the most recent
     * task, which is the only task getRunningTasks(1) asks for.
     */
    public static boolean isTopActivity(Context context, String cmdName) {
        if (context == null || TextUtils.isEmpty(cmdName)) {
            return false;
        }

        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningTaskInfo> runningTaskInfo = manager.getRunningTasks(1);
        return (runningTaskInfo != null
              && runningTaskInfo.size() > 0
              && cmdName.equals(runningTaskInfo.get(0).topActivity.getClassName()));
    }

    /**
     * 用正则表达式判断一段字符串里面是否含有pattern。
     * @param text 传入的字符串参数
     * @param pattern 使用的正则表达式
     * @return 成功返回true，失败返回false
     * @throws java.util.regex.PatternSyntaxException
     *             如果正则表达式语法错误，则将抛出此异常
     */
    public static boolean containsPattern(CharSequence text, String pattern) {
        // The pattern is compiled on every call, and find() accepts a match anywhere in the text,
        // so "b+" is found in "abbc".
        Pattern p = Pattern.compile(pattern);
        Matcher m = p.matcher(text);
        return m.find();
    }

    /**
     * 从输入流获取数据
     *
     * @param inputStream 输入流
     * @return 数据字节或null
     */
    public static byte[] readBytes(InputStream inputStream) {
        // The caller keeps ownership of inputStream, which is not closed here; only the in-memory
        // output is.
        if (inputStream == null) {
            return null;
        }
        byte[] buf;
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        try {
            // Copies in 1024-byte chunks until read returns -1; an IOException during the copy
            // returns null and drops any bytes already read.
            buf = new byte[1024];
            int len;
            try {
                while ((len = inputStream.read(buf, 0, buf.length)) != -1) {
                    outputStream.write(buf, 0, len);
                }
            } catch (IOException e) {
                e.printStackTrace();
                return null;
            }

        } catch (Exception e) {
            if (LogUtil.DEBUG) {
                e.printStackTrace();
            }
        } finally {
            try {
                outputStream.close();
            } catch (IOException e) {
                if (LogUtil.DEBUG) {
                    e.printStackTrace();
                }
            }
        }
        // Closing a ByteArrayOutputStream leaves its buffer intact, so the collected bytes can
        // still be read here after the finally block.
        return outputStream.toByteArray();
    }

    /**
     * 从文件获取数据
     *
     * @param file 本地文件
     * @return 数据字节或null
     */
    public static byte[] readBytes(File file) {
        // Opens the file and closes it here, delegating the copy to readBytes(InputStream); a
        // missing file or any other Throwable leaves the result null.
        byte[] bytes = null;
        FileInputStream in = null;
        try {
            in = new FileInputStream(file);
            bytes = readBytes(in);
        } catch (FileNotFoundException e) {
            if (LogUtil.DEBUG) {
                e.printStackTrace();
            }
        } catch (Throwable e) {
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (Exception e) {
                    if (LogUtil.DEBUG) {
                        e.printStackTrace();
                    }
                }
            }
        }
        return bytes;
    }

    /**
     * 从文件读取字符串
     *
     * @param file 本地文件
     * @return 字符串或null
     */
    public static String readString(File file) {
        byte[] bytes = readBytes(file);
        // Decodes with the platform default charset.
        return bytes == null ? null : new String(bytes); //TODO 可以带上编码
    }

    /**
     * 是否是合法手机号
     *
     * @param mobiles 手机号
     * @return true：合法；false：非法
     */
    public static boolean isMobileNumber(String mobiles) {
        // Null, empty and whitespace-only input are rejected before the regular expression runs.
        if (mobiles==null || mobiles.length()==0 || mobiles.trim().length()==0) {
            return false;
        }

        // 第一位必定为1，第二位为1-9，其后为任意9位数字
        Pattern p = Pattern.compile("^1[1-9][0-9]{9}$");
        // matches() requires the whole string to fit, so "13812345678" (11 digits) passes while a
        // 12-digit number or one with a leading space fails.
        Matcher m = p.matcher(mobiles);
        return m.matches();
    }

    /**
     * True only when this process's pid appears in the running-process list under a name equal to
     * the package name, which is the default name of an app's main process; a process declared as,
     * for example, ":push" has a suffixed name and returns false.
     */
    public static boolean isMainProcess(Context context) {
        ActivityManager am = ((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE));
        List<ActivityManager.RunningAppProcessInfo> processInfos = am.getRunningAppProcesses();
        String mainProcessName = context.getPackageName();
        int myPid = android.os.Process.myPid();
        for (ActivityManager.RunningAppProcessInfo info : processInfos) {
            if (info.pid == myPid && mainProcessName.equals(info.processName)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Null cursors are ignored and any exception from close() is swallowed.
     */
    public static void closeCursor(Cursor cursor) {
        if (cursor != null) {
            try {
                cursor.close();
            } catch (Exception e) {
            }
        }
    }
}
