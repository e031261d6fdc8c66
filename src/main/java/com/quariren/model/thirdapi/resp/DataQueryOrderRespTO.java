/*
 * Pairs a data-query order record with the RestResult produced for it, so both travel together as
 * one value.
 */
package com.quariren.model.thirdapi.resp;

import com.quariren.entity.DatasvsOrderLog;

public class DataQueryOrderRespTO {
    private RestResult response;
    private DatasvsOrderLog order;

    public RestResult getResponse() {
        return response;
    }

    public void setResponse(RestResult response) {
        this.response = response;
    }

    public DatasvsOrderLog getOrder() {
        return order;
    }

    public void setOrder(DatasvsOrderLog order) {
        this.order = order;
    }

    /**
     * Sets only the order; response stays null until setResponse is called.
     */
    public DataQueryOrderRespTO(DatasvsOrderLog order) {
        this.order = order;
    }

    public DataQueryOrderRespTO() {
    }
}
