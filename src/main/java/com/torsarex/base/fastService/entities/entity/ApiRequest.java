/*
 * A persisted description of one named api. GatewayController reads its type and then only the
 * fields that type uses, while the name, path, description and parameter texts describe the api
 * for listings and documents. AppUtil caches live rows keyed by name, so the name is the lookup
 * key for every gateway call.
 */
package com.torsarex.base.fastService.entities.entity;

import com.fasterxml.jackson.annotation.JsonFilter;
import com.torsarex.base.fastService.enums.RequestType;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;
import javax.persistence.Table;

/**
 * Api 配置：/app/{name} 按 type 执行，CRUD 类型用 entityName，custom 用 serviceName 与
 * methodName，SQL 类型用 sql
 */
@Entity
@Table(name = "__fast_api_request__")
@JsonFilter("ApiRequest")
public class ApiRequest extends BaseEntity {
    /**
     * The unique constraint keeps the name-keyed cache free of clashes; a second row with the same
     * name fails at the database.
     */
    @Column(unique = true)
    private String name;
    private String path;
    private String description;
    /**
     * Free descriptive text; the gateway never parses it.
     */
    @Column(length = 4000)
    private String requestParams;
    @Column(length = 4000)
    private String responseParams;
    /**
     * Stored as the constant's name, so renaming a RequestType constant leaves existing rows
     * unreadable.
     */
    @Enumerated(EnumType.STRING)
    private RequestType type;
    /**
     * A fully qualified class name, resolved at call time; the class must extend BaseEntity.
     */
    private String entityName;
    /**
     * A fully qualified class name whose bean is fetched from the context by type.
     */
    private String serviceName;
    /**
     * Must name a public, non-void method with one Map or RequestModel parameter.
     */
    private String methodName;
    /**
     * Named parameters written ":name" are filled from the request parameters of the same name.
     */
    @Column(length = 4000)
    private String sql;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getRequestParams() {
        return requestParams;
    }

    public void setRequestParams(String requestParams) {
        this.requestParams = requestParams;
    }

    public String getResponseParams() {
        return responseParams;
    }

    public void setResponseParams(String responseParams) {
        this.responseParams = responseParams;
    }

    public RequestType getType() {
        return type;
    }

    public void setType(RequestType type) {
        this.type = type;
    }

    public String getEntityName() {
        return entityName;
    }

    public void setEntityName(String entityName) {
        this.entityName = entityName;
    }

    public String getServiceName() {
        return serviceName;
    }

    public void setServiceName(String serviceName) {
        this.serviceName = serviceName;
    }

    public String getMethodName() {
        return methodName;
    }

    public void setMethodName(String methodName) {
        this.methodName = methodName;
    }

    public String getSql() {
        return sql;
    }

    public void setSql(String sql) {
        this.sql = sql;
    }
}
