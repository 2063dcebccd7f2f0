package com.cyvetec.comic.rest.model.API;

import com.cyvetec.comic.rest.model.BaseModel;
import com.cyvetec.comic.rest.model.Comic;

import java.util.List;

/**
 * 收藏漫画业务数据
 */
public class FavComicResponse extends BaseModel {

    /**
     * Left null, not empty, when the response has no comics.
     */
    private List<Comic> comics;

    public List<Comic> getComics() {
        return comics;
    }
}
