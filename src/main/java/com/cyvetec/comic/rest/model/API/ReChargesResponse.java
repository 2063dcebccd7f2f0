package com.cyvetec.comic.rest.model.API;

import com.google.gson.annotations.SerializedName;
import com.cyvetec.comic.rest.model.BaseModel;
import com.cyvetec.comic.rest.model.ChargeWallet;
import com.cyvetec.comic.rest.model.Recharge;

import java.util.List;

/**
 * 充值中心业务数据: the recharge goods, the wallet they charge and the recharge limit
 */
public class ReChargesResponse extends BaseModel {

    @SerializedName("charge_wallet")
    private ChargeWallet chargeWallet;

    private List<Recharge> recharges;

    /**
     * True once the account has reached its recharge limit.
     */
    @SerializedName("recharge_forbidden")
    private boolean rechargeForbidden;

    public ChargeWallet getChargeWallet() {
        return chargeWallet;
    }

    public List<Recharge> getRecharges() {
        return recharges;
    }

    public boolean isRechargeForbidden() {
        return rechargeForbidden;
    }
}
