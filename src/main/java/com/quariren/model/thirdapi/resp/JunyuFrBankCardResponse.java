/*
 * Adds a msg string to JunyuFrResponse for bank card results, with constructors that pass two or
 * three values up to the parent.
 */
package com.quariren.model.thirdapi.resp;

public class JunyuFrBankCardResponse extends JunyuFrResponse {


    private String msg;

    /**
     * Relies on the parent's no-argument constructor, so only msg is set here.
     */
    public  JunyuFrBankCardResponse(String msg) {
        this.msg = msg;
    }

    public JunyuFrBankCardResponse(String code, String message, String reserve, String msg) {
        super(code, message, reserve);
        this.msg = msg;
    }

    public JunyuFrBankCardResponse(String code, String message, String msg) {
        super(code, message);
        this.msg = msg;
    }

    public String getMsg() {
        return msg;
    }

    public JunyuFrBankCardResponse setMsg(String msg) {
        this.msg = msg;
        return this;
    }
}
