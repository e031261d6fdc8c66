/*
 * Models an employment verification reply: is200 checks the inherited return code for "200", and
 * hasData reports whether the nested EmploymentData exists with query status "000".
 */
package com.quariren.thirdapiv2.model;

import lombok.Data;
import lombok.EqualsAndHashCode;

@Data
@EqualsAndHashCode(callSuper = true)
public class EmploymentResp extends SerialResp {

    private EmploymentData data;

    public boolean is200(){
        return "200".equals(this.getRetCode());
    }

    public boolean hasData(){
        // A missing data block counts as no data rather than throwing.
        if(this.data==null){
            return false;
        }
        String queryStatus = this.data.getQueryStatus();
        // Putting the constant first keeps a null queryStatus from throwing; any other value, such
        // as "001", yields false.
        if("000".equals(queryStatus)){
            return true;
        }else{
            return false;
        }
    }

    @Data
    public static class EmploymentData{

        // 查询结果状态，"000" 表示有数据
        private String queryStatus;

        private String firstChargeSign;

        private String secondChargeSign;

        private String isExitEmployent;

        private String nearEmployent;

        private String lengthOfService;

        private String cumulativeLengthService;

        private String numOfWork;

        private String nearEmployentLabel;

        private String lengthOfServiceLabel;

        private String cumulativeLengthServiceLabel;

        private String numOfWorkLabel;

        private String thirdChargeSign;

        private String fourthChargeSign;

        private String fifthChargeSign;

        private String sixthChargeSign;
    }

}
