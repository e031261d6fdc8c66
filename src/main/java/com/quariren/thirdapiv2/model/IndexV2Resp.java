/*
 * Models an index-query response. SerialResp supplies serialNum and retCode, and one nested record
 * holds a queryStatus plus fourteen index values, indexA to indexC and indexDa to indexDk, all
 * kept as strings. is200 tests the return code for "200", and hasData tests that a record is
 * present with queryStatus "000". The two checks are independent, so a "200" reply can still carry
 * no usable data. Equality and hashing follow the Lombok pattern, but at the outer level they
 * cover only the nested record and not the inherited fields.
 */
package com.quariren.thirdapiv2.model;

import lombok.Getter;

/**
 * Declares only data; the response envelope fields are inherited.
 */
public class IndexV2Resp extends SerialResp {

    public static class IndexV2Data {
        /**
         * 返回值：
         * 000：查询成功
         */
        @Getter
        private String queryStatus;

        /**
         * Each index field stays null until its setter runs, and equals, hashCode and toString all
         * tolerate that.
         */
        @Getter
        private String indexA;
        @Getter
        private String indexB;
        @Getter
        private String indexC;
        @Getter
        private String indexDa;
        @Getter
        private String indexDb;
        @Getter
        private String indexDc;
        @Getter
        private String indexDd;
        @Getter
        private String indexDe;
        @Getter
        private String indexDf;
        @Getter
        private String indexDg;
        @Getter
        private String indexDh;
        @Getter
        private String indexDi;
        @Getter
        private String indexDj;
        @Getter
        private String indexDk;

        /**
         * Setters store the argument unchanged. Passing null clears a field, and nothing checks
         * that queryStatus is one of the documented codes.
         */
        public void setQueryStatus(String queryStatus) {
            this.queryStatus = queryStatus;
        }

        public void setIndexA(String indexA) {
            this.indexA = indexA;
        }

        public void setIndexB(String indexB) {
            this.indexB = indexB;
        }

        public void setIndexC(String indexC) {
            this.indexC = indexC;
        }

        public void setIndexDa(String indexDa) {
            this.indexDa = indexDa;
        }

        public void setIndexDb(String indexDb) {
            this.indexDb = indexDb;
        }

        public void setIndexDc(String indexDc) {
            this.indexDc = indexDc;
        }

        public void setIndexDd(String indexDd) {
            this.indexDd = indexDd;
        }

        public void setIndexDe(String indexDe) {
            this.indexDe = indexDe;
        }

        public void setIndexDf(String indexDf) {
            this.indexDf = indexDf;
        }

        public void setIndexDg(String indexDg) {
            this.indexDg = indexDg;
        }

        public void setIndexDh(String indexDh) {
            this.indexDh = indexDh;
        }

        public void setIndexDi(String indexDi) {
            this.indexDi = indexDi;
        }

        public void setIndexDj(String indexDj) {
            this.indexDj = indexDj;
        }

        public void setIndexDk(String indexDk) {
            this.indexDk = indexDk;
        }

