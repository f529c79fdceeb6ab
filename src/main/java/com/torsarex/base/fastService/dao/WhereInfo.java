/*
 * An immutable field-value pair standing for one equality condition; the DAO folds several into a
 * map, so a repeated field keeps only its last value.
 */
package com.torsarex.base.fastService.dao;

/**
 * 查询条件：字段等于值
 */
public class WhereInfo {
    private final String field;
    private final Object value;

    public WhereInfo(String field, Object value) {
        this.field = field;
        this.value = value;
    }

    public String getField() {
        return field;
    }

    public Object getValue() {
        return value;
    }
}
