/*
 * Hooks for rewriting the request parameters before an API call is handled and the response after
 * it; both defaults return their input unchanged.
 */
package com.torsarex.base.fastService;

import com.torsarex.base.fastService.entities.entity.ApiRequest;
import com.torsarex.base.fastService.entities.response.BaseResponse;

import java.util.Map;

/**
 * 接口请求与响应数据处理
 */
public interface RequestHandler {

    default Map handleRequest(Map requestParams, ApiRequest request) {
        return requestParams;
    }

    default Object handleResponse(BaseResponse response, ApiRequest request) {
        return response;
    }

}
