package com.cyvetec.comic.util;

import android.content.Context;
import android.widget.Toast;

import com.cyvetec.comic.KKMHApp;
import com.cyvetec.comic.R;
import com.cyvetec.comic.compat.ReLoginCompat;
import com.cyvetec.comic.rest.model.BaseModel;

import retrofit2.Response;

/**
 * Tells failed calls from good ones and shows the user why. A reply is an error when the HTTP
 * status is not 2xx, the body is missing, or the envelope code is not ERROR_NONE.code. The
 * methods return true for an error; "silent" ones show no message. A session that the device limit
 * ended (ERROR_DEVICES_NUM_LIMIT) or that is gone (ERROR_EXPIRE) asks for a new sign-in, silent or not.
 */
public final class RetrofitErrorUtil {

    private static final String TAG = "RetrofitErrorUtil";

    private RetrofitErrorUtil() {
    }

    /**
     * Gets the first look at an envelope error code. Returning true means the code was handled
     * there, and the default message is not shown.
     */
    public interface Interceptor {
        boolean intercept(int code);
    }

    /**
     * ERROR_NONE is both HTTP 200 and the envelope code of success. ERROR_TIMEOUT stands for a call
     * that timed out before any reply.
     */
    public enum IERROR_TYPE {
        ERROR_NONE(200, R.string.error_request_failed),
        ERROR_DEVICES_NUM_LIMIT(401, R.string.re_login_beyond_devices),
        ERROR_EXPIRE(402, R.string.error_expire),
        ERROR_NOT_FOUND(404, R.string.error_not_found),
        ERROR_TIMEOUT(408, R.string.error_timeout),
        ERROR_CODE_11006(11006, R.string.error_code_11006),
        ERROR_CODE_11007(11007, R.string.error_code_11007),
        ERROR_CODE_11008(11008, R.string.error_code_11008),
        ERROR_CODE_11009(11009, R.string.error_code_11009),
        ERROR_CODE_11010(11010, R.string.error_code_11010),
        ERROR_CODE_11011(11011, R.string.error_code_11011),
        ERROR_CODE_11012(11012, R.string.error_code_11012),
        ERROR_CODE_11013(11013, R.string.error_code_11013),
        ERROR_CODE_11014(11014, R.string.error_code_11014),
        ERROR_CODE_11015(11015, R.string.error_code_11015);

        public final int code;
        private final int messageId;

        IERROR_TYPE(int code, int messageId) {
            this.code = code;
            this.messageId = messageId;
        }

        /**
         * The message of a known code, or the general request-failed message.
         */
        public static String getMessage(int code) {
            int messageId = R.string.error_request_failed;
            for (IERROR_TYPE type : values()) {
                if (type.code == code) {
                    messageId = type.messageId;
                }
            }
            return KKMHApp.getInstance().getString(messageId);
        }
    }

    public static boolean handleResponseError(Context context, Response<? extends BaseModel> response,
                                              boolean silent, Interceptor interceptor) {
        // A missing reply counts as a timeout, and a missing body as an unknown code.
        int code = response == null ? IERROR_TYPE.ERROR_TIMEOUT.code
                : !response.isSuccessful() ? response.code()
                : response.body() == null ? 0 : response.body().internalCode;
        if (code == IERROR_TYPE.ERROR_NONE.code) {
            return false;
        }
        LogUtil.logWithTag(TAG, "error code " + code);
        if (interceptor != null && interceptor.intercept(code)) {
            return true;
        }
        if (code == IERROR_TYPE.ERROR_DEVICES_NUM_LIMIT.code) {
            ReLoginCompat.startDevicesNumLimitDialog(context != null ? context : KKMHApp.getInstance());
        } else if (code == IERROR_TYPE.ERROR_EXPIRE.code) {
            ReLoginCompat.startLoginActivity(context != null ? context : KKMHApp.getInstance());
        } else if (!silent) {
            show(context, IERROR_TYPE.getMessage(code));
        }
        return true;
    }

    public static boolean handleResponseError(Context context, Response<? extends BaseModel> response) {
        return handleResponseError(context, response, false, null);
    }

    public static boolean handleResponseError(Context context, Response<? extends BaseModel> response, boolean silent) {
        return handleResponseError(context, response, silent, null);
    }

    public static boolean handleResponseError(Context context, Response<? extends BaseModel> response, Interceptor interceptor) {
        return handleResponseError(context, response, false, interceptor);
    }

    public static boolean handleError(Context context, Response<? extends BaseModel> response) {
        return handleResponseError(context, response, false, null);
    }

    public static boolean handleError(Context context, Response<? extends BaseModel> response, boolean silent) {
        return handleResponseError(context, response, silent, null);
    }

    public static boolean isResponseError(Context context, Response<? extends BaseModel> response, boolean silent) {
        return handleResponseError(context, response, silent, null);
    }

    public static boolean checkResponseError(Context context, Response<? extends BaseModel> response) {
        return handleResponseError(context, response, false, null);
    }

    public static boolean hasError(Context context, Response<? extends BaseModel> response) {
        return handleResponseError(context, response, false, null);
    }

    /**
     * Checks a body alone, without showing anything.
     */
    public static boolean hasError(BaseModel body) {
        return body == null || body.internalCode != IERROR_TYPE.ERROR_NONE.code;
    }

    /**
     * For a call that got no reply at all.
     */
    public static void handleFailure(Context context) {
        show(context, context.getString(R.string.error_network));
    }

    public static void handleError(Context context) {
        handleFailure(context);
    }

    public static void handleNetworkFailure(Context context) {
        handleFailure(context);
    }

    public static void handleRequestFailure(Context context) {
        handleFailure(context);
    }

    public static void showNetworkError(Context context) {
        handleFailure(context);
    }

    public static void showError(Context context) {
        handleFailure(context);
    }

    /**
     * Logs a failed background call, and tells the user only when showToast is true.
     */
    public static void showError(Throwable error, boolean showToast) {
        LogUtil.logWithTag(TAG, "call failed: " + error);
        if (showToast) {
            handleFailure(KKMHApp.getInstance());
        }
    }

    private static void show(Context context, String message) {
        if (context != null) {
            Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
        }
    }
}
