package com.cyvetec.comic.rest.model.API;

import com.cyvetec.comic.rest.model.BaseModel;
import com.cyvetec.comic.rest.model.User;

import java.util.List;

/**
 * 作者搜索业务数据
 */
public class AuthorListResponse extends BaseModel {

    /**
     * Left null, not empty, when no author matches.
     */
    private List<User> authors;

    public List<User> getAuthors() {
        return authors;
    }
}
