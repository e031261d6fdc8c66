package com.quariren.model.thirdapi.resp;

import com.quariren.model.thirdapi.ThirdDataRespAbs;

public class TianqiUserRateResp extends ThirdDataRespAbs {
    private TianqiData data;

    public TianqiUserRateResp() {
    }

    /**
     * The parameter named date is what gets stored in data.
     */
    public TianqiUserRateResp(TianqiData date) {
        this.data = date;
    }

    /**
     * Sets code, message and data in one step. The date argument becomes data.
     */
    public TianqiUserRateResp(String code, String message, TianqiData date) {
        super(code, message);
        this.data = date;
    }

    public TianqiUserRateResp(String code, String message) {
        super(code, message);
    }

    public TianqiData getData() {
        return data;
    }

    public void setData(TianqiData data) {
        this.data = data;
    }
}
