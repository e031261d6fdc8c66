/*
 * Mirrors a response split into a header section and a data section. The header holds a result
 * code and a result message. The data section holds its payload as one string. The outer object
 * adds both beans to ThirdDataRespAbs's code and message, and all setters are void.
 */
package com.quariren.model.thirdapi.resp;

import com.quariren.model.thirdapi.ThirdDataRespAbs;

public class JunyuFrConsumeGradeDataResp extends ThirdDataRespAbs {

    private ResponseHeaderBean response_header;
    private ResponseDataBean response_data;

    public ResponseHeaderBean getResponse_header() {
        return response_header;
    }

    public void setResponse_header(ResponseHeaderBean response_header) {
        this.response_header = response_header;
    }

    public ResponseDataBean getResponse_data() {
        return response_data;
    }

    public void setResponse_data(ResponseDataBean response_data) {
        this.response_data = response_data;
    }

    public static class ResponseHeaderBean {
        private String rst_code;
        private String rst_msg;

        public String getRst_code() {
            return rst_code;
        }

        public void setRst_code(String rst_code) {
            this.rst_code = rst_code;
        }

        public String getRst_msg() {
            return rst_msg;
        }

        public void setRst_msg(String rst_msg) {
            this.rst_msg = rst_msg;
        }
    }

    public static class ResponseDataBean {
        /**
         * The payload is kept as a single raw string; any structure inside it is not parsed by
         * this class.
         */
        private String data;

        public String getData() {
            return data;
        }

        public void setData(String data) {
            this.data = data;
        }
    }
}
