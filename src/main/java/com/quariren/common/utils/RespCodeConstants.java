package com.quariren.common.utils;

/**
 *
 * 接口返回-错误编码
 */
public enum RespCodeConstants {
    /**
     * 错误编码
     */
    CODE_SUCC("S000", "处理成功"),CODE_FAIL_SYSERR("F000", "系统异常错误"), CODE_FAIL_PARAMERR("F001", "参数缺失或格式错误"), CODE_FAIL_SIGNERR("F002", "签名验证错误"), CODE_FAIL_AUTHOERR("F003", "产品权限错误"),
    CODE_FAIL_IINSUFFERR("F004", "商户查询次数用完"),
    /**
     * Shares the F000 prefix with CODE_FAIL_SYSERR but is a different code.
     */
    CODE_FAIL_SYSERR01("F000x1", "系统异常错误01,请联系工作人员处理") ,
    CODE_FAIL_MERCHNOTEXISTS("F005", "商户不存在") ,
    /**
     * Starts with S like CODE_SUCC, so a check on the leading letter counts "no result" as
     * success.
     */
    CODE_SUCC2("S006", "查无结果"),
    CODE_FAIL_DATAERR("F011", "数据异常，未能获取结果") ,
    CODE_FAIL_PRODCDERR("F007", "产品编码输入错误");

    private String code;/** 错误编码 */

    private String message;/** 提示信息 */

    /**
     * @param code
     * @param message
     */
    private RespCodeConstants(String code, String message) {
        this.code = code;
        this.message = message;
    }

    /**
     * @return the code
     */
    public String getCode() {
        return code;
    }

    /**
     * @param code
     *            the code to set
     */
    public void setCode(String code) {
        // Changes the one shared constant, so the new code or message applies to every later use
        // of it.
        this.code = code;
    }

    /**
     * @return the message
     */
    public String getMessage() {
        return message;
    }

    /**
     * @param message
     *            the message to set
     */
    public void setMessage(String message) {
        this.message = message;
    }

}
