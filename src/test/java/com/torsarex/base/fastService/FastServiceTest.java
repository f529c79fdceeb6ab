/*
 * Helpers that chain together: request builds a POST form from name-value pairs, post performs it,
 * read pulls one JsonPath value from the body, and saveApi combines all three to create an api
 * configuration.
 */
package com.torsarex.base.fastService;

import com.jayway.jsonpath.JsonPath;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.autoconfigure.web.servlet.AutoConfigureMockMvc;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.test.web.servlet.MockMvc;
import org.springframework.test.web.servlet.ResultActions;
import org.springframework.test.web.servlet.request.MockHttpServletRequestBuilder;
import org.springframework.test.web.servlet.request.MockMvcRequestBuilders;

import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;

/**
 * The application's own context with MockMvc, on the in-memory H2 of the test properties; every
 * test class extends it, so they share one context and one database.
 */
@SpringBootTest
@AutoConfigureMockMvc
public abstract class FastServiceTest {
    @Autowired
    protected MockMvc mvc;

    /**
     * A POST from 127.0.0.1 with the given name-value pairs.
     */
    protected static MockHttpServletRequestBuilder request(String url, Object... params) {
        MockHttpServletRequestBuilder request = MockMvcRequestBuilders.post(url);
        // Arguments alternate name and value and are stringified, so ("id", 5L) sends id=5; an odd
        // count throws ArrayIndexOutOfBoundsException.
        for (int i = 0; i < params.length; i += 2) {
            request.param(String.valueOf(params[i]), String.valueOf(params[i + 1]));
        }
        return request;
    }

    protected ResultActions post(String url, Object... params) throws Exception {
        return mvc.perform(request(url, params));
    }

    protected static <T> T read(ResultActions result, String path) throws Exception {
        // The caller chooses T without any check; JSON integers come back as Integer or Long
        // depending on size, which is why callers read Number.
        return JsonPath.read(result.andReturn().getResponse().getContentAsString(), path);
    }

    /**
     * Saves an api configuration through /fast/api/save and gives its id.
     */
    protected long saveApi(String name, String type, Object... params) throws Exception {
        // Puts name and type first, so saveApi("a", "getAll", "path", "/app/a") posts name=a,
        // type=getAll, path=/app/a.
        Object[] all = new Object[params.length + 4];
        System.arraycopy(new Object[]{"name", name, "type", type}, 0, all, 0, 4);
        System.arraycopy(params, 0, all, 4, params.length);
        // Asserts code 0 before reading, so a failed save stops the test here instead of at the id
        // lookup.
        return this.<Number>read(post("/fast/api/save", all).andExpect(jsonPath("$.code").value(0)), "$.data.id").longValue();
    }
}
