/*
 * Holds a scoring reply's query status and rating; is200 is true only when the inherited return
 * code equals "200".
 */
package com.quariren.thirdapiv2.model;

import lombok.Data;
import lombok.EqualsAndHashCode;

@Data
@EqualsAndHashCode(callSuper = true)
public class CustomerScoringResp extends SerialResp {

    /**
     * 查询状态
     */
    private String queryStatus;

    /**
     * 客户评级
     */
    private String score;


    public boolean is200(){
        return "200".equals(this.getRetCode());
    }

}
