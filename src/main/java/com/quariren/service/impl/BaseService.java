/*
 * Generic IService implementation. Each method passes straight to the matching tk.mybatis Mapper
 * call and returns its result, so a subclass only chooses T. The mapper is field-injected, so a
 * service works only inside a Spring context that holds a Mapper<T> bean.
 */
package com.quariren.service.impl;

import com.quariren.service.IService;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;

import tk.mybatis.mapper.common.Mapper;

/**
 * IService CRUD over the entity's tk.mybatis mapper (Spring injects the one whose type argument is T).
 */
public abstract class BaseService<T> implements IService<T> {

    @Autowired
    protected Mapper<T> mapper;

    @Override
    public T selectByKey(Object key) {
        return mapper.selectByPrimaryKey(key);
    }

    @Override
    public int save(T entity) {
        return mapper.insert(entity);
    }

    @Override
    public int saveNotNull(T entity) {
        // insertSelective leaves null fields out of the INSERT so column defaults apply, while
        // save writes every column, nulls included.
        return mapper.insertSelective(entity);
    }

    @Override
    public int delete(Object key) {
        return mapper.deleteByPrimaryKey(key);
    }

    @Override
    public int deleteByExample(Object example) {
        return mapper.deleteByExample(example);
    }

    @Override
    public int updateAll(T entity) {
        return mapper.updateByPrimaryKey(entity);
    }

    @Override
    public int updateNotNull(T entity) {
        // Skips null fields, so a partly filled entity keeps its other stored columns; updateAll
        // writes them all, setting unfilled ones to null.
        return mapper.updateByPrimaryKeySelective(entity);
    }

    @Override
    public List<T> selectByExample(Object example) {
        return mapper.selectByExample(example);
    }

    @Override
    public int selectCountByExample(Object example) {
        return mapper.selectCountByExample(example);
    }
}
