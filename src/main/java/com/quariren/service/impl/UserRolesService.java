/*
 * Returns a user's roles, which are stored as a JSON array string on the user's role row, as a
 * list of strings.
 */
package com.quariren.service.impl;

import com.alibaba.fastjson.JSONObject;
import com.quariren.entity.WebUserRoles;
import com.quariren.mapper.WebUserRolesMapper;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class UserRolesService {

    private static final Logger logger = LoggerFactory.getLogger(UserRolesService.class);

    @Autowired
    WebUserRolesMapper webUserRolesMapper;

    public List<String> queryUserRoles(Integer userId) {
        String rolesJson = "[]";
        // Any exception from the lookup or from reading the row, or a null roles column, leaves
        // the empty-array default, so callers get an empty list instead of an error.
        try {
            WebUserRoles userRoles = new WebUserRoles();
            userRoles.setUserId(userId);
            WebUserRoles roles = webUserRolesMapper.selectOne(userRoles);
            rolesJson = roles.getRoles() == null ? rolesJson : roles.getRoles();
        } catch (Exception e) {
            logger.info("无权限用户");
        }
        return JSONObject.parseArray(rolesJson, String.class);
    }

}
