/*
 * Holds a parsed response whose top-level fields carry a return code, a message and service
 * identifiers, plus a nested block of string values. Callers check the return code with is200,
 * then ask the nested block, per product code, whether the field mapped to that code equals z in
 * any letter case.
 */
package com.quariren.thirdapiv2.model;

import lombok.Data;

/**
 * Lombok generates getters, setters, equals, hashCode and toString for every field, and is200
 * reads retCode through the generated getter.
 */
@Data
public class FinancialBankBySearchResp {

    private String insurerUuid;
    private String retCode;
    private String retMessage;
    private String appKey;
    private String serverName;
    private String version;
    private FinancialProducts financialProductsInfoRes;

    /**
     * True only when retCode is exactly "000000"; a null retCode gives false because equals is
     * called on the literal, not on the field.
     */
    public boolean is200() {
        return "000000".equals(getRetCode());
    }

    /**
     * Lombok likewise generates accessors here, but isZ reads the fields directly rather than
     * through them.
     */
    @Data
    public static class FinancialProducts {
        private String bankCode;
        private String returnTime;
        private String isOwnerLicenseNo;
        private String settlemenOfClaVehHis;
        /**
         * 过户次数
         */
        private String transferNumber;
        private String  effectivePolicyCo;
        private String effectivePolicyCi;
        /**
         * 营运车辆
         */
        private String operationOfVehicle;
        /**
         * 风险数量
         */
        private String risksNumber;
        private String vehTypeDetermination;
        /**
         * 车辆年限
         */
        private String carAge;
        /**
         * 非营运个人车辆
         */
        private String nonBusinessPersonalVeh;
        /**
         * 购买价格
         */
        private String carPurchasePrice;
        /**
         * 车价核定
         */
        private String carValueDetermination;
        /**
         * 营运数量
         */
        private String businessVehiclesQuantity;
        /**
         * 非营运数量
         */
        private String nonBusinessVehiclesQuantity;
        /**
         * 号牌主体
         */
        private String licenseNoAttribution;
        /**
         * 车辆价值
         */
        private String totalVehicleValue;
        /**
         * 车型名称
         */
        private String modelName;

        private String approvedLoadMass;

        /**
         * 整备质量
         */
        private String curbWeight;
        /**
         * 车辆类型
         */
        private String vehicleType;


        /**
         * 判断产品码对应的字段是否为 z（不区分大小写）
         * 未知的产品码返回 true
         */
        public  boolean isZ(String prodCode) {
            // prodCode must be non-null, since equals is called on it. A null field yields false
            // because "z".equalsIgnoreCase(null) is false. For example, PC0011 with
            // isOwnerLicenseNo set to "Z" returns true.
            if (prodCode.equals("PC0011")) return "z".equalsIgnoreCase(isOwnerLicenseNo);
            if (prodCode.equals("PC0012")) return "z".equalsIgnoreCase(nonBusinessPersonalVeh);
            if (prodCode.equals("PC0013")) return "z".equalsIgnoreCase(businessVehiclesQuantity);
            if (prodCode.equals("PC0014")) return "z".equalsIgnoreCase(nonBusinessVehiclesQuantity);
            if (prodCode.equals("PC0015")) return "z".equalsIgnoreCase(totalVehicleValue);
            if (prodCode.equals("PC0016")) return "z".equalsIgnoreCase(carValueDetermination);
            if (prodCode.equals("PC0017")) return "z".equalsIgnoreCase(carPurchasePrice);
            if (prodCode.equals("PC0018")) return "z".equalsIgnoreCase(transferNumber);
            if (prodCode.equals("PC0019")) return "z".equalsIgnoreCase(settlemenOfClaVehHis);
            if (prodCode.equals("PC0020")) return "z".equalsIgnoreCase(risksNumber);
            if (prodCode.equals("PC0021")) return "z".equalsIgnoreCase(effectivePolicyCo);
            if (prodCode.equals("PC0022")) return "z".equalsIgnoreCase(effectivePolicyCi);
            if (prodCode.equals("PC0023")) return "z".equalsIgnoreCase(operationOfVehicle);
            if (prodCode.equals("PC0024")) return "z".equalsIgnoreCase(carAge);
            // Codes do not follow field declaration order: PC0025 reads vehicleType, the last
            // declared field, while PC0029 and PC0030 read approvedLoadMass and curbWeight.
            if (prodCode.equals("PC0025")) return "z".equalsIgnoreCase(vehicleType);
            if (prodCode.equals("PC0026")) return "z".equalsIgnoreCase(vehTypeDetermination);
            if (prodCode.equals("PC0027")) return "z".equalsIgnoreCase(licenseNoAttribution);
            if (prodCode.equals("PC0028")) return "z".equalsIgnoreCase(modelName);
            if (prodCode.equals("PC0029")) return "z".equalsIgnoreCase(approvedLoadMass);
            if (prodCode.equals("PC0030")) return "z".equalsIgnoreCase(curbWeight);
            // Any code outside PC0011 to PC0030 falls through every check and reaches this line.
            return true;
        }
    }

}
