package com.cyvetec.comic.rest.model.API;

import com.cyvetec.comic.rest.model.BaseModel;
import com.cyvetec.comic.rest.model.KKConfig;

import java.util.List;

/**
 * 客户端配置业务数据: key/value pairs of the app's switches
 */
public class KKConfigResponse extends BaseModel {

    /**
     * Left null, not empty, when the response has no list.
     */
    private List<KKConfig> list;

    public List<KKConfig> getList() {
        return list;
    }
}
