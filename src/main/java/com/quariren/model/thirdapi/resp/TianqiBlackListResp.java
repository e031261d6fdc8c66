/*
 * Wraps a TianqiBlankData payload with ThirdDataRespAbs's code and message; neither constructor
 * sets data, so it stays null until setData is called.
 */
package com.quariren.model.thirdapi.resp;

import com.quariren.model.thirdapi.ThirdDataRespAbs;

public class TianqiBlackListResp extends ThirdDataRespAbs {
    private TianqiBlankData data;

    public TianqiBlackListResp() {
    }

    public TianqiBlackListResp(String code, String message) {
        super(code, message);
    }

    public TianqiBlankData getData() {
        return data;
    }

    public void setData(TianqiBlankData data) {
        this.data = data;
    }
}
