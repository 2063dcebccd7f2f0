/*
 * Tests APIRestClient and PayRestClient directly against the test server, with no screens
 * involved. Answer collects the response or failure of an enqueued call, and await idles the main
 * looper until one of them arrives. errorCode passes a response through RetrofitErrorUtil and
 * returns the code that its interceptor received. signUpAndIn chains send-code, sign-up with the
 * server's code, and sign-in, then gives the result to KKAccountManager; after that, the cookie
 * store and the later wallet calls carry the session. Each test uses its own phone, because the
 * client singletons and the cookie store live for the whole process.
 */
package com.cyvetec.comic.rest;

import android.os.Looper;

import com.cyvetec.comic.KKMHApp;
import com.cyvetec.comic.TestServer;
import com.cyvetec.comic.account.manager.CookieMgr;
import com.cyvetec.comic.account.manager.KKAccountManager;
import com.cyvetec.comic.rest.model.API.ComicPayInfoResponse;
import com.cyvetec.comic.rest.model.API.ComicPayResultResponse;
import com.cyvetec.comic.rest.model.API.EmptyDataResponse;
import com.cyvetec.comic.rest.model.API.WalletResponse;
import com.cyvetec.comic.rest.model.BaseModel;
import com.cyvetec.comic.rest.model.SignUserInfo;
import com.cyvetec.comic.util.RetrofitErrorUtil;
import com.cyvetec.stubserver.StubServer;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The app's REST clients against the server replacement: the session cookie of a sign-in, and the
 * envelope code of a refused request, as the app's callers read them.
 */
@RunWith(RobolectricTestRunner.class)
public class RestSessionTest {

    /**
     * Starts the test server once for every test in the class.
     */
    @BeforeClass
    public static void startServer() {
        TestServer.start();
    }

    /** One answer of an enqueued call, delivered on the main looper. */
    static final class Answer<T> implements Callback<T> {
        /**
         * Each call is expected to set only one of these two fields; await checks failure first.
         */
        Response<T> response;
        Throwable failure;

        public void onResponse(Call<T> call, Response<T> response) {
            this.response = response;
        }

        public void onFailure(Call<T> call, Throwable t) {
            failure = t;
        }

