/*
 * Advice for all controllers. It answers a thrown ResponseException with a BaseResponse carrying
 * its code and message, and leaves the HTTP status at the default, so clients read the outcome
 * from code.
 */
package com.torsarex.base.fastService.exceptions;

import com.torsarex.base.fastService.entities.response.BaseResponse;

import org.springframework.web.bind.annotation.ExceptionHandler;
import org.springframework.web.bind.annotation.RestControllerAdvice;

@RestControllerAdvice
public class ResponseExceptionHandler {

    @ExceptionHandler(ResponseException.class)
    public BaseResponse handle(ResponseException e) {
        return new BaseResponse(e.getCode(), e.getMessage());
    }
}
