// Part of the stand-in for the app's own servers (see StubServer): the pay API of PayInterface.
package com.cyvetec.stubserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Wallets, recharge goods and orders, chapter prices and purchases, auto-pay and the grab-coins activity. A new
 * wallet holds 0 coins; a chapter purchase checks the balance and the price and deducts it; recharge orders stay
 * unpaid (the pay SDK stand-ins answer unpaid) until a test marks one paid; an account grabs an activity's coins once.
 */
final class Pay {
    /** ComicPayResultResponse codes, as ComicPayManager handles them. */
    static final int ALREADY_PAID = 10001;
    static final int COMIC_GONE = 10002;
    static final int PRICE_CHANGED = 10004;
    static final int COMIC_FREE = 10005;
    static final int BALANCE_CHANGED = 11003;
    static final int ACCOUNT_FROZEN = 11005;
    /** Grab-coins codes of RetrofitErrorUtil.IERROR_TYPE. */
    static final int GRAB_ENDED = 11006;
    static final int GRAB_NOT_STARTED = 11007;
    static final int GRAB_DONE_ALREADY = 11008;
    static final int GRAB_ALL_GONE = 11009;
    static final int GRAB_SIGN_IN = 11011;
    static final int GRAB_FAILED = 11014;
    /** QueryPayOrderResponse: an order that does not exist. */
    static final int ORDER_ERROR = 3018;
    static final int ORDER_PENDING = 0;
    static final int ORDER_PAID = 2;

    private Pay() {
    }

    static void register(StubServer server, final Store store) {
        server.onSigned("GET", "/v2/kb/wallet", req -> {
            JsonObject wallet = new JsonObject();
            wallet.addProperty("user_id", req.account.id);
            wallet.addProperty("ios_balance", req.account.iosBalance);
            wallet.addProperty("nios_balance", req.account.niosBalance);
            wallet.addProperty("status", req.account.walletStatus);
            wallet.addProperty("create_at", req.account.createdAt);
            JsonObject data = new JsonObject();
            data.add("wallet", wallet);
            data.addProperty("bind_phone", req.account.phone);
            return Reply.ok(data);
        });
        server.onSigned("POST", "/v1/pay/recharge_good/list", req -> {
            JsonObject data = new JsonObject();
            data.add("charge_wallet", chargeWallet(req.account));
            data.add("recharges", store.section("recharge").getAsJsonArray("recharges"));
            data.addProperty("recharge_forbidden", false);
            return Reply.ok(data);
        });
        server.onSigned("POST", "/v1/pay/pay_order/add", req -> createOrder(store, req));
        server.onSigned("POST", "/v1/pay/pay_order/query/detail_order_id_recharge", req -> {
            JsonObject order = store.orders.get(req.get("order_id"));
            if (order == null || order.get("user_id").getAsLong() != req.account.id) {
                return Reply.fail(ORDER_ERROR, "no such order");
            }
            JsonObject data = new JsonObject();
            data.add("pay_order", order);
            data.add("charge_wallet", chargeWallet(req.account));
            return Reply.ok(data);
        });
        server.onSigned("GET", "/v2/comicbuy/get_purchased_topics", req -> {
            List<Long> topicIds = new ArrayList<>();
            for (long comicId : req.account.paidComics.keySet()) {
                long topicId = store.comics.get(comicId).get("topic_id").getAsLong();
                topicIds.remove(topicId);
                topicIds.add(0, topicId);
            }
            return topicPage(store, req, topicIds);
        });
        server.onSigned("GET", "/v2/comicbuy/auto_pay/list", req -> topicPage(store, req, new ArrayList<>(req.account.autoPayTopics)));
        server.onSigned("DELETE", "/v2/comicbuy/auto_pay", req -> {
            req.account.autoPayTopics.remove(req.num("topic_id", 0));
            return Reply.ok();
        });
        server.on("GET", "/v2/comicbuy/get_comic_price", req -> comicPrice(store, req));
        server.onSigned("POST", "/v2/comicbuy/buy", req -> buy(store, req));
        server.on("POST", "/v2/kb/activity_assign", req -> grab(store, req));
        server.on("GET", "/v2/kb/activity_assign_result", req -> {
            JsonObject activity = store.section("grab_activity");
            String expected = req.account == null ? null : thirdId(activity.get("id").getAsLong(), req.account);
            if (expected == null || !expected.equals(req.get("third_id"))
                    || !req.account.grabbedActivities.contains(req.num("activity_id", -1))) {
                return Reply.fail(GRAB_FAILED, "no such grab");
            }
            JsonObject data = new JsonObject();
            data.addProperty("is_show_desc", true);
            data.addProperty("buy_num", req.account.balance());
            data.addProperty("present_num", activity.get("coins").getAsLong());
            data.addProperty("expired_info", activity.get("expired_info").getAsString());
            data.addProperty("result_msg", activity.get("result_msg").getAsString());
            data.addProperty("kb_num", activity.get("coins").getAsLong());
            return Reply.ok(data);
        });
    }

