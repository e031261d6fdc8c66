/*
 * Builds MyBatis SQL strings against t_web_product: a row count filtered by a name substring, and
 * one page of rows filtered by id and name. The page query gets a MySQL-style "LIMIT offset, size"
 * appended.
 */
package com.quariren.common.utils.page;

import org.apache.ibatis.annotations.Param;
import org.apache.ibatis.jdbc.SQL;

public class ProductProvider {
    private final String TWebProduct = "t_web_product";

    public String queryProductCount(@Param("searchCriteria") String searchCriteria) {
        SQL sql = new SQL().SELECT("count(*)").FROM(TWebProduct);
        if (searchCriteria != null && !searchCriteria.trim().isEmpty()) {
            sql.WHERE("name LIKE CONCAT('%', #{searchCriteria}, '%')");
        }
        return sql.toString();
    }

    public String queryProductListPage(Integer id, int firstResult, int pageSize, String name) {
        SQL sql = new SQL().SELECT("*").FROM(TWebProduct);
        if (id != null) {
            sql.WHERE("id = #{id}");
        }
        if (name != null && !name.trim().isEmpty()) {
            // The name is bound as given, without added wildcards, so any '%' must already be in
            // the value.
            sql.WHERE("name LIKE #{name}");
        }
        // For example, firstResult 20 and pageSize 10 give "LIMIT 20, 10", which returns rows 21
        // to 30.
        return sql.toString() + " LIMIT " + firstResult + ", " + pageSize;
    }
}
