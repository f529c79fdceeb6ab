/*
 * Declares a single POST endpoint at /app/{requestName} that binds the path segment as the request
 * name and the request parameters as a map.
 */
package com.torsarex.base.fastService.service;

import com.torsarex.base.fastService.entities.response.BaseResponse;

import java.util.Map;

import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestParam;

/**
 * 基础请求接口
 */
public interface GatewayService {
    @PostMapping("/app/{requestName}")
    BaseResponse requestByName(@PathVariable("requestName") String requestName, @RequestParam Map params);
}
