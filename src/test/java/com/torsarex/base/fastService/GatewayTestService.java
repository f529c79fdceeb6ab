/*
 * A service bean with two methods that meet the gateway's reflective lookup: a public, non-void
 * method taking one RequestModel, and another taking one Map.
 */
package com.torsarex.base.fastService;

import com.torsarex.base.fastService.entities.request.RequestModel;

import java.util.List;
import java.util.Map;

import org.springframework.stereotype.Service;

/**
 * An application's service, as the gateway's custom type calls it.
 */
@Service
public class GatewayTestService {

    /**
     * The gateway converts the request map into a Greeting before calling this.
     */
    public String greet(Greeting greeting) {
        return "Hello " + greeting.getName();
    }

    public List<?> greetAll(Map<String, Object> params) {
        // A missing name gives "Hello null".
        return List.of("Hello " + params.get("name"));
    }

    public static class Greeting implements RequestModel {
        private String name;
        /** Collections that name no element class. */
        private List tags;
        private List<?> notes;

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }
    }
}
