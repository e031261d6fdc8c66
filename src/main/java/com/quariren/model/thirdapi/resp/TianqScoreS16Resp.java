/*
 * Wraps a TianqiScoreS16Data payload with the code and message kept by ThirdDataRespAbs; neither
 * constructor sets data, so it stays null until setData is called.
 */
package com.quariren.model.thirdapi.resp;

import com.quariren.model.thirdapi.ThirdDataRespAbs;

public class TianqScoreS16Resp extends ThirdDataRespAbs {
    private TianqiScoreS16Data data;

    public TianqScoreS16Resp() {
    }

    public TianqScoreS16Resp(String code, String message) {
        super(code, message);
    }

    public TianqiScoreS16Data getData() {
        return data;
    }

    public void setData(TianqiScoreS16Data data) {
        this.data = data;
    }
}
