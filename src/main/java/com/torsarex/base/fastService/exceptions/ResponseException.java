/*
 * Unchecked, so it crosses @Transactional boundaries without being declared and, under Spring's
 * default rules, marks the transaction for rollback.
 */
package com.torsarex.base.fastService.exceptions;

import com.torsarex.base.fastService.ErrorMsg;

/**
 * 携带错误码的业务异常，由 {@link ResponseExceptionHandler} 转为响应
 */
public class ResponseException extends RuntimeException {
    private final int code;

    public ResponseException(ErrorMsg errorMsg) {
        this(errorMsg.getCode(), errorMsg.getMessage());
    }

    public ResponseException(int code, String message) {
        super(message);
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
