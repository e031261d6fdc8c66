/*
 * Generic CRUD contract over an entity type T: lookups by key or example object, saves and updates
 * of all or only non-null fields, and deletes that return int counts.
 */
package com.quariren.service;

import java.util.List;

import org.springframework.stereotype.Service;

@Service
public interface IService <T> {

    T selectByKey(Object key);

    int save(T entity);  //全部字段保存

    int saveNotNull(T entity); //部分字段保存

    int delete(Object key);

    int deleteByExample(Object example);

    int updateAll(T entity); //全部字段修改

    int updateNotNull(T entity);//部分字段修改

    List<T> selectByExample(Object example); //条件结果查询

    int selectCountByExample(Object example); //条件结果数量


}
