package com.cyvetec.comic.rest.model;

/**
 * The wallet balance a comic purchase leaves, in coins.
 */
public class PayInfo extends BaseModel {

    private long balance_after;

    public long getBalanceAfter() {
        return balance_after;
    }
}
