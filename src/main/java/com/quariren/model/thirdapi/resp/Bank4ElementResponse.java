/*
 * Outward form of the bank card check result, built on RestResult's code and message plus an Info
 * string. Its DataBean carries only the card auth state, bank number and message, without the sign
 * and merchant id that Bank4ElementResp holds. Every setter here returns its own object for
 * chaining.
 */
package com.quariren.model.thirdapi.resp;

public class Bank4ElementResponse extends RestResult {

    private DataBean data;
    /**
     * The field name starts with a capital I; getInfo and setInfo read and write it directly.
     */
    private String Info;

    public String getInfo() {
        return Info;
    }

    public Bank4ElementResponse setInfo(String info) {
        Info = info;
        return this;
    }

    public DataBean getData() {
        return data;
    }

    public Bank4ElementResponse setData(DataBean data) {
        this.data = data;
        return this;
    }

    public static class DataBean {
        private String cardAuthState;
        private String bankNo;
        private String mesg;

        public String getCardAuthState() {
            return cardAuthState;
        }

        public DataBean setCardAuthState(String cardAuthState) {
            this.cardAuthState = cardAuthState;
            return this;
        }

        public String getBankNo() {
            return bankNo;
        }

        public DataBean setBankNo(String bankNo) {
            this.bankNo = bankNo;
            return this;
        }

        public String getMesg() {
            return mesg;
        }

        public DataBean setMesg(String mesg) {
            this.mesg = mesg;
            return this;
        }

        public DataBean() {
        }

        /**
         * Fills all three fields at once; the no-argument constructor leaves them null.
         */
        public DataBean(String cardAuthState, String bankNo, String mesg) {
            this.cardAuthState = cardAuthState;
            this.bankNo = bankNo;
            this.mesg = mesg;
        }


    }

    /**
     * The outer class declares only this constructor, so a code and message must be given at
     * creation.
     */
    public Bank4ElementResponse(String code, String message) {
        super(code, message);
    }
}
