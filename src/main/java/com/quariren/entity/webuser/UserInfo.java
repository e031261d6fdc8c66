/*
 * Claims carried inside the login JWT; Lombok adds a no-argument constructor and an all-arguments
 * one taking id, userName, roleId, mercId and role in that order.
 */
package com.quariren.entity.webuser;

import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * 写入登录令牌（JWT）的用户信息
 */
@Data
@NoArgsConstructor
@AllArgsConstructor
public class UserInfo {
    /**
     * 用户ID
     */
    private Integer id;

    private String userName;

    private Integer roleId;

    private Integer mercId;

    /**
     * 角色列表，如 admin
     */
    private List<String> role;
}
