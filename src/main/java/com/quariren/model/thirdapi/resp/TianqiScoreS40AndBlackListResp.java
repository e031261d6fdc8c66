/*
 * Wraps a TianqiScoreS40AndBlackListData payload with ThirdDataRespAbs's code and message; neither
 * constructor sets the payload, so data stays null until setData is called.
 */
package com.quariren.model.thirdapi.resp;

import com.quariren.model.thirdapi.ThirdDataRespAbs;

public class TianqiScoreS40AndBlackListResp extends ThirdDataRespAbs {
    private TianqiScoreS40AndBlackListData data;

    public TianqiScoreS40AndBlackListResp() {
    }

    public TianqiScoreS40AndBlackListResp(String code, String message) {
        super(code, message);
    }

    public TianqiScoreS40AndBlackListData getData() {
        return data;
    }

    public void setData(TianqiScoreS40AndBlackListData data) {
        this.data = data;
    }
}
