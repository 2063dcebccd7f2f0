package com.cyvetec.comic.rest.model.API;

import com.cyvetec.comic.rest.model.BaseModel;
import com.cyvetec.comic.rest.model.Wallet;

/**
 * 钱包业务数据
 */
public class WalletResponse extends BaseModel {

    private Wallet wallet;
    /**
     * Empty when the account has no phone bound yet.
     */
    private String bind_phone;

    public Wallet getWallet() {
        return wallet;
    }

    public String getBind_phone() {
        return bind_phone;
    }
}
