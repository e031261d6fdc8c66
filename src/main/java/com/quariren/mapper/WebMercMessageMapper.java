/*
 * Fetches recent messages for one merchant from t_web_merc_message.
 */
package com.quariren.mapper;

import com.quariren.common.utils.MyMapper;
import com.quariren.entity.WebMercMessage;

import java.util.List;

import org.apache.ibatis.annotations.Param;
import org.apache.ibatis.annotations.Select;
import org.springframework.stereotype.Repository;

@Repository
public interface WebMercMessageMapper extends MyMapper<WebMercMessage> {

    /**
     * Returns up to five of the merchant's messages with state 0, highest id first.
     */
    @Select("select id, merc_id as mercId, message, state, create_at as createAt from t_web_merc_message " +
            " where merc_id = #{mercId} and state=0 order by id desc limit 5 ")
    List<WebMercMessage> selectTopMessage(@Param("mercId") Integer mercId);
}
