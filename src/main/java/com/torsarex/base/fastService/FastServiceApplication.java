/*
 * Boots the Spring application from main and adds one bean, which Spring Boot's Jackson
 * auto-configuration applies to the shared mapper builder before that mapper is built.
 */
package com.torsarex.base.fastService;

import com.fasterxml.jackson.databind.ser.impl.SimpleFilterProvider;

import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.boot.autoconfigure.jackson.Jackson2ObjectMapperBuilderCustomizer;
import org.springframework.context.annotation.Bean;

@SpringBootApplication
public class FastServiceApplication {
    public static void main(String[] args) {
        SpringApplication.run(FastServiceApplication.class, args);
    }

    /**
     * The shared mapper writes a @JsonFilter class with no registered filter with all its
     * properties instead of throwing.
     */
    @Bean
    public Jackson2ObjectMapperBuilderCustomizer jsonFilterCustomizer() {
        // The provider holds no filters, so every @JsonFilter id is unknown and falls through to
        // writing all properties.
        return builder -> builder.filters(new SimpleFilterProvider().setFailOnUnknownId(false));
    }
}