    static JsonObject chargeWallet(Account account) {
        JsonObject wallet = new JsonObject();
        wallet.addProperty("ios_balance", account.iosBalance);
        wallet.addProperty("non_ios_balance", account.niosBalance);
        wallet.addProperty("account_status", account.walletStatus);
        return wallet;
    }

    private static Reply topicPage(Store store, Req req, List<Long> topicIds) {
        return Reply.ok(Content.page(req, "topics", topicIds, (int) req.num("limit", 20), id -> Content.topic(store, id, req.account)));
    }

    /** The RechargeGood and PayType of the request, or null. */
    private static JsonObject find(Store store, String key, long id) {
        for (JsonElement recharge : store.section("recharge").getAsJsonArray("recharges")) {
            for (JsonElement e : recharge.getAsJsonObject().getAsJsonArray(key)) {
                JsonObject item = e.getAsJsonObject();
                if (item.get(key.equals("pay_types") ? "pay_type" : "id").getAsLong() == id) {
                    return item;
                }
            }
        }
        return null;
    }

    private static Reply createOrder(Store store, Req req) {
        JsonObject payType = find(store, "pay_types", req.num("pay_type", -1));
        JsonObject good = find(store, "recharge_goods", req.num("good_id", -1));
        if (payType == null || good == null) {
            return Reply.fail(ORDER_ERROR, "unknown pay type or good");
        }
        if (req.account.walletStatus != 0) {
            return Reply.fail(ACCOUNT_FROZEN, "wallet frozen");
        }
        String orderId = "KK" + store.newId();
        JsonObject order = new JsonObject();
        order.addProperty("order_id", orderId);
        order.addProperty("pay_status", ORDER_PENDING);
        order.addProperty("recharge_value", good.get("recharge_value").getAsLong());
        order.addProperty("real_price", good.get("real_price").getAsLong());
        order.addProperty("user_id", req.account.id);
        store.orders.put(orderId, order);
        JsonObject data = new JsonObject();
        data.add("pay_order", order);
        data.addProperty("pay_type", payType.get("pay_type").getAsInt());
        data.addProperty("pay_data", payData(payType.get("pay_type").getAsInt(), orderId, good));
        return Reply.ok(data);
    }

