/*
 * A product category row in t_web_prd_catge: its name, description, code, image URLs, a hot label,
 * a home-page flag, a state and a sort key with timestamps. Because orderId sorts with larger
 * values first, a category with 9 lists before one with 3. Lombok @Data generates the accessors.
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
 * 产品分类
 */
@Table(name = "t_web_prd_catge")
@Data
public class WebProCatge {
    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Integer id;

    @Column(name = "categ_name")
    private String categName;

    @Column(name = "categ_dedsc")
    private String categDedsc;

    @Column(name = "categ_cd")
    private String categCd;

    @Column(name = "head_url")
    private String headUrl;

    @Column(name = "back_icon_url")
    private String backIconUrl;

    @Column(name = "back_img_url")
    private String backImgUrl;

    @Column(name = "hot_name")
    private String hotName;

    /**
     * 首页展示：1 展示
     */
    @Column(name = "home_show")
    private String homeShow;

    /**
     * 状态：1 有效
     */
    private String state;

    /**
     * 排序，大者在前
     */
    @Column(name = "order_id")
    private Integer orderId;

    /**
     * createAt and updateAt have no default here, so the code that writes the row sets them.
     */
    @Column(name = "create_at")
    private Date createAt;

    @Column(name = "update_at")
    private Date updateAt;
}
