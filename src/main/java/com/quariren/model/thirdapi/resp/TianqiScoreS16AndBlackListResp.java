/*
 * Wraps a TianqiScoreS16AndBlackListData payload with ThirdDataRespAbs's code and message; neither
 * constructor sets the payload, so data stays null until setData is called.
 */
package com.quariren.model.thirdapi.resp;

import com.quariren.model.thirdapi.ThirdDataRespAbs;

public class TianqiScoreS16AndBlackListResp extends ThirdDataRespAbs {

    private TianqiScoreS16AndBlackListData data;

    public TianqiScoreS16AndBlackListResp() {
    }

    public TianqiScoreS16AndBlackListResp(String code, String message) {
        super(code, message);
    }

    public TianqiScoreS16AndBlackListData getData() {
        return data;
    }

    public void setData(TianqiScoreS16AndBlackListData data) {
        this.data = data;
    }
}
