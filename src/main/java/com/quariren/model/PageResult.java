/*
 * Extends PageHelper's PageInfo with an integer code so paged lists carry a uniform response
 * shape.
 */
package com.quariren.model;

import com.github.pagehelper.PageInfo;

import java.util.List;

/**
 * PageInfo分页拓展(用于统一JSON数据)
 */
public class PageResult<T> extends PageInfo<T> {

    private static final long serialVersionUID = -6067285624870427821L;

    private Integer code;

    public PageResult() {
    }

    public PageResult(List<T> list) {
        // 8 is the number of navigation page numbers PageInfo computes.
        super(list, 8);
    }


    public Integer getCode() {
        return code;
    }

    public void setCode(Integer code) {
        this.code = code;
    }



}
