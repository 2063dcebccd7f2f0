// Part of the stand-in for the app's own servers (see StubServer): accounts, SMS codes and sessions.
package com.cyvetec.stubserver;

import com.google.gson.JsonObject;

import java.util.Random;

/**
 * Phone sign-up needs the SMS code issued for that phone (printed in the log, standing in for the SMS gateway);
 * phone sign-in checks phone and password; OAuth sign-up takes the platform's account id and token (from the
 * ShareSDK stand-in) and finds or makes the account. Each sign-in sets the session cookie that later calls carry.
 */
final class Accounts {
    /** RetrofitErrorUtil.IERROR_TYPE.ERROR_EXPIRE: no valid session. */
    static final int SIGN_IN_NEEDED = 402;
    /** RetrofitErrorUtil.IERROR_TYPE.ERROR_DEVICES_NUM_LIMIT: the session ended by a sign-in on one device too many. */
    static final int DEVICE_LIMIT = 401;
    /** How many devices may hold sessions of one account at once. */
    static final int MAX_DEVICES = 3;
    /**
     * The 2000x codes go out through Reply.fail as errors of the request itself, while 401 and 402
     * above go out through Reply.status as session refusals.
     */
    static final int PHONE_INVALID = 20001;
    static final int PHONE_TAKEN = 20002;
    static final int CODE_WRONG = 20003;
    static final int PASSWORD_WRONG = 20004;
    static final int FIELD_MISSING = 20005;
    static final int NICKNAME_TAKEN = 20006;

    private static final Random RANDOM = new Random();

    private Accounts() {
    }

    static Reply signInNeeded() {
        return Reply.status(SIGN_IN_NEEDED, "sign in first");
    }

    /** The refusal of a request without a valid session: the device limit's, when that ended its session. */
    static Reply refused(Store store, Req req) {
        // A token that the device limit ended gets 401, so the app can tell why it was signed out;
        // any other missing or unknown session gets 402.
        return store.endedByDeviceLimit.contains(req.cookies.get("session"))
                ? Reply.status(DEVICE_LIMIT, "signed in on more than " + MAX_DEVICES + " devices") : signInNeeded();
    }

