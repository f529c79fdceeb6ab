package com.torsarex.base.fastService;

import com.torsarex.base.fastService.entities.request.RequestModel;

import org.springframework.stereotype.Service;

/**
 * An application's service, as the gateway's custom type calls it.
 */
@Service
public class GatewayTestService {

    public String greet(Greeting greeting) {
        return "Hello " + greeting.getName();
    }

    public static class Greeting implements RequestModel {
        private String name;

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }
    }
}
