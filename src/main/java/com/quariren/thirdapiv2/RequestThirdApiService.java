/*
 * Spring-managed service that answers a consumability request with a HandlerStream result; the
 * container injects both mapper fields before any call can run.
 */
package com.quariren.thirdapiv2;

import com.quariren.mapper.DatasvsSupplierMapper;
import com.quariren.mapper.WebProductMapper;
import com.quariren.model.thirdapi.HandlerStream;
import com.quariren.thirdapiv2.model.ConsumeablityReq;
import com.quariren.thirdapiv2.model.ConsumeablityResp;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class RequestThirdApiService {
    private static final Logger log = LoggerFactory.getLogger(RequestThirdApiService.class);

    @Autowired
    private WebProductMapper webProductMapper;

    @Autowired
    private DatasvsSupplierMapper datasvsSupplierMapper;


    /**
     * Neither the environment flag nor the request affects the result: each call returns a
     * HandlerStream built with the error code, the message 请求失败 ("request failed") and null data,
     * so callers must check the code before reading data.
     */
    public HandlerStream<ConsumeablityResp> httpConsumeablity(boolean isTestEnv, ConsumeablityReq consumeablityReq) {
        return HandlerStream.build(HandlerStream.ErrorCode, "请求失败", null);
    }

}
