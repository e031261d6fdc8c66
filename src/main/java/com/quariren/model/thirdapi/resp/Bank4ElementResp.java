/*
 * Holds the result of a four-element bank card check from an outside service, on top of the code
 * and message kept by ThirdDataRespAbs. The top-level fields carry a request serial number, an
 * operation time, a timestamp and message text. The nested DataBean carries the card result
 * itself. The class only stores values, and no parsing or checking happens here.
 */
package com.quariren.model.thirdapi.resp;

import com.quariren.model.thirdapi.ThirdDataRespAbs;

public class Bank4ElementResp extends ThirdDataRespAbs {

    private String  info;
    private String 	sys_req_sn;
    private String 	operation_time;
    private String 	msg;
    private String 	timestamp;
    private DataBean data;


    /**
     * Passes code and message to ThirdDataRespAbs; every field declared here stays null until its
     * setter is called.
     */
    public Bank4ElementResp(String code, String message) {
        super(code, message);
    }

    public Bank4ElementResp() {
    }

    public String getInfo() {
        return info;
    }

    /**
     * This setter and those for sys_req_sn, operation_time and msg return this so calls can be
     * chained; setTimestamp and setData return nothing, so a chain must end before them.
     */
    public Bank4ElementResp setInfo(String info) {
        this.info = info;
        return this;
    }

    public String getSys_req_sn() {
        return sys_req_sn;
    }

    public Bank4ElementResp setSys_req_sn(String sys_req_sn) {
        this.sys_req_sn = sys_req_sn;
        return this;
    }

    public String getOperation_time() {
        return operation_time;
    }

    public Bank4ElementResp setOperation_time(String operation_time) {
        this.operation_time = operation_time;
        return this;
    }

    public String getMsg() {
        return msg;
    }

    public Bank4ElementResp setMsg(String msg) {
        this.msg = msg;
        return this;
    }

    public String getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(String timestamp) {
        this.timestamp = timestamp;
    }

    public DataBean getData() {
        return data;
    }

    public void setData(DataBean data) {
        this.data = data;
    }

    /**
     * Card-level result held under data: auth state, bank number, sign, merchant id and a message,
     * all plain strings with void setters.
     */
    public static class DataBean {
        private String cardAuthState;
        private String bankNo;
        private String sign;
        private String merId;
        private String mesg;


        public String getCardAuthState() {
            return cardAuthState;
        }

        public void setCardAuthState(String cardAuthState) {
            this.cardAuthState = cardAuthState;
        }

        public String getBankNo() {
            return bankNo;
        }

        public void setBankNo(String bankNo) {
            this.bankNo = bankNo;
        }

        public String getSign() {
            return sign;
        }

        public void setSign(String sign) {
            this.sign = sign;
        }

        public String getMerId() {
            return merId;
        }

        public void setMerId(String merId) {
            this.merId = merId;
        }

        public String getMesg() {
            return mesg;
        }

        public void setMesg(String mesg) {
            this.mesg = mesg;
        }
    }
}