    /** What the pay SDK of the pay type is handed: Alipay's request string, or WeChat's and QQ's order fields. */
    private static String payData(int payType, String orderId, JsonObject good) {
        JsonObject data = new JsonObject();
        if (payType == 1) {
            // Alipay's app pay string also carries the merchant's fields and a sign with its
            // sign_type; this one holds only the order id, the fee in yuan and the subject,
            // unsigned.
            data.addProperty("request_data", "out_trade_no=" + orderId + "&total_fee=" + good.get("real_price").getAsLong() / 100.0
                    + "&subject=" + good.get("title").getAsString());
        } else if (payType == 2) {
            data.addProperty("partner_id", "stub-partner");
            data.addProperty("prepay_id", "prepay-" + orderId);
            data.addProperty("package_value", "Sign=WXPay");
            data.addProperty("nonce_str", orderId);
            data.addProperty("time_stamp", String.valueOf(System.currentTimeMillis() / 1000));
            // WeChat Pay's sign is computed over all the sorted pay fields together with the
            // merchant key; this stub hashes only the order id, as lower-case hex MD5.
            data.addProperty("sign", Files.md5(orderId.getBytes()));
        } else {
            data.addProperty("serial_number", orderId);
            data.addProperty("callback_scheme", "qwallet-stub");
            data.addProperty("token_id", "token-" + orderId);
            data.addProperty("pub_acc", "");
            data.addProperty("pub_acc_hint", "");
            data.addProperty("nonce", orderId);
            data.addProperty("time_stamp", System.currentTimeMillis() / 1000);
            data.addProperty("bargainor_id", "stub-bargainor");
            data.addProperty("sig", Files.md5(orderId.getBytes()));
            data.addProperty("sig_type", "HMAC-SHA1");
        }
        return data.toString();
    }

    /** Test hook: the order is paid, and its coins go to the wallet. */
    static boolean markPaid(Store store, String orderId) {
        JsonObject order = store.orders.get(orderId);
        if (order == null || order.get("pay_status").getAsInt() == ORDER_PAID) {
            return false;
        }
        order.addProperty("pay_status", ORDER_PAID);
        store.accounts.get(order.get("user_id").getAsLong()).niosBalance += order.get("recharge_value").getAsLong();
        return true;
    }

    static long price(JsonObject comic) {
        return comic.has("price") ? comic.get("price").getAsLong() : 0;
    }

    /** Whether the viewer may read the chapter: it is free, or the viewer bought it. */
    static boolean canView(JsonObject comic, Account viewer) {
        return price(comic) <= 0 || viewer != null && viewer.paidComics.containsKey(comic.get("id").getAsLong());
    }

    private static Reply comicPrice(Store store, Req req) {
        JsonObject comic = store.comics.get(req.num("comic_id", -1));
        if (comic == null) {
            return Reply.status(404, "no such comic");
        }
        Account account = req.account;
        long price = price(comic);
        long topicId = comic.get("topic_id").getAsLong();
        int status = account == null ? 1 : account.balance() == 0 ? 2 : account.balance() < price ? 3 : 4;
        String[] actions = {"", "Sign in to buy", "Recharge", "Recharge", "Buy"};
        JsonObject data = new JsonObject();
        data.addProperty("comic_id", comic.get("id").getAsLong());
        data.addProperty("pay_statement", "Bought chapters stay yours.");
        data.addProperty("kk_currency_balance", account == null ? 0 : account.balance());
        JsonObject comicPrice = new JsonObject();
        comicPrice.addProperty("origin_kk_currency", price);
        comicPrice.addProperty("selling_kk_currency", price);
        comicPrice.addProperty("rmb", price);
        data.add("comic_price", comicPrice);
        JsonObject reminder = new JsonObject();
        reminder.addProperty("show", account != null);
        reminder.addProperty("selected", account != null && account.autoPayTopics.contains(topicId));
        data.add("auto_pay_reminder", reminder);
        JsonObject icon = new JsonObject();
        icon.addProperty("status", status);
        icon.addProperty("copywriting", actions[status]);
        data.add("icon", icon);
        data.addProperty("default_copywriting", comic.get("title").getAsString() + ": " + price + " coins");
        data.addProperty("see_first_alert", "");
        data.addProperty("person_count", String.valueOf(buyers(store, comic.get("id").getAsLong())));
        data.addProperty("is_auto_pay", account != null && account.autoPayTopics.contains(topicId));
        JsonObject activity = Store.copy(store.section("grab_activity"));
        activity.addProperty("is_show", account == null || !account.grabbedActivities.contains(activity.get("id").getAsLong()));
        data.add("activity", activity);
        return Reply.ok(data);
    }

