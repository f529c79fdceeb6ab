/*
 * The mapped superclass shared by all entities, giving each one a database-generated id and a
 * dataState flag that the gateway's soft delete sets to 1.
 */
package com.torsarex.base.fastService.entities.entity;

import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.MappedSuperclass;

/**
 * 实体基类：dataState 0 为有效数据，1 为已删除
 */
@MappedSuperclass
public abstract class BaseEntity {
    /**
     * IDENTITY means the database assigns the id on insert, so it stays null until the first save,
     * which is what makes save insert.
     */
    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Long id;
    /**
     * New objects start live, so saved rows need no explicit state.
     */
    private Short dataState = 0;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Short getDataState() {
        return dataState;
    }

    public void setDataState(Short dataState) {
        this.dataState = dataState;
    }
}
