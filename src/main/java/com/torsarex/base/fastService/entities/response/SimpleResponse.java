/*
 * A success response whose data is a HashMap created at construction. put adds entries to it, and
 * the last value put for a key wins.
 */
package com.torsarex.base.fastService.entities.response;

import java.util.HashMap;
import java.util.Map;

/**
 * data 为键值对的成功响应
 */
public class SimpleResponse extends BaseResponse {

    public SimpleResponse() {
        super(new HashMap<String, Object>());
    }

    @SuppressWarnings("unchecked")
    public void put(String key, Object value) {
        ((Map<String, Object>) getData()).put(key, value);
    }
}
