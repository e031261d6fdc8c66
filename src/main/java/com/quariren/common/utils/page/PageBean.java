package com.quariren.common.utils.page;

import java.util.List;

import lombok.Data;

/**
 * 分页结果: the page asked for, its size, the total row count, the page count (where the
 * caller sets it) and the rows of this page.
 */
@Data
public class PageBean<T> {

    private Integer curPage;

    private Integer pageSize;

    private Integer count;

    private Integer totalPage;

    private List<T> data;
}
