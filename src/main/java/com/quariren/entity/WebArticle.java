/*
 * Maps a t_web_article row: title, type, where it is posted, a pin-to-top flag, a state and a
 * creation time. Lombok's @Data generates the accessors, equals, hashCode and toString.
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
 * 文章（官网资讯、合作机会）
 */
@Table(name = "t_web_article")
@Data
public class WebArticle {
    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Integer id;

    /**
     * 标题
     */
    private String title;

    /**
     * 文章类型，如 合作机会
     */
    @Column(name = "article_type")
    private String articleType;

    /**
     * 发布位置，如 天知官网、参考消息
     */
    @Column(name = "push_address")
    private String pushAddress;

    /**
     * 置顶：1 置顶
     */
    @Column(name = "set_top")
    private String setTop;

    /**
     * 状态：1 发布
     */
    private String state;

    /**
     * This column is created_at, while most other tables in this package use create_at.
     */
    @Column(name = "created_at")
    private Date createdAt;
}
