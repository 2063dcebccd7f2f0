// Part of the stand-in for the app's own servers (see StubServer): one user account with its wallet.
package com.cyvetec.stubserver;

import com.google.gson.JsonObject;

import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

/** A signed-up user: profile, password or OAuth key, wallet, purchases, and what the user liked or follows. */
final class Account {
    final long id;
    final String regType;
    final long createdAt = System.currentTimeMillis();
    String phone = "";
    String password;
    /** "user_type:platform account id" of an OAuth sign-up. */
    String oauthKey;
    String nickname;
    String avatarUrl;
    String birthday = "";
    String intro = "";
    int gender;
    /** 1 while the account may still choose its nickname (once), as the app reads alter_nickname. */
    int alterNickname = 1;
    boolean pushUpdate = true;
    boolean pushReply = true;
    /** Coins bought on iOS and elsewhere; a new wallet holds 0 of each. */
    long iosBalance;
    long niosBalance;
    int walletStatus;
    /** Comic id to the time it was bought, in order of purchase. */
    final Map<Long, Long> paidComics = new LinkedHashMap<>();
    final Set<Long> autoPayTopics = new HashSet<>();
    final Set<Long> favTopics = new HashSet<>();
    final Set<Long> favComics = new HashSet<>();
    final Set<Long> followedUsers = new HashSet<>();
    /** "comic:1", "comment:7", "feed:3", "review:2": what this user likes. */
    final Set<String> likes = new HashSet<>();
    final Set<Long> grabbedActivities = new HashSet<>();

    Account(long id, String regType, String nickname, String avatarUrl) {
        this.id = id;
        this.regType = regType;
        this.nickname = nickname;
        this.avatarUrl = avatarUrl;
    }

    long balance() {
        return iosBalance + niosBalance;
    }

    /** Spends coins bought elsewhere first, then those bought on iOS. */
    void spend(long coins) {
        long fromNios = Math.min(niosBalance, coins);
        niosBalance -= fromNios;
        iosBalance -= coins - fromNios;
    }

    /** The rest.model.User form, as comments, feeds and follow lists show a user. */
    JsonObject user(Account viewer) {
        JsonObject user = new JsonObject();
        user.addProperty("id", id);
        user.addProperty("nickname", nickname);
        user.addProperty("avatar_url", avatarUrl);
        user.addProperty("grade", "0");
        user.addProperty("uintro", intro);
        user.addProperty("reg_type", regType);
        user.addProperty("pub_feed", 1);
        user.addProperty("is_v", false);
        user.addProperty("following", viewer != null && viewer.followedUsers.contains(id));
        return user;
    }

    /** The rest.model.SignUserInfo form. */
    JsonObject signInfo(int followers) {
        JsonObject info = new JsonObject();
        info.addProperty("id", String.valueOf(id));
        info.addProperty("avatar_url", avatarUrl);
        info.addProperty("nickname", nickname);
        info.addProperty("gender", gender);
        info.addProperty("birthday", birthday);
        info.addProperty("reg_type", regType);
        info.addProperty("grade", "0");
        info.addProperty("alter_nickname", alterNickname);
        info.addProperty("raw_nickname", nickname);
        info.addProperty("msg_nickname", nickname);
        info.addProperty("update_remind_flag", pushUpdate ? "1" : "0");
        info.addProperty("reply_remind_flag", pushReply ? "1" : "0");
        info.addProperty("pub_feed", 1);
        info.addProperty("follower_cnt", followers);
        info.addProperty("youzan_user_id", "");
        return info;
    }
}
