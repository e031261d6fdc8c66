package com.quariren.thirdapiv2.model;

import com.quariren.model.thirdapi.HandlerStream;

import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * Answer of the data products API: the respCode (S000 success, F000-F010 errors), the message
 * and the supplier's answer.
 */
@Data
@NoArgsConstructor
public class ThirdApiCommonResp<T> {

    private String code;

    private String msg;

    private T data;

    public ThirdApiCommonResp(HandlerStream<T> handlerStream) {
        this.code = handlerStream.getRespCode();
        this.msg = handlerStream.getMsg();
        this.data = handlerStream.getData();
    }
}
