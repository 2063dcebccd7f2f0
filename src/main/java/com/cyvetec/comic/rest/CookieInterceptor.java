/*
 * Stores cookies from each response whose HTTP status equals ERROR_NONE's code. They are marked as
 * a session when the request path starts with a sign-in or sign-up prefix, and all other responses
 * pass through untouched.
 */
package com.cyvetec.comic.rest;

import com.cyvetec.comic.KKMHApp;
import com.cyvetec.comic.account.manager.CookieMgr;
import com.cyvetec.comic.util.LogUtil;
import com.cyvetec.comic.util.RetrofitErrorUtil;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

public class CookieInterceptor implements Interceptor {
    private static final String TAG = CookieInterceptor.class.getSimpleName();

    private static final String SIGN_IN_PATHS[] = {
            "/v1/phone/signin",
            "/v1/oauth/signup",
            "/v1/phone/signup"
    };

    @Override
    public okhttp3.Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        // The check runs after proceed and uses the HTTP status, not the code in the body.
        okhttp3.Response response = chain.proceed(request);
        // handle cookie
        if (response.code() == RetrofitErrorUtil.IERROR_TYPE.ERROR_NONE.code) {
            String path = request.url().url().getPath();
            boolean isSession = false;
            for (String signInPath : SIGN_IN_PATHS) {
                // This is a prefix match, so "/v1/phone/signin/x" and "/v1/phone/signinx" also
                // count as session paths.
                if (path.startsWith(signInPath)) {
                    isSession = true;
                    break;
                }
            }
            LogUtil.logWithTag(TAG, String.format("handle session %s path=%s", isSession, path));
            CookieMgr.getInstance().saveCookies(KKMHApp.getInstance(), response, isSession);
            return response;
        }
        return response;
    }
}
