/*
 * An immutable envelope of code, message and data, serialized through its getters. The data
 * constructors always give code 0 and "success", while the code-and-message constructor always
 * leaves data null.
 */
package com.torsarex.base.fastService.entities.response;

import com.torsarex.base.fastService.ErrorMsg;

/**
 * 统一响应：code 为 0 表示成功
 */
public class BaseResponse {
    private final int code;
    private final String message;
    private final Object data;

    public BaseResponse() {
        // A success with no data.
        this(null);
    }

    public BaseResponse(Object data) {
        this.code = 0;
        this.message = "success";
        this.data = data;
    }

    /**
     * Used for errors; nothing here stops a caller from passing 0.
     */
    public BaseResponse(int code, String message) {
        this.code = code;
        this.message = message;
        this.data = null;
    }

    public static BaseResponse errorResponse(ErrorMsg errorMsg) {
        return new BaseResponse(errorMsg.getCode(), errorMsg.getMessage());
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    public Object getData() {
        return data;
    }
}
