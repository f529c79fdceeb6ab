/*
 * Kinds of request as plain enum constants; getOneBySql, getListBySql and executeSql sit apart as
 * a second group.
 */
package com.torsarex.base.fastService.enums;

/**
 * 请求类型
 */
public enum RequestType {
    getOne,
    getList,
    getAll,
    save,
    update,
    delete,
    remove,
    custom,

    getOneBySql,
    getListBySql,
    executeSql,
}
