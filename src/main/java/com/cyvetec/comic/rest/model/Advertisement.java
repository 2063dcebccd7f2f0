/*
 * Holds one opening or wake-up ad as Gson reads it and exposes its action fields through
 * IActionType, so code that runs an action can treat it like any other action-bearing model. Being
 * Serializable, it can be passed or stored whole, together with its two lists of monitor URLs.
 */
package com.cyvetec.comic.rest.model;

import com.cyvetec.comic.listener.IActionType;

import java.io.Serializable;
import java.util.List;

/**
 * One opening or wake-up ad. pm and cm are the third-party monitor URLs pinged on show and on
 * click.
 */
public class Advertisement extends BaseModel implements IActionType, Serializable {

    private long id;
    /**
     * Picks what a tap on the ad does; getActionType passes it on unchanged.
     */
    private int action_type;
    private String pic;
    private String target_title;
    private long target_id;
    private String target_web_url;
    private String target_package_name;
    private String target_app_url;
    private String hybrid_url;
    private boolean need_share;
    private boolean show_title;
    private String request_id;
    /**
     * Gson leaves either list null when the reply omits its key, so a caller must check before
     * iterating.
     */
    private List<String> pm;
    private List<String> cm;

    @Override
    public long getId() {
        return id;
    }

    @Override
    public int getActionType() {
        return action_type;
    }

    @Override
    public String getPic() {
        return pic;
    }

    @Override
    public String getTargetTitle() {
        return target_title;
    }

    @Override
    public long getTargetId() {
        return target_id;
    }

    @Override
    public String getTargetWebUrl() {
        return target_web_url;
    }

    @Override
    public String getTargetPackageName() {
        return target_package_name;
    }

    @Override
    public String getTargetAppUrl() {
        return target_app_url;
    }

    @Override
    public String getHybridUrl() {
        return hybrid_url;
    }

    @Override
    public boolean isNeedShare() {
        return need_share;
    }

    @Override
    public boolean isShowTitle() {
        return show_title;
    }

    @Override
    public String getRequestId() {
        return request_id;
    }

    public List<String> getPm() {
        return pm;
    }

    public List<String> getCm() {
        return cm;
    }
}
