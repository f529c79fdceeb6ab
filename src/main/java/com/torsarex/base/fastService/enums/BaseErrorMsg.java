/*
 * Error codes paired with messages, given to ResponseException or BaseResponse.errorResponse. The
 * public fields let callers read a code directly, as the tests do when comparing against $.code.
 */
package com.torsarex.base.fastService.enums;

import com.torsarex.base.fastService.ErrorMsg;

/**
 * 基础错误信息
 */
public enum BaseErrorMsg implements ErrorMsg {
    SERVER_ERROR(500, "服务器异常"),
    /**
     * The code travels in the response body; the HTTP status is left untouched.
     */
    SERVICE_NOT_EXISITED(404, "服务不存在"),
    DATA_NOT_EXISTED(1001, "数据不存在"),
    NOT_REQUIRED_PARAMETER(1002, "缺少必要参数");

    public final int code;
    public final String message;

    BaseErrorMsg(int code, String message) {
        this.code = code;
        this.message = message;
    }

    @Override
    public int getCode() {
        return code;
    }

    @Override
    public String getMessage() {
        return message;
    }
}
