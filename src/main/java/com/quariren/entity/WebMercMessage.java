/*
 * A message for one merchant in t_web_merc_message, with its read state and creation time; Lombok
 * @Data generates the accessors.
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
 * 商户消息
 */
@Table(name = "t_web_merc_message")
@Data
public class WebMercMessage {
    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Integer id;

    @Column(name = "merc_id")
    private Integer mercId;

    private String message;

    /**
     * 状态：0 未读
     */
    private String state;

    @Column(name = "create_at")
    private Date createAt;
}
