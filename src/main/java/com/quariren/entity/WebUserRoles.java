/*
 * Links a user to a JSON array of role names held as plain text, so readers must parse it; the
 * tests insert values such as ["admin"] or [].
 */
package com.quariren.entity;

import javax.persistence.Column;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Table;

import lombok.Data;

/**
 * 用户角色
 */
@Table(name = "t_web_user_roles")
@Data
public class WebUserRoles {
    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Integer id;

    @Column(name = "user_id")
    private Integer userId;

    /**
     * 角色列表（JSON数组），如 ["admin", "developer"]
     */
    private String roles;
}