    private static int buyers(Store store, long comicId) {
        int count = 0;
        for (Account a : store.accounts.values()) {
            count += a.paidComics.containsKey(comicId) ? 1 : 0;
        }
        return count;
    }

    private static Reply buy(Store store, Req req) {
        Account account = req.account;
        JsonObject comic = store.comics.get(req.num("target_id", -1));
        if (comic == null || !"comic".equals(req.get("target_type"))) {
            return Reply.fail(COMIC_GONE, "no such comic");
        }
        long comicId = comic.get("id").getAsLong();
        long topicId = comic.get("topic_id").getAsLong();
        long price = price(comic);
        if (account.paidComics.containsKey(comicId)) {
            return Reply.fail(ALREADY_PAID, "already bought");
        }
        if (price <= 0) {
            return Reply.fail(COMIC_FREE, "the chapter is free");
        }
        if (req.num("selling_kkb", -1) != price) {
            return Reply.fail(PRICE_CHANGED, "the price is " + price);
        }
        if (account.walletStatus != 0) {
            return Reply.fail(ACCOUNT_FROZEN, "wallet frozen");
        }
        if (account.balance() < price) {
            return Reply.fail(BALANCE_CHANGED, "balance " + account.balance() + " is below " + price);
        }
        // 0 marks the first auto-pay of the topic (the app then offers its auto-pay manager), -1 a manual pay.
        boolean autoPay = "true".equals(req.get("auto_pay"));
        int autoPayTime = !autoPay ? -1 : account.autoPayTopics.contains(topicId) ? 1 : 0;
        account.spend(price);
        account.paidComics.put(comicId, System.currentTimeMillis());
        if (autoPay) {
            account.autoPayTopics.add(topicId);
        } else {
            account.autoPayTopics.remove(topicId);
        }
        JsonObject order = new JsonObject();
        order.addProperty("order_price", price);
        order.addProperty("pay_price", price);
        order.addProperty("discount", 0);
        order.addProperty("pay_status", ORDER_PAID);
        JsonObject payInfo = new JsonObject();
        payInfo.addProperty("balance_after", account.balance());
        JsonObject data = new JsonObject();
        data.add("comic_order", order);
        data.add("pay_info", payInfo);
        data.addProperty("auto_pay_time", autoPayTime);
        return Reply.ok(data);
    }

    private static String thirdId(long activityId, Account account) {
        return "grab-" + activityId + "-" + account.id;
    }

    private static Reply grab(Store store, Req req) {
        JsonObject activity = store.section("grab_activity");
        long activityId = activity.get("id").getAsLong();
        long now = System.currentTimeMillis();
        if (req.account == null) {
            return Reply.fail(GRAB_SIGN_IN, "sign in to grab coins");
        }
        if (req.num("activity_id", -1) != activityId) {
            return Reply.fail(GRAB_ENDED, "no such activity");
        }
        if (now < activity.get("start_time").getAsLong()) {
            return Reply.fail(GRAB_NOT_STARTED, "not started");
        }
        if (now > activity.get("end_time").getAsLong()) {
            return Reply.fail(GRAB_ENDED, "ended");
        }
        if (req.account.grabbedActivities.contains(activityId)) {
            return Reply.fail(GRAB_DONE_ALREADY, "already grabbed");
        }
        int left = activity.get("stock").getAsInt();
        if (left <= 0) {
            return Reply.fail(GRAB_ALL_GONE, "all coins gone");
        }
        activity.addProperty("stock", left - 1);
        req.account.grabbedActivities.add(activityId);
        req.account.niosBalance += activity.get("coins").getAsLong();
        JsonObject data = new JsonObject();
        data.addProperty("third_id", thirdId(activityId, req.account));
        return Reply.ok(data);
    }
}