    static void register(StubServer server, final Store store) {
        // Codes are issued only for 11-digit phones that no account holds yet, and a new request
        // for the same phone replaces the code kept for it, so the earlier code stops matching.
        server.on("POST", "/v1/phone/send_code", req -> {
            String phone = req.get("phone");
            if (!phone.matches("\\d{11}")) {
                return Reply.fail(PHONE_INVALID, "phone must be 11 digits");
            }
            if (byPhone(store, phone) != null) {
                return Reply.fail(PHONE_TAKEN, "phone already in use");
            }
            // nextInt gives 0 to 999999 and %06d pads it to six digits, e.g. 4217 becomes
            // "004217".
            String code = String.format("%06d", RANDOM.nextInt(1000000));
            store.smsCodes.put(phone, code);
            StubServer.log("SMS to " + phone + ": your code is " + code);
            return Reply.ok();
        });
        // Verifying does not use up the code, so the same code still works for signup or bind
        // afterwards.
        server.on("POST", "/v1/phone/verify", req -> codeMatches(store, req) ? Reply.ok() : Reply.fail(CODE_WRONG, "wrong code"));
        server.onSigned("POST", "/v1/phone/bind", req -> {
            if (!codeMatches(store, req)) {
                return Reply.fail(CODE_WRONG, "wrong code");
            }
            Account other = byPhone(store, req.get("phone"));
            // The comparison is by identity: binding the phone this account already holds again is
            // allowed.
            if (other != null && other != req.account) {
                return Reply.fail(PHONE_TAKEN, "phone bound to another account");
            }
            store.smsCodes.remove(req.get("phone"));
            req.account.phone = req.get("phone");
            return Reply.ok();
        });
        // The taken phone is checked before the code, and the code is removed only once a password
        // is present too, so an attempt that fails leaves the code usable.
        server.on("POST", "/v1/phone/signup", req -> {
            String phone = req.get("phone");
            if (byPhone(store, phone) != null) {
                return Reply.fail(PHONE_TAKEN, "phone already signed up");
            }
            if (!codeMatches(store, req)) {
                return Reply.fail(CODE_WRONG, "wrong code");
            }
            if (req.get("password").isEmpty()) {
                return Reply.fail(FIELD_MISSING, "password needed");
            }
            store.smsCodes.remove(phone);
            // Only phones that passed send_code's 11-digit check can hold a matching code, so
            // substring(7) is the last four digits, e.g. 13800001234 gives "user1234".
            Account account = create(store, "phone", "user" + phone.substring(7));
            account.phone = phone;
            account.password = req.get("password");
            // withInfo false makes the body an empty object; only the cookie carries the result.
            return signedIn(store, req, account, false);
        });
        server.on("POST", "/v1/phone/signin", req -> {
            Account account = byPhone(store, req.get("phone"));
            // Accounts made by OAuth have a null password, so they cannot sign in here even after
            // a phone is bound.
            if (account == null || account.password == null || !account.password.equals(req.get("password"))) {
                return Reply.fail(PASSWORD_WRONG, "wrong phone or password");
            }
            return signedIn(store, req, account, true);
        });
        server.on("POST", "/v1/phone/reset_password", req -> {
            Account account = byPhone(store, req.get("phone"));
            if (account == null) {
                return Reply.fail(PHONE_INVALID, "no account with this phone");
            }
            // %08d gives an eight-digit password, e.g. 52 becomes "00000052"; the log stands in
            // for the SMS.
            account.password = String.format("%08d", RANDOM.nextInt(100000000));
            store.smsCodes.put(account.phone, account.password);
            StubServer.log("SMS to " + account.phone + ": your new password is " + account.password);
            return Reply.ok();
        });
        server.on("POST", "/v1/oauth/signup", req -> {
            String name = req.get("open_id");
            String type = req.get("user_type");
            // All three fields must be non-empty, but the token is not compared with anything.
            if (name.isEmpty() || type.isEmpty() || req.get("access_token").isEmpty()) {
                return Reply.fail(FIELD_MISSING, "platform account and token needed");
            }
            Account account = null;
            for (Account a : store.accounts.values()) {
                // The loop checks every account and keeps the one whose oauthKey is
                // "user_type:open_id", the same form set at creation below.
                account = (type + ":" + name).equals(a.oauthKey) ? a : account;
            }
            if (account == null) {
                // The number is the count of stored accounts plus one, e.g. with two accounts
                // stored the name ends in "user 3". Gender is taken only when the account is made;
                // later sign-ins leave it as it is.
                account = create(store, type, type + " user " + (store.accounts.size() + 1));
                account.oauthKey = type + ":" + name;
                account.gender = (int) req.num("gender", 0);
            }
            return signedIn(store, req, account, true);
        });
        server.on("POST", "/v1/signout", req -> {
            store.sessions.remove(req.cookies.get("session"));
            // Removing the token from deviceSessions' values drops the device entry that held it,
            // so the token is not kept as that device's session either.
            store.deviceSessions.values().remove(req.cookies.get("session"));
            return Reply.ok();
        });
        server.onSigned("GET", "/v1/account/*", req -> {
            // The path's wildcard must be this session's own account id; any other id gets 404.
            if (req.var(0) != req.account.id) {
                return Reply.status(404, "not this session's account");
            }
            return Reply.ok(req.account.signInfo(store.followers(req.account.id)));
        });
        server.onSigned("POST", "/v1/account/update", req -> {
            String nickname = req.get("nickname");
            // An empty nickname leaves the name unchanged. A new one must differ from every other
            // account's, and taking it sets alterNickname to 0.
            if (!nickname.isEmpty()) {
                for (Account a : store.accounts.values()) {
                    if (a != req.account && a.nickname.equals(nickname)) {
                        return Reply.fail(NICKNAME_TAKEN, "nickname taken");
                    }
                }
                req.account.nickname = nickname;
                req.account.alterNickname = 0;
            }
            // Gender keeps its value when absent, while birthday is replaced whenever the key is
            // sent, so an empty value clears it.
            req.account.gender = (int) req.num("gender", req.account.gender);
            req.account.birthday = req.params.containsKey("birthday") ? req.get("birthday") : req.account.birthday;
            if (req.files.containsKey("avatar")) {
                // newId makes each upload key distinct, and the avatar is served from that key
                // under /upload/.
                String key = "avatar/" + req.account.id + "-" + store.newId() + ".jpg";
                store.uploads.put(key, req.files.get("avatar"));
                req.account.avatarUrl = store.base + "/upload/" + key;
            }
            JsonObject profile = new JsonObject();
            profile.addProperty("avatar_url", req.account.avatarUrl);
            profile.addProperty("nickname", req.account.nickname);
            profile.addProperty("gender", req.account.gender);
            profile.addProperty("birthday", req.account.birthday);
            return Reply.ok(profile);
        });
    }

    /**
     * An empty phone never matches, so accounts still holding the default "" are not found by it;
     * the first account with the phone is returned.
     */
    static Account byPhone(Store store, String phone) {
        for (Account a : store.accounts.values()) {
            if (!phone.isEmpty() && phone.equals(a.phone)) {
                return a;
            }
        }
        return null;
    }

    private static boolean codeMatches(Store store, Req req) {
        // No code issued for the phone gives false, whatever code the request sends.
        String issued = store.smsCodes.get(req.get("phone"));
        return issued != null && issued.equals(req.get("code"));
    }

    private static Account create(Store store, String regType, String nickname) {
        long id = store.newId();
        Account account = new Account(id, regType, nickname, store.base + "/img/avatar/user" + id + ".png");
        store.accounts.put(id, account);
        return account;
    }

    /** Opens a session, sets its cookie, and answers the account (or an empty body for the phone sign-up). */
    private static Reply signedIn(Store store, Req req, Account account, boolean withInfo) {
        // The cookie's Path=/ makes every later call to this server carry the session.
        String token = store.openSession(account, req.device);
        JsonObject data = withInfo ? account.signInfo(store.followers(account.id)) : new JsonObject();
        return Reply.ok(data).header("Set-Cookie", "session=" + token + "; Path=/");
    }
}
