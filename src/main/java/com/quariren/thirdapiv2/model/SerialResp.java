/*
 * Base response fields, serial number and return code, with Lombok-generated accessors and
 * toString.
 */
package com.quariren.thirdapiv2.model;

import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

@Getter
@Setter
@ToString
public class SerialResp {

    /**
     * 序列号
     */
    protected String serialNum;

    /**
     * 返回码，200为成功
     */
    protected String retCode;

}
