package com.cyvetec.comic.rest.model.API;

import com.cyvetec.comic.rest.model.BaseModel;

/**
 * 修改资料业务数据: the profile as the server stored it. Fields the server leaves out stay null,
 * gender stays 0.
 */
public class EditProfileResponse extends BaseModel {

    private String avatar_url;
    private String nickname;
    private int gender;
    private String birthday;

    public String getAvatar_url() {
        return avatar_url;
    }

    public String getNickname() {
        return nickname;
    }

    public int getGender() {
        return gender;
    }

    public String getBirthday() {
        return birthday;
    }
}
