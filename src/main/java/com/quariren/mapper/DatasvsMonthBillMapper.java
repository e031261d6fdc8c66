/*
 * Declares monthly-bill deletes, queries and status updates for DatasvsMonthBill without
 * annotation SQL, so each statement has to refer to its inputs by the @Param names given here.
 */
package com.quariren.mapper;

import com.quariren.common.utils.MyMapper;
import com.quariren.entity.DatasvsMonthBill;
import com.quariren.model.BillQueryReq;
import com.quariren.model.MonthDetailQueryDto;

import java.util.List;

import org.apache.ibatis.annotations.Param;
import org.springframework.stereotype.Repository;

@Repository
public interface DatasvsMonthBillMapper extends MyMapper<DatasvsMonthBill> {

    void deleteAll();

    void deleteMonth(@Param("yearMonth") String yearMonth);

    /**
     * query and queryDetail receive the whole request under the name req, so a statement reads its
     * fields as req.field.
     */
    List<DatasvsMonthBill> query(@Param("req") BillQueryReq req);

    List<MonthDetailQueryDto> queryDetail(@Param("req") BillQueryReq req);

    void updateAckStatusInIds(@Param("list")List<String> idList);

    void updateTicketStatusInIds(@Param("list")List<String> idList);

    void updateSendStatusInIds(@Param("list")List<String> idList);

    void updateSendStatusByMercIdMonth(@Param("mercId")Integer mercId,@Param("month") String billYearMonth);
}
