/*
 * Contract for an error that carries a numeric code and a message text.
 */
package com.torsarex.base.fastService;

/**
 * 错误信息接口
 */
public interface ErrorMsg {

    int getCode();

    String getMessage();
}
