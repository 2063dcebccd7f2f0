package com.cyvetec.comic.rest.model.API;

import com.cyvetec.comic.rest.model.Banner;
import com.cyvetec.comic.rest.model.BaseModel;

/**
 * 首页弹窗广告业务数据; banner is null when there is nothing to show.
 */
public class PopWindownResponse extends BaseModel {

    private Banner banner;

    public Banner getBanner() {
        return banner;
    }
}
