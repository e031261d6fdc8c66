/*
 * Writes tokens with an expiry time to t_web_wxtoken and reads back one still valid, caching the
 * read under base.wxtoken.
 */
package com.quariren.mapper;

import com.quariren.common.utils.MyMapper;
import com.quariren.wx.entity.WxToken;

import org.apache.ibatis.annotations.Insert;
import org.apache.ibatis.annotations.Select;
import org.springframework.cache.annotation.CacheEvict;
import org.springframework.cache.annotation.Cacheable;
import org.springframework.stereotype.Repository;

@Repository
public interface WxTokenMapper extends MyMapper<WxToken> {
    /**
     * Evicting every base.wxtoken entry after the insert makes the next queryWxToken read the
     * database and see the new row.
     */
    @CacheEvict(value = "base.wxtoken", allEntries = true)
    @Insert("insert into t_web_wxtoken (token, expire_time) values (#{token}, #{expireTime})")
    int insertWxToken(WxToken wxToken);

    @Cacheable("base.wxtoken")
    @Select("select id , token, expire_time AS expireTime from t_web_wxtoken where expire_time > current_timestamp LIMIT 1")
    WxToken queryWxToken();
}
