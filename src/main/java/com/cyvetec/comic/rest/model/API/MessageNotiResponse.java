package com.cyvetec.comic.rest.model.API;

import com.cyvetec.comic.rest.model.BaseModel;
import com.cyvetec.comic.rest.model.MessageNoti;

import java.util.List;

/**
 * 消息通知业务数据
 */
public class MessageNotiResponse extends BaseModel {

    private List<MessageNoti> messages;
    /**
     * Cursor of the next page; 0 or less when there is none.
     */
    private long since;

    public List<MessageNoti> getMessages() {
        return messages;
    }

    public long getSince() {
        return since;
    }
}