        /**
         * Compares queryStatus and then all fourteen index fields in declaration order with
         * null-aware String.equals, returning false at the first mismatch. Two records that differ
         * only in indexDk are found unequal only after every earlier field has been checked.
         */
        @Override
        public boolean equals(Object o) {
            if (o == this) {
                return true;
            }
            if (!(o instanceof IndexV2Data)) {
                return false;
            }
            IndexV2Data other = (IndexV2Data) o;
            // Calling canEqual on the other side lets a subclass that narrows canEqual keep
            // equality symmetric.
            if (!other.canEqual(this)) {
                return false;
            }
            Object this$queryStatus = this.getQueryStatus();
            Object other$queryStatus = other.getQueryStatus();
            // Two nulls count as equal; a null against any string counts as unequal, and equals is
            // never called on null.
            if (this$queryStatus == null ? other$queryStatus != null : !this$queryStatus.equals(other$queryStatus)) {
                return false;
            }
            Object this$indexA = this.getIndexA();
            Object other$indexA = other.getIndexA();
            if (this$indexA == null ? other$indexA != null : !this$indexA.equals(other$indexA)) {
                return false;
            }
            Object this$indexB = this.getIndexB();
            Object other$indexB = other.getIndexB();
            if (this$indexB == null ? other$indexB != null : !this$indexB.equals(other$indexB)) {
                return false;
            }
            Object this$indexC = this.getIndexC();
            Object other$indexC = other.getIndexC();
            if (this$indexC == null ? other$indexC != null : !this$indexC.equals(other$indexC)) {
                return false;
            }
            Object this$indexDa = this.getIndexDa();
            Object other$indexDa = other.getIndexDa();
            if (this$indexDa == null ? other$indexDa != null : !this$indexDa.equals(other$indexDa)) {
                return false;
            }
            Object this$indexDb = this.getIndexDb();
            Object other$indexDb = other.getIndexDb();
            if (this$indexDb == null ? other$indexDb != null : !this$indexDb.equals(other$indexDb)) {
                return false;
            }
            Object this$indexDc = this.getIndexDc();
            Object other$indexDc = other.getIndexDc();
            if (this$indexDc == null ? other$indexDc != null : !this$indexDc.equals(other$indexDc)) {
                return false;
            }
            Object this$indexDd = this.getIndexDd();
            Object other$indexDd = other.getIndexDd();
            if (this$indexDd == null ? other$indexDd != null : !this$indexDd.equals(other$indexDd)) {
                return false;
            }
            Object this$indexDe = this.getIndexDe();
            Object other$indexDe = other.getIndexDe();
            if (this$indexDe == null ? other$indexDe != null : !this$indexDe.equals(other$indexDe)) {
                return false;
            }
            Object this$indexDf = this.getIndexDf();
            Object other$indexDf = other.getIndexDf();
            if (this$indexDf == null ? other$indexDf != null : !this$indexDf.equals(other$indexDf)) {
                return false;
            }
            Object this$indexDg = this.getIndexDg();
            Object other$indexDg = other.getIndexDg();
            if (this$indexDg == null ? other$indexDg != null : !this$indexDg.equals(other$indexDg)) {
                return false;
            }
            Object this$indexDh = this.getIndexDh();
            Object other$indexDh = other.getIndexDh();
            if (this$indexDh == null ? other$indexDh != null : !this$indexDh.equals(other$indexDh)) {
                return false;
            }
            Object this$indexDi = this.getIndexDi();
            Object other$indexDi = other.getIndexDi();
            if (this$indexDi == null ? other$indexDi != null : !this$indexDi.equals(other$indexDi)) {
                return false;
            }
            Object this$indexDj = this.getIndexDj();
            Object other$indexDj = other.getIndexDj();
            if (this$indexDj == null ? other$indexDj != null : !this$indexDj.equals(other$indexDj)) {
                return false;
            }
            Object this$indexDk = this.getIndexDk();
            Object other$indexDk = other.getIndexDk();
            if (this$indexDk == null ? other$indexDk != null : !this$indexDk.equals(other$indexDk)) {
                return false;
            }
            return true;
        }

        /**
         * Kept in step with equals; a subclass that adds fields should override both.
         */
        protected boolean canEqual(Object other) {
            return other instanceof IndexV2Data;
        }

        /**
         * Folds the same fifteen fields in the same order as equals, so equal records give equal
         * hashes. Each step multiplies by 59 and adds the field's hash, or 43 for null. A null
         * queryStatus gives 1*59+43 = 102, and a null indexA after it gives 102*59+43 = 6061.
         * Values past the int range wrap, which only changes the hash.
         */
        @Override
        public int hashCode() {
            int PRIME = 59;
            int result = 1;
            Object $queryStatus = this.getQueryStatus();
            result = result * PRIME + ($queryStatus == null ? 43 : $queryStatus.hashCode());
            Object $indexA = this.getIndexA();
            result = result * PRIME + ($indexA == null ? 43 : $indexA.hashCode());
            Object $indexB = this.getIndexB();
            result = result * PRIME + ($indexB == null ? 43 : $indexB.hashCode());
            Object $indexC = this.getIndexC();
            result = result * PRIME + ($indexC == null ? 43 : $indexC.hashCode());
            Object $indexDa = this.getIndexDa();
            result = result * PRIME + ($indexDa == null ? 43 : $indexDa.hashCode());
            Object $indexDb = this.getIndexDb();
            result = result * PRIME + ($indexDb == null ? 43 : $indexDb.hashCode());
            Object $indexDc = this.getIndexDc();
            result = result * PRIME + ($indexDc == null ? 43 : $indexDc.hashCode());
            Object $indexDd = this.getIndexDd();
            result = result * PRIME + ($indexDd == null ? 43 : $indexDd.hashCode());
            Object $indexDe = this.getIndexDe();
            result = result * PRIME + ($indexDe == null ? 43 : $indexDe.hashCode());
            Object $indexDf = this.getIndexDf();
            result = result * PRIME + ($indexDf == null ? 43 : $indexDf.hashCode());
            Object $indexDg = this.getIndexDg();
            result = result * PRIME + ($indexDg == null ? 43 : $indexDg.hashCode());
            Object $indexDh = this.getIndexDh();
            result = result * PRIME + ($indexDh == null ? 43 : $indexDh.hashCode());
            Object $indexDi = this.getIndexDi();
            result = result * PRIME + ($indexDi == null ? 43 : $indexDi.hashCode());
            Object $indexDj = this.getIndexDj();
            result = result * PRIME + ($indexDj == null ? 43 : $indexDj.hashCode());
            Object $indexDk = this.getIndexDk();
            result = result * PRIME + ($indexDk == null ? 43 : $indexDk.hashCode());
            return result;
        }

