/*
 * Wraps a TianqiCreditScoreData payload with ThirdDataRespAbs's code and message; neither
 * constructor sets data, so setData must be called to fill it.
 */
package com.quariren.model.thirdapi.resp;

import com.quariren.model.thirdapi.ThirdDataRespAbs;

public class TianqiCreditScoreResp extends ThirdDataRespAbs {
    private TianqiCreditScoreData data;

    public TianqiCreditScoreResp() {
    }

    public TianqiCreditScoreResp(String code, String message) {
        super(code, message);
    }

    public TianqiCreditScoreData getData() {
        return data;
    }

    public void setData(TianqiCreditScoreData data) {
        this.data = data;
    }
}
