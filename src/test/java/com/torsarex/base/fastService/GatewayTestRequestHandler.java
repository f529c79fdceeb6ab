/*
 * The application hook for every gateway call, registered as a component: both methods test the
 * api name and leave any other api untouched.
 */
package com.torsarex.base.fastService;

import com.torsarex.base.fastService.entities.entity.ApiRequest;
import com.torsarex.base.fastService.entities.response.BaseResponse;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.springframework.stereotype.Component;

/**
 * An application's request handler: it changes the parameters and the answer of the apis whose
 * name starts with "handled", and passes the others through.
 */
@Component
public class GatewayTestRequestHandler implements RequestHandler {

    @Override
    @SuppressWarnings("unchecked")
    public Map handleRequest(Map requestParams, ApiRequest request) {
        if (!request.getName().startsWith("handled")) {
            return requestParams;
        }
        // The copy leaves the incoming map intact, and "Ann" becomes "handled-Ann"; a missing name
        // becomes "handled-null".
        Map params = new HashMap<>(requestParams);
        params.put("name", "handled-" + requestParams.get("name"));
        return params;
    }

    @Override
    public Object handleResponse(BaseResponse response, ApiRequest request) {
        // A plain map is returned, so the gateway wraps it as the data of a new success response.
        return request.getName().startsWith("handled") ? Collections.singletonMap("wrapped", response.getData()) : response;
    }
}
