package com.cyvetec.comic.rest.model;

import com.cyvetec.comic.util.LogUtil;

/**
 * The QQ wallet part of a new pay order, the fields of a PayApi.
 */
public class QQPayOrder extends BaseModel {

    private String serial_number;
    private String callback_scheme;
    private String token_id;
    private String pub_acc;
    private String pub_acc_hint;
    private String nonce;
    private long time_stamp;
    private String bargainor_id;
    private String sig;
    private String sig_type;

    public String getSerialNumber() {
        return serial_number;
    }

    public String getCallbackScheme() {
        return callback_scheme;
    }

    public String getTokenId() {
        return token_id;
    }

    public String getPubAcc() {
        return pub_acc;
    }

    public String getPubAccHint() {
        return pub_acc_hint;
    }

    public String getNonce() {
        return nonce;
    }

    public long getTimeStamp() {
        return time_stamp;
    }

    public String getBargainorId() {
        return bargainor_id;
    }

    public String getSig() {
        return sig;
    }

    public String getSigType() {
        return sig_type;
    }

    public void log() {
        LogUtil.log("QQPayOrder serial_number : " + serial_number + ", token_id : " + token_id
                + ", bargainor_id : " + bargainor_id + ", time_stamp : " + time_stamp);
    }
}
