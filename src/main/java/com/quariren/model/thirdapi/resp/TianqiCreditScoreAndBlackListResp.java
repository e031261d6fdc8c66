/*
 * Pairs ThirdDataRespAbs's code and message with a CreditAndBlacListData payload holding the fraud
 * level, fraud types and blacklist flag.
 */
package com.quariren.model.thirdapi.resp;

import com.quariren.model.thirdapi.ThirdDataRespAbs;

public class TianqiCreditScoreAndBlackListResp extends ThirdDataRespAbs {


    private CreditAndBlacListData data;

    public TianqiCreditScoreAndBlackListResp(String code, String message) {
        super(code, message);
    }

    public TianqiCreditScoreAndBlackListResp() {
    }

    public CreditAndBlacListData getData() {
        return data;
    }

    public void setData(CreditAndBlacListData data) {
        this.data = data;
    }

    /**
     * Sets only data; code and message are left to the parent's no-argument constructor.
     */
    public TianqiCreditScoreAndBlackListResp(CreditAndBlacListData data) {
        this.data = data;
    }

    /**
     * Fills code, message and data in one call, for when all three are known at creation.
     */
    public TianqiCreditScoreAndBlackListResp(String code, String message, CreditAndBlacListData data) {
        super(code, message);
        this.data = data;
    }
}
