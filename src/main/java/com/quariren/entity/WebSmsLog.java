/*
 * Records an SMS sent to a phone with its text and the gateway's raw reply kept as text; the
 * account tests read returnData by phone and expect a "code":"0" field in it.
 */
package com.quariren.entity;

import java.util.Date;

import javax.persistence.Column;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Table;

import lombok.Data;

/**
 * 短信发送记录
 */
@Table(name = "t_web_sms_log")
@Data
public class WebSmsLog {
    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Integer id;

    private String phone;

    /**
     * 短信内容
     */
    private String message;

    /**
     * 短信通道返回内容
     */
    @Column(name = "return_data")
    private String returnData;

    @Column(name = "create_at")
    private Date createAt;
}
