package com.cyvetec.comic.rest.model.API;

import com.cyvetec.comic.rest.model.BaseModel;

import java.util.List;

/**
 * 首页底部导航业务数据: the tab titles, in tab order
 */
public class HomeNavigationResponse extends BaseModel {

    private List<String> titles;

    public List<String> getTitles() {
        return titles;
    }
}
