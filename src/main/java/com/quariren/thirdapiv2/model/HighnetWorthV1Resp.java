/*
 * Models a response that pairs the serialNum and retCode inherited from SerialResp with one nested
 * record of seven premium and pay-term strings for the policyholder and the insured. is200 tests
 * the return code, and hasData tests that the record is present with queryStatus "000". The two
 * checks are independent, so a "200" reply can still report no data. Equality and hashing are
 * written out in the Lombok style: the outer class folds in its superclass result and the nested
 * record, and the record compares all seven fields by value.
 */
package com.quariren.thirdapiv2.model;

import lombok.Getter;

/**
 * Only data is declared here; serialNum and retCode are inherited.
 */
public class HighnetWorthV1Resp extends SerialResp {

    public static class HighnetWorthV1Data {
        /**
         * 返回值：
         * 000：查询成功
         */
        @Getter
        private String queryStatus;

        /**
         * 投保人累计有效保单保费（元）
         */
        @Getter
        private String appntAccumpremium;

        /**
         * 投保人本年新单保费（元）
         */
        @Getter
        private String appntCurryearpremium;

        /**
         * 投保人保单缴费期间
         */
        @Getter
        private String appntPayterm;

        /**
         * 被保险人累计有效保单保费（元）
         */
        @Getter
        private String tbsAccumpremium;

        /**
         * 被保险人本年新单保费（元）
         */
        @Getter
        private String tbsCurryearpremium;

        /**
         * 被保险人保单缴费期间
         */
        @Getter
        private String tbsPayterm;

        /**
         * Each setter stores the value as given, with no trimming, parsing or null check.
         */
        public void setQueryStatus(String queryStatus) {
            this.queryStatus = queryStatus;
        }

        public void setAppntAccumpremium(String appntAccumpremium) {
            this.appntAccumpremium = appntAccumpremium;
        }

        public void setAppntCurryearpremium(String appntCurryearpremium) {
            this.appntCurryearpremium = appntCurryearpremium;
        }

        public void setAppntPayterm(String appntPayterm) {
            this.appntPayterm = appntPayterm;
        }

        public void setTbsAccumpremium(String tbsAccumpremium) {
            this.tbsAccumpremium = tbsAccumpremium;
        }

        public void setTbsCurryearpremium(String tbsCurryearpremium) {
            this.tbsCurryearpremium = tbsCurryearpremium;
        }

        public void setTbsPayterm(String tbsPayterm) {
            this.tbsPayterm = tbsPayterm;
        }

        /**
         * Two records are equal when all seven fields match by String.equals, with null equal only
         * to null. For example, two records that differ only in tbsPayterm are unequal.
         */
        @Override
        public boolean equals(Object o) {
            if (o == this) {
                return true;
            }
            if (!(o instanceof HighnetWorthV1Data)) {
                return false;
            }
            HighnetWorthV1Data other = (HighnetWorthV1Data) o;
            // canEqual is asked of the other object, so a subclass that narrows canEqual can
            // refuse equality in both directions.
            if (!other.canEqual(this)) {
                return false;
            }
            Object this$queryStatus = this.getQueryStatus();
            Object other$queryStatus = other.getQueryStatus();
            // The ternary treats two nulls as equal and a null against a value as unequal, without
            // ever calling equals on null.
            if (this$queryStatus == null ? other$queryStatus != null : !this$queryStatus.equals(other$queryStatus)) {
                return false;
            }
            Object this$appntAccumpremium = this.getAppntAccumpremium();
            Object other$appntAccumpremium = other.getAppntAccumpremium();
            if (this$appntAccumpremium == null ? other$appntAccumpremium != null : !this$appntAccumpremium.equals(other$appntAccumpremium)) {
                return false;
            }
            Object this$appntCurryearpremium = this.getAppntCurryearpremium();
            Object other$appntCurryearpremium = other.getAppntCurryearpremium();
            if (this$appntCurryearpremium == null ? other$appntCurryearpremium != null : !this$appntCurryearpremium.equals(other$appntCurryearpremium)) {
                return false;
            }
            Object this$appntPayterm = this.getAppntPayterm();
            Object other$appntPayterm = other.getAppntPayterm();
            if (this$appntPayterm == null ? other$appntPayterm != null : !this$appntPayterm.equals(other$appntPayterm)) {
                return false;
            }
            Object this$tbsAccumpremium = this.getTbsAccumpremium();
            Object other$tbsAccumpremium = other.getTbsAccumpremium();
            if (this$tbsAccumpremium == null ? other$tbsAccumpremium != null : !this$tbsAccumpremium.equals(other$tbsAccumpremium)) {
                return false;
            }
            Object this$tbsCurryearpremium = this.getTbsCurryearpremium();
            Object other$tbsCurryearpremium = other.getTbsCurryearpremium();
            if (this$tbsCurryearpremium == null ? other$tbsCurryearpremium != null : !this$tbsCurryearpremium.equals(other$tbsCurryearpremium)) {
                return false;
            }
            Object this$tbsPayterm = this.getTbsPayterm();
            Object other$tbsPayterm = other.getTbsPayterm();
            if (this$tbsPayterm == null ? other$tbsPayterm != null : !this$tbsPayterm.equals(other$tbsPayterm)) {
                return false;
            }
            return true;
        }

