/*
 * Each constant pairs a numeric status with a Chinese message, and the two getters read them back.
 * The statuses used are 204, 400, 401 and 500. There are no setters, so a constant's pair stays as
 * declared for the life of the program.
 */
package com.quariren.exception;

public enum ExceptionEnum {
    PRICE_CANNOT_BE_NULL(400, "价格不能为空！"),
    DATA_TRANSFER_ERROR(500,"数据转换异常"),
    CATEGORY_NOT_FOND(204,"抱歉，没找到相依的分类信息，请重试"),
    BRAND_NOT_FOND(204,"数据库中没有对应的品牌信息"),
    INSERT_OPERATION_FAIL(500,"品牌数据保存失败"),
    INVALID_FILE_TYPE(500,"不受支持的文件类型"),
    FILE_UPLOAD_ERROR(500,"文件上传异常，请稍后重试"),
    UPDATE_OPERATION_FAIL(500,"数据更新失败"),
    CATEGORY_NOT_FOUND(204, "抱歉没找打对应的分类信息"),
    SPECGROUP_NOT_FOUND(204, "没找到对应的规格参数组信息"),
    CARTS_NOT_FOUND(204, "没找到购物车信息"),
    SPECPARAM_NOT_FOUND(204, "没找到对应的规格参数信息"),
    GOODS_NOT_FOUND(204, "没有找到对应的商品信息"),
    INVALID_PARAM_ERROR(400, "请求参数不符合要求"),
    INVALID_PHONE_NUMBER(400, "手机号码不符合要求"),
    INVALID_VERIFY_CODE(400, "验证码不符合要求"),
    INVALID_SERVER_ID_SECRET(400,"所请求服务不符合要求"),
    UNAUTHORIZED(401, "无效的TOKEN"),
    INVALID_USERNAME_PASSWORD(400,"用户名或密码不符合要求"),
    DIRECTORY_WRITER_ERROR(500, "目录创建失败"),
    SEND_MESSAGE_ERROR(500,"短信发送失败"),
    FILE_WRITER_ERROR(500, "文件保存失败"),
    ORDER_NOT_FOUND(500, "未找到订单"),
    INVALID_ORDER_STATUS(500,"订单支付异常"),
    INVALID_NOTIFY_SIGN(500,"签名异常"),
    INVALID_NOTIFY_PARAM(500,"签名参数异常"),
    ORDER_DETAIL_NOT_FOUND(500,"订单信息未找到");

    /**
     * HTTP-style status code stored as a plain int, so any number could be set here; the constants
     * above use only 204 (not found), 400, 401 and 500.
     */
    private int status;
    private String message;

    /**
     * Enum constructors can only be called by the constant declarations above, so these are the
     * only status and message pairs that can exist.
     */
    ExceptionEnum(int status, String message) {
        this.status = status;
        this.message = message;
    }

    public int getStatus() {
        return status;
    }

    public String getMessage() {
        return message;
    }
}
