/*
 * Holds the outcome of grabbing coins and adapts it to GrabKKCoinLayer.IGrabLayerData. The title
 * and subtitle come from resultMsg and expiredInfo, with null turned into "". The content is kbNum
 * as text. The first and second numbers are the bought count and the presented count.
 */
package com.cyvetec.comic.rest.model.API;

import com.google.gson.annotations.SerializedName;
import com.cyvetec.comic.pay.ui.view.GrabKKCoinLayer;
import com.cyvetec.comic.rest.model.BaseModel;

/**
 *  抓取KK币后的结果
 */
public class GrabKKCoinResultResponse extends BaseModel implements GrabKKCoinLayer.IGrabLayerData {

    @SerializedName("is_show_desc")
    private boolean isShowDesc;

    @SerializedName("buy_num")
    private int buyNum;

    @SerializedName("present_num")
    private int presentNum;

    @SerializedName("expired_info")
    private String expiredInfo;

    @SerializedName("result_msg")
    private String resultMsg;

    @SerializedName("kb_num")
    private int kbNum;

    public int getKbNum() {
        return kbNum;
    }

    public void setKbNum(int kbNum) {
        this.kbNum = kbNum;
    }

    public boolean isShowDesc() {
        return isShowDesc;
    }

    public void setShowDesc(boolean showDesc) {
        isShowDesc = showDesc;
    }

    public int getBuyNum() {
        return buyNum;
    }

    public void setBuyNum(int buyNum) {
        this.buyNum = buyNum;
    }

    public int getPresentNum() {
        return presentNum;
    }

    public void setPresentNum(int presentNum) {
        this.presentNum = presentNum;
    }

    public String getExpiredInfo() {
        return expiredInfo;
    }

    public void setExpiredInfo(String expiredInfo) {
        this.expiredInfo = expiredInfo;
    }

    public String getResultMsg() {
        return resultMsg;
    }

    public void setResultMsg(String resultMsg) {
        this.resultMsg = resultMsg;
    }

    //////////////////////////// IGrabLayerData ///////////////////////////////////
    @Override
    public String getTitle() {
        // Returns "" rather than null when "result_msg" is absent.
        return resultMsg == null ? "" : resultMsg;
    }

    @Override
    public String getContent() {
        // String.valueOf never returns null here, and a missing "kb_num" shows as "0".
        return String.valueOf(kbNum);
    }

    @Override
    public String getSubtitle() {
        // Returns "" rather than null when "expired_info" is absent.
        return expiredInfo == null ? "" : expiredInfo;
    }

    /**
     * The first number is the bought count and the second is the presented count, so swapping
     * these getters swaps what the layer shows.
     */
    @Override
    public int getFirstNum() {
        return buyNum;
    }

    @Override
    public int getSecondNum() {
        return presentNum;
    }

    @Override
    public boolean isShowSummary() {
        // A missing "is_show_desc" leaves false, which hides the summary.
        return isShowDesc;
    }
}
