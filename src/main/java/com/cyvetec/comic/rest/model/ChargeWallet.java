/*
 * Carries a user's charge wallet: an iOS-channel balance, a separate balance for all other
 * channels, and an account status code. It moves between Android components as a Parcelable.
 */
package com.cyvetec.comic.rest.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 充值钱包
 */
public class ChargeWallet extends BaseModel implements Parcelable {
    /**
     * 账号冻结
     */
    private static final int WALLET_STATUS_FROZEN = 1;
    /**
     * 账号正常
     */
    private static final int WALLET_STATUS_NORMAL = 0;

    /**
     * ios 渠道余额
     */
    private long ios_balance;
    /**
     * 非ios 渠道余额
     */
    private long non_ios_balance;
    /**
     * 钱包是否冻结
     */
    private int account_status;


    /**
     * Reads the fields in the exact order writeToParcel writes them: two longs, then an int. A new
     * field must be added to both methods at the same position, or later fields are read from the
     * wrong offsets.
     */
    protected ChargeWallet(Parcel in) {
        ios_balance = in.readLong();
        non_ios_balance = in.readLong();
        account_status = in.readInt();
    }

    public long getIos_balance() {
        return ios_balance;
    }

    public void setIos_balance(long ios_balance) {
        this.ios_balance = ios_balance;
    }

    public long getNon_ios_balance() {
        return non_ios_balance;
    }

    public void setNon_ios_balance(long non_ios_balance) {
        this.non_ios_balance = non_ios_balance;
    }

    /**
     * Only status 1 counts as frozen. A status of 0, or any other code such as 2, returns false.
     */
    public boolean isWalletFrozen() {
        return account_status == WALLET_STATUS_FROZEN;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(ios_balance);
        dest.writeLong(non_ios_balance);
        dest.writeInt(account_status);
    }

    public static final Creator<ChargeWallet> CREATOR = new Creator<ChargeWallet>() {
        @Override
        public ChargeWallet createFromParcel(Parcel in) {
            return new ChargeWallet(in);
        }

        @Override
        public ChargeWallet[] newArray(int size) {
            return new ChargeWallet[size];
        }
    };
}
