/*
 * Holds one message-centre notice as Gson reads it: its title, description, picture, time and
 * sender, plus the action fields that IActionType exposes so the notice can be run like a banner.
 * Unlike Banner and Advertisement, it implements neither Parcelable nor Serializable. Every getter
 * returns its field as read.
 */
package com.cyvetec.comic.rest.model;

import com.cyvetec.comic.listener.IActionType;

/**
 * A notice of the message centre. Tapping it runs its action, like a banner; target_guide_name is
 * the label of the action button.
 */
public class MessageNoti extends BaseModel implements IActionType {

    private long id;
    /**
     * message_type is stored apart from action_type; the action comes only from action_type.
     */
    private int message_type;
    private String title;
    private String description;
    /**
     * message_image is the notice's own picture, read through getMessage_image, while pic is the
     * action picture returned by getPic; they are separate fields.
     */
    private String message_image;
    private long notify_at;
    /**
     * The sender stays null when the reply omits it, so callers must check before reading it.
     */
    private User send_user;
    private String target_guide_name;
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

    @Override
    public long getId() {
        return id;
    }

    public int getMessage_type() {
        return message_type;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public String getMessage_image() {
        return message_image;
    }

    public long getNotify_at() {
        return notify_at;
    }

    public User getSend_user() {
        return send_user;
    }

    public String getTarget_guide_name() {
        return target_guide_name;
    }

    /**
     * getAction_type and getActionType return the same field; the first keeps the JSON name, and
     * the second serves IActionType.
     */
    public int getAction_type() {
        return action_type;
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

    /**
     * request_id is handed to IActionType as is and may be null when the reply omits it.
     */
    @Override
    public String getRequestId() {
        return request_id;
    }
}
