package com.cyvetec.comic.rest.model.API;

import com.cyvetec.comic.rest.model.BaseModel;
import com.cyvetec.comic.rest.model.User;

import java.util.List;

/**
 * 关注作者业务数据
 */
public class FavAuthorResponse extends BaseModel {

    /**
     * Left null, not empty, when the user follows no author.
     */
    private List<User> authors;

    public List<User> getAuthors() {
        return authors;
    }
}