        /**
         * Lists every field through its getter, so unset fields appear as null.
         */
        @Override
        public String toString() {
            return "IndexV2Resp.IndexV2Data(queryStatus=" + this.getQueryStatus() + ", indexA=" + this.getIndexA() + ", indexB=" + this.getIndexB() + ", indexC=" + this.getIndexC() + ", indexDa=" + this.getIndexDa() + ", indexDb=" + this.getIndexDb() + ", indexDc=" + this.getIndexDc() + ", indexDd=" + this.getIndexDd() + ", indexDe=" + this.getIndexDe() + ", indexDf=" + this.getIndexDf() + ", indexDg=" + this.getIndexDg() + ", indexDh=" + this.getIndexDh() + ", indexDi=" + this.getIndexDi() + ", indexDj=" + this.getIndexDj() + ", indexDk=" + this.getIndexDk() + ")";
        }

    }

    /**
     * Null until setData is called; hasData, equals and hashCode all handle that case.
     */
    private IndexV2Data data;

    /**
     * The literal is the receiver, so a missing retCode yields false.
     */
    public boolean is200() {
        return "200".equals(getRetCode());
    }

    /**
     * Example: data with queryStatus "000" gives true, "001" gives false, and no data gives false
     * without reading queryStatus.
     */
    public boolean hasData() {
        if (this.data == null) {
            return false;
        }
        String queryStatus = this.data.getQueryStatus();
        return "000".equals(queryStatus);
    }

    public IndexV2Data getData() {
        return data;
    }

    /**
     * Stores the reference as given, so later changes to that record show through this response.
     */
    public void setData(IndexV2Data data) {
        this.data = data;
    }

    /**
     * After the identity, type and canEqual checks, only the nested record is compared. serialNum
     * and retCode are not consulted, so two responses with different return codes but equal data
     * are equal.
     */
    @Override
    public boolean equals(Object o) {
        if (o == this) {
            return true;
        }
        if (!(o instanceof IndexV2Resp)) {
            return false;
        }
        IndexV2Resp other = (IndexV2Resp) o;
        if (!other.canEqual(this)) {
            return false;
        }
        Object this$data = this.getData();
        Object other$data = other.getData();
        if (this$data == null ? other$data != null : !this$data.equals(other$data)) {
            return false;
        }
        return true;
    }

    /**
     * Lets a subclass opt out of equality with this class.
     */
    protected boolean canEqual(Object other) {
        return other instanceof IndexV2Resp;
    }

    /**
     * Mirrors equals by hashing only data, starting from 1 rather than a superclass hash; with no
     * data the result is 1*59+43 = 102.
     */
    @Override
    public int hashCode() {
        int PRIME = 59;
        int result = 1;
        Object $data = this.getData();
        result = result * PRIME + ($data == null ? 43 : $data.hashCode());
        return result;
    }

    /**
     * Shows only data, leaving serialNum and retCode out of the text.
     */
    @Override
    public String toString() {
        return "IndexV2Resp(data=" + this.getData() + ")";
    }

}
