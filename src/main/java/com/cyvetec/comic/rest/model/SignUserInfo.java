/*
 * Carries a signed-in user's profile. Most fields use their own names as JSON keys, while pubFeed,
 * followers and youzanUserId map through @SerializedName. The class also holds the gender codes
 * and the birthday limits and format. getGenderStr maps the numeric gender to a localized label
 * through UIUtil string resources, and canPubFeed reduces pub_feed to a yes/no check. Only a few
 * fields have setters; the constructor fills the rest.
 */
package com.cyvetec.comic.rest.model;

import com.google.gson.annotations.SerializedName;
import com.cyvetec.comic.R;
import com.cyvetec.comic.util.UIUtil;

public class SignUserInfo extends BaseModel{

    public static final String DEFAULT_BIRTHDAY = "";
    public static final int DEFAULT_GENDER = 0;

    /**
     * 默认生日最小时间
     */
    public static final String DEFAULT_BIRTHDAY_MIN_DATE = "1919-05-04";

    /**
     * 默认生日最大时间
     */
    public static final int DEFAULT_BIRTHDAY_MAX_DATE_OFFSET = -4;//当前时间 往前 -n 年

    /**
     * 时间格式
     */
    public static final String DEFAULT_BIRTHDAY_FORMAT = "yyyy-MM-dd";

    /**
     * Gender codes checked by getGenderStr and isSpecificGender. GENDER_UNKNOWN has the same value
     * as DEFAULT_GENDER.
     */
    public static final int GENDER_UNKNOWN = 0;
    public static final int GENDER_MALE = 1;
    public static final int GENDER_FEMALE = 2;

    String avatar_url;
    String id;
    String nickname;
    int gender;
    String birthday;
    String reg_type;
    String grade;
    int alter_nickname;
    /*消息前缀（没发生过重命名的）*/
    String raw_nickname;
    /*消息前缀（发生过重命名的）*/
    String msg_nickname;

    /**
     * Neither remind flag is assigned by the constructor, so both stay null unless deserialization
     * fills them.
     */
    String update_remind_flag;
    String reply_remind_flag;

    @SerializedName("pub_feed") private int pubFeed;

    @SerializedName("follower_cnt") private int followers;
    @SerializedName("youzan_user_id") private String youzanUserId;

    /**
     * The parameters follow the JSON key names. pub_feed, follower_cnt and youzan_user_id go to
     * the renamed fields pubFeed, followers and youzanUserId, and reg_type comes last even though
     * it is declared earlier.
     */
    public SignUserInfo(String avatar_url, String id, String nickname, int gender, String birthday, String grade, int alter_nickname, String raw_nickname, String msg_nickname, int pub_feed, int follower_cnt, String youzan_user_id, String reg_type) {
        this.avatar_url = avatar_url;
        this.id = id;
        this.nickname = nickname;
        this.gender = gender;
        this.birthday = birthday;
        this.grade = grade;
        this.alter_nickname = alter_nickname;
        this.raw_nickname = raw_nickname;
        this.msg_nickname = msg_nickname;
        this.pubFeed = pub_feed;
        this.followers = follower_cnt;
        this.youzanUserId = youzan_user_id;
        this.reg_type = reg_type;
    }


    public String getAvatar_url() {
        return avatar_url;
    }

    public String getId() {
        return id;
    }

    public String getNickname() {
        return nickname;
    }

    public void setGender(int gender) {
        this.gender = gender;
    }

    public int getGender() {
        return gender;
    }

    /**
     * Any code other than 1 or 2 gets the unknown label: 0 does, and so does an out-of-range value
     * such as 3. The local variable shadows the field, so the switch reads this.gender explicitly.
     */
    public String getGenderStr() {
        String gender;
        switch (this.gender) {
            case GENDER_MALE:
                gender = UIUtil.getString(R.string.user_profile_gender_male);
                break;
            case GENDER_FEMALE:
                gender = UIUtil.getString(R.string.user_profile_gender_female);
                break;
            case GENDER_UNKNOWN:
            default:
                gender = UIUtil.getString(R.string.user_profile_gender_unknown);
                break;
        }
        return gender;
    }

    /**
     * True only for 1 or 2. Unknown or unexpected codes give false.
     */
    public boolean isSpecificGender(){
        return gender == GENDER_MALE || gender == GENDER_FEMALE;
    }

    public String getBirthday() {
        return birthday;
    }

    public void setBirthday(String birthday) {
        this.birthday = birthday;
    }

    public String getReg_type() {
        return reg_type;
    }


    public String getUpdate_remind_flag() {
        return update_remind_flag;
    }


    public String getGrade() {
        return grade;
    }

    public int getAlterNickname() {
        return alter_nickname;
    }

    public String getRawNickName() { return raw_nickname; }
    public String getMsgNickName() { return msg_nickname; }
    public String getReplyRemindFlag() { return reply_remind_flag; }

    public int getPubFeed() {
        return pubFeed;
    }

    public void setPubFeed(int pubFeed) {
        this.pubFeed = pubFeed;
    }

    /**
     * Only the exact value 1 allows publishing. Both 0 and any other number, such as 2, return
     * false.
     */
    public boolean canPubFeed() {
        return this.pubFeed == 1;
    }

    public int getFollowers() {
        return followers;
    }

    public void setFollowers(int followers) {
        this.followers = followers;
    }

    public String getYouzanUserId() {
        return youzanUserId;
    }

    public void setYouzanUserId(String youzanUserId) {
        this.youzanUserId = youzanUserId;
    }
}
