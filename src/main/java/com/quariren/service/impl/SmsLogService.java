/*
 * Persists one SMS send record per call by handing the entity straight to WebSmsLogMapper.insert,
 * with no checks or transformation.
 */
package com.quariren.service.impl;

import com.quariren.entity.WebSmsLog;
import com.quariren.mapper.WebSmsLogMapper;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class SmsLogService {

    @Autowired
    WebSmsLogMapper webSmsLogMapper;
    /**
     * 保存短信发送记录
     * @param webSmsLog
     */
    public void addSmsLog(WebSmsLog webSmsLog){
        webSmsLogMapper.insert(webSmsLog);
    }
}
