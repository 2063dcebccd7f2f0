/*
 * Holds one user's wallet: two balances (ios_balance and nios_balance), a status code and a
 * creation value. The constructor sets all five fields, and each has a getter and setter. The
 * constants name the status codes, default values and a balance error value.
 */
package com.cyvetec.comic.rest.model;

public class Wallet extends BaseModel {

    // 状态
    public static final int STATUS_NORMAL = 0;
    /**
     * DEFAULT_VALUE_STATUS has the same value as STATUS_NORMAL, so the default status is the
     * normal one.
     */
    public static final int STATUS_FROZEN = 1;

    // 默认值
    public static final int DEFAULT_VALUE_STATUS = 0;
    public static final int DEFAULT_VALUE_CREATE_DATE = 0;
    public static final int ERROR_VALUE_BALANCE = -1;

    private long user_id;
    private long ios_balance;
    private long nios_balance;
    private int status;
    private long create_at;

    /**
     * Arguments run in field order: user_id, ios_balance, nios_balance, status, create_at.
     */
    public Wallet(long user_id, long ios_balance, long nios_balance, int status, long create_at) {
        this.user_id = user_id;
        this.ios_balance = ios_balance;
        this.nios_balance = nios_balance;
        this.status = status;
        this.create_at = create_at;
    }

    public long getUser_id() {
        return user_id;
    }

    public void setUser_id(long user_id) {
        this.user_id = user_id;
    }

    public long getIos_balance() {
        return ios_balance;
    }

    public void setIos_balance(long ios_balance) {
        this.ios_balance = ios_balance;
    }

    public long getNios_balance() {
        return nios_balance;
    }

    public void setNios_balance(long nios_balance) {
        this.nios_balance = nios_balance;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public long getCreate_at() {
        return create_at;
    }

    public void setCreate_at(long create_at) {
        this.create_at = create_at;
    }

}
