/*
 * Wraps a TianqiData payload with ThirdDataRespAbs's code and message. Its constructors take data
 * alone, code and message alone, or all three together.
 */
package com.quariren.model.thirdapi.resp;

import com.quariren.model.thirdapi.ThirdDataRespAbs;

public class TianqiUserRateResp extends ThirdDataRespAbs {
    private TianqiData data;

    public TianqiUserRateResp() {
    }

    /**
     * Sets only data; code and message are left to the parent's no-argument constructor.
     */
    public TianqiUserRateResp(TianqiData data) {
        this.data = data;
    }

    /**
     * Sets code, message and data in one step.
     */
    public TianqiUserRateResp(String code, String message, TianqiData data) {
        super(code, message);
        this.data = data;
    }

    /**
     * Leaves data null; call setData to attach a payload later.
     */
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