        /**
         * Loops while neither field is set, for up to 15 s. Idling the looper lets Retrofit's
         * callback run; if no answer arrives in time, response stays null and assertNotNull fails
         * with the message.
         */
        Response<T> await() throws InterruptedException {
            long end = System.currentTimeMillis() + 15000;
            while (response == null && failure == null && System.currentTimeMillis() < end) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(10);
            }
            // A failure turns into an assertion error that keeps the cause, so a network error
            // shows up as itself and not as a missing answer.
            if (failure != null) {
                throw new AssertionError("call failed", failure);
            }
            assertNotNull("no answer in time", response);
            return response;
        }
    }

    /** The code that RetrofitErrorUtil hands the caller's interceptor, or ERROR_NONE's for none. */
    private static int errorCode(Response<? extends BaseModel> response) {
        // A one-element array, so that the anonymous interceptor can write to it. It starts at
        // ERROR_NONE's code, which is what is returned when the interceptor is never called.
        final int[] code = {RetrofitErrorUtil.IERROR_TYPE.ERROR_NONE.code};
        boolean error = RetrofitErrorUtil.handleResponseError(KKMHApp.getInstance(), response, true,
                new RetrofitErrorUtil.Interceptor() {
                    public boolean intercept(int c) {
                        code[0] = c;
                        return true;
                    }
                });
        // Checks that the util's boolean and the interceptor agree: an error must come with a code
        // other than ERROR_NONE's, and no error must leave that code unchanged.
        assertEquals(error, code[0] != RetrofitErrorUtil.IERROR_TYPE.ERROR_NONE.code);
        return code[0];
    }

    /** Signs a new phone account up and in as LoginActivity does, and hands it to the account manager. */
    private static SignUserInfo signUpAndIn(String phone, String password) throws InterruptedException {
        Answer<EmptyDataResponse> sent = new Answer<>();
        APIRestClient.getInstance().sendCode(phone, "signup", sent);
        // Each step has to pass before the next one starts; the sign-up below needs the code that
        // this request made the server issue.
        assertEquals(200, errorCode(sent.await()));

        Answer<EmptyDataResponse> signedUp = new Answer<>();
        // StubServer.smsCode reads back from the test server the code it issued for this phone.
        APIRestClient.getInstance().phoneSignup(phone, StubServer.smsCode(phone), password, signedUp);
        assertEquals(200, errorCode(signedUp.await()));

        Answer<SignUserInfo> signedIn = new Answer<>();
        APIRestClient.getInstance().phoneSignin(null, phone, password, signedIn);
        // The body is read before the code is checked; errorCode uses signedIn.response, which
        // await has already set.
        SignUserInfo info = signedIn.await().body();
        assertEquals(200, errorCode(signedIn.response));
        // From this point on, the cookie store is expected to hold the uid and session cookies
        // that the next call sends.
        KKAccountManager.getInstance().onLogin(KKMHApp.getInstance(), info);
        return info;
    }

    private static Response<WalletResponse> wallet() throws InterruptedException {
        Answer<WalletResponse> answer = new Answer<>();
        PayRestClient.getInstance().getWalletInfo(answer);
        return answer.await();
    }

    @Test
    public void signInStoresTheSessionCookieThatTheNextCallCarries() throws Exception {
        // no cookie yet: the wallet is refused as an expired session
        assertEquals(RetrofitErrorUtil.IERROR_TYPE.ERROR_EXPIRE.code, errorCode(wallet()));

        SignUserInfo info = signUpAndIn("13800000001", "secret-1");

        // The order matters here: index 0 must be uid, equal to the signed-in id, and index 1 must
        // be a non-empty session.
        List<CookieMgr.CookieNameValue> cookies = CookieMgr.getInstance().getCookieNameValues();
        assertEquals(2, cookies.size());
        assertEquals("uid", cookies.get(0).name);
        assertEquals(info.getId(), cookies.get(0).value);
        assertEquals("session", cookies.get(1).name);
        assertFalse(cookies.get(1).value.isEmpty());

        Response<WalletResponse> signedWallet = wallet();
        assertEquals(200, errorCode(signedWallet));
        // The wallet gives the user id as a number and the sign-in gives it as a string, hence the
        // parseLong.
        assertEquals(Long.parseLong(info.getId()), signedWallet.body().getWallet().getUser_id());
        assertEquals(0, signedWallet.body().getWallet().getNios_balance());
        assertEquals("13800000001", signedWallet.body().getBind_phone());

        // signing out drops the cookie, and the session with it
        KKAccountManager.logout(KKMHApp.getInstance());
        // Logging out has to empty the cookie store, so the next wallet call goes without a
        // session and gets ERROR_EXPIRE again.
        assertTrue(CookieMgr.getInstance().getCookieNameValues().isEmpty());
        assertEquals(RetrofitErrorUtil.IERROR_TYPE.ERROR_EXPIRE.code, errorCode(wallet()));
    }

    @Test
    public void buyingAChapterWithAnEmptyWalletGivesTheCallerTheBalanceCode() throws Exception {
        signUpAndIn("13800000002", "secret-2");

        // chapter 103 of topic 1 costs 30 coins; a new wallet holds none
        Answer<ComicPayInfoResponse> priced = new Answer<>();
        // Arguments are chapter 103, then topic 1.
        PayRestClient.getInstance().getComicPayInfo(103, 1, priced);
        ComicPayInfoResponse payInfo = priced.await().body();
        assertEquals(200, errorCode(priced.response));
        assertEquals(30, payInfo.getPayment());
        assertEquals(0, payInfo.getBalance());

        Answer<ComicPayResultResponse> bought = new Answer<>();
        // The price sent is the one getComicPayInfo returned (30), so it agrees with the server's
        // price and the refusal comes from the balance of 0.
        PayRestClient.getInstance().getComicPayResult(103, "comic", false, 1, payInfo.getPayment(), null, bought);
        ComicPayResultResponse result = bought.await().body();
        // the envelope's code reaches the model and the error handler as ComicPayManager's 11003
        assertEquals(11003, result.internalCode);
        assertEquals(11003, errorCode(bought.response));
        assertFalse(result.isPaySuccess());
        // Nothing is charged on a refused purchase; the wallet still holds 0.
        assertEquals(0, wallet().body().getWallet().getNios_balance());
    }
}
