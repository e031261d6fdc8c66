/*
 * Spring repository for WebUserRoles rows, adding no queries beyond those MyMapper declares.
 */
package com.quariren.mapper;

import com.quariren.common.utils.MyMapper;
import com.quariren.entity.WebUserRoles;

import org.springframework.stereotype.Repository;

@Repository
public interface WebUserRolesMapper extends MyMapper<WebUserRoles> {
}
