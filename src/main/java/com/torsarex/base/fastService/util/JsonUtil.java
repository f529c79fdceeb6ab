/*
 * Hands out the application's ObjectMapper bean, either shared as it is or as a copy that callers
 * may reconfigure.
 */
package com.torsarex.base.fastService.util;

import com.fasterxml.jackson.databind.ObjectMapper;

public class JsonUtil {
    public static ObjectMapper getJsonParser() {
        return AppUtil.getBean(ObjectMapper.class);
    }

    public static ObjectMapper createJsonParser() {
        return AppUtil.getBean(ObjectMapper.class).copy();
    }
}
