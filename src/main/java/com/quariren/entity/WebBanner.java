/*
 * A t_web_banner row reduced to its generated id and a display state, with accessors generated by
 * Lombok @Data.
 */
package com.quariren.entity;

import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Table;

import lombok.Data;

/**
 * 首页banner
 */
@Table(name = "t_web_banner")
@Data
public class WebBanner {
    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Integer id;

    /**
     * 状态：1 展示
     */
    private String state;
}