        /**
         * A subclass that overrides equals should override this too, so that equals stays
         * symmetric.
         */
        protected boolean canEqual(Object other) {
            return other instanceof HighnetWorthV1Data;
        }

        /**
         * Folds the same seven fields in the same order as equals, so equal records hash equally.
         * Each step is result*59 plus the field's hash, or 43 for null, so a null queryStatus
         * makes the first step 1*59+43 = 102. Overflow wraps in int arithmetic, which only changes
         * the hash value.
         */
        @Override
        public int hashCode() {
            int PRIME = 59;
            int result = 1;
            Object $queryStatus = this.getQueryStatus();
            result = result * PRIME + ($queryStatus == null ? 43 : $queryStatus.hashCode());
            Object $appntAccumpremium = this.getAppntAccumpremium();
            result = result * PRIME + ($appntAccumpremium == null ? 43 : $appntAccumpremium.hashCode());
            Object $appntCurryearpremium = this.getAppntCurryearpremium();
            result = result * PRIME + ($appntCurryearpremium == null ? 43 : $appntCurryearpremium.hashCode());
            Object $appntPayterm = this.getAppntPayterm();
            result = result * PRIME + ($appntPayterm == null ? 43 : $appntPayterm.hashCode());
            Object $tbsAccumpremium = this.getTbsAccumpremium();
            result = result * PRIME + ($tbsAccumpremium == null ? 43 : $tbsAccumpremium.hashCode());
            Object $tbsCurryearpremium = this.getTbsCurryearpremium();
            result = result * PRIME + ($tbsCurryearpremium == null ? 43 : $tbsCurryearpremium.hashCode());
            Object $tbsPayterm = this.getTbsPayterm();
            result = result * PRIME + ($tbsPayterm == null ? 43 : $tbsPayterm.hashCode());
            return result;
        }

        /**
         * Prints every field through its getter, so unset values appear as the text null.
         */
        public String toString() {
            return "HighnetWorthV1Resp.HighnetWorthV1Data(queryStatus=" + this.getQueryStatus() + ", appntAccumpremium=" + this.getAppntAccumpremium() + ", appntCurryearpremium=" + this.getAppntCurryearpremium() + ", appntPayterm=" + this.getAppntPayterm() + ", tbsAccumpremium=" + this.getTbsAccumpremium() + ", tbsCurryearpremium=" + this.getTbsCurryearpremium() + ", tbsPayterm=" + this.getTbsPayterm() + ")";
        }
    }

    /**
     * Null until setData is called; hasData and equals both handle that state.
     */
    private HighnetWorthV1Data data;

    /**
     * The literal is the receiver, so a null retCode yields false instead of throwing.
     */
    public boolean is200() {
        return "200".equals(getRetCode());
    }

    /**
     * True only when a record is present and its queryStatus is exactly "000". A record with
     * "001", a null status, or no record at all gives false.
     */
    public boolean hasData() {
        if (data == null) {
            return false;
        }
        String queryStatus = data.getQueryStatus();
        return "000".equals(queryStatus);
    }

    public HighnetWorthV1Data getData() {
        return data;
    }

    public void setData(HighnetWorthV1Data data) {
        this.data = data;
    }

    /**
     * Checks identity, type, canEqual, then the superclass result, then data, stopping at the
     * first failure.
     */
    public boolean equals(Object o) {
        if (o == this) {
            return true;
        }
        if (!(o instanceof HighnetWorthV1Resp)) {
            return false;
        }
        HighnetWorthV1Resp other = (HighnetWorthV1Resp) o;
        if (!other.canEqual(this)) {
            return false;
        }
        // The superclass equals is consulted before the nested record is compared.
        if (!super.equals(o)) {
            return false;
        }
        Object this$data = this.getData();
        Object other$data = other.getData();
        if (this$data == null ? other$data != null : !this$data.equals(other$data)) {
            return false;
        }
        return true;
    }

    protected boolean canEqual(Object other) {
        return other instanceof HighnetWorthV1Resp;
    }

    @Override
    public int hashCode() {
        int PRIME = 59;
        // Seeding with the superclass hash matches equals, which also defers to the superclass.
        int result = super.hashCode();
        Object $data = this.getData();
        result = result * PRIME + ($data == null ? 43 : $data.hashCode());
        return result;
    }

    /**
     * Shows only data; serialNum and retCode are left out of this text.
     */
    @Override
    public String toString() {
        return "HighnetWorthV1Resp(data=" + this.getData() + ")";
    }
}
