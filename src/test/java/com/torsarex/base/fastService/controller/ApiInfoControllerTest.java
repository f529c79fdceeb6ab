/*
 * Drives the /fast/api endpoints through MockMvc. The tests save configurations, read and list
 * them, delete one, rename one, check the model description, and check that only whitelisted
 * addresses are admitted.
 */
package com.torsarex.base.fastService.controller;

import com.torsarex.base.fastService.FastServiceTest;
import com.torsarex.base.fastService.GatewayTestService;
import com.torsarex.base.fastService.dao.BaseDao;
import com.torsarex.base.fastService.entities.entity.IpWhitelist;
import com.torsarex.base.fastService.enums.BaseErrorMsg;

import org.junit.jupiter.api.Test;
import org.springframework.transaction.annotation.Transactional;

import static org.hamcrest.Matchers.contains;
import static org.hamcrest.Matchers.hasKey;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;

class ApiInfoControllerTest extends FastServiceTest {

    @Test
    void savesReadsListsAndDeletesApis() throws Exception {
        // A getAll over ApiDocumentDescription, so the gateway call further down has an entity to
        // read.
        long first = saveApi("infoFirst", "getAll", "path", "/app/infoFirst", "description", "all rows",
                "entityName", "com.torsarex.base.fastService.entities.entity.ApiDocumentDescription");
        // Has no entityName and is never called through the gateway.
        long second = saveApi("infoSecond", "getOne", "path", "/app/infoSecond", "description", "one row");
        post("/fast/api/getInfo", "id", first).andExpect(jsonPath("$.data.name").value("infoFirst"))
                .andExpect(jsonPath("$.data.type").value("getAll"));
        // The list puts the newer id first.
        post("/fast/api/getList").andExpect(jsonPath("$.data[0].id").value(second))
                .andExpect(jsonPath("$.data[1].id").value(first));
        // The api list carries the path but leaves type out.
        post("/fast/api/getApiList").andExpect(jsonPath("$.data[0].path").value("/app/infoSecond"))
                .andExpect(jsonPath("$.data[0].type").doesNotExist());
        post("/fast/api/delete", "id", second).andExpect(jsonPath("$.code").value(0));
        post("/fast/api/getList").andExpect(jsonPath("$.data[0].id").value(first));
        // The gateway finds the configuration by name and runs its getAll.
        post("/app/infoFirst").andExpect(jsonPath("$.code").value(0));
        // Saving with an existing id changes that row. Afterwards the old name no longer resolves,
        // so the gateway answers the not-existed code.
        post("/fast/api/save", "id", first, "name", "infoRenamed", "type", "getAll");
        post("/app/infoFirst").andExpect(jsonPath("$.code").value(BaseErrorMsg.SERVICE_NOT_EXISITED.code));
    }

    @Test
    void describesTheModelsAndServicesUnderTheClasspathRoot() throws Exception {
        // Each service method is listed as its parameter type, "java.lang.Object" and a word,
        // which is "info" for greet and "list" for greetAll.
        post("/fast/api/getModelInfo").andExpect(jsonPath("$.data.entityInfo").isMap())
                .andExpect(jsonPath("$.data.responseInfo").isMap())
                .andExpect(jsonPath("$.data.requestInfo", hasKey(GatewayTestService.Greeting.class.getName())))
                .andExpect(jsonPath("$.data.serviceInfo['" + GatewayTestService.class.getName() + "'].greet",
                        contains(GatewayTestService.Greeting.class.getName(), "java.lang.Object", "info")))
                .andExpect(jsonPath("$.data.serviceInfo['" + GatewayTestService.class.getName() + "'].greetAll",
                        contains("java.util.Map", "java.lang.Object", "list")));
    }

    @Test
    void answersAnUnknownIdWithDataNotExisted() throws Exception {
        // Identity ids are never negative, so -1 matches no row.
        post("/fast/api/getInfo", "id", -1).andExpect(jsonPath("$.code").value(BaseErrorMsg.DATA_NOT_EXISTED.code));
    }

    /**
     * The rollback after the test removes the whitelist rows, so later tests on the shared
     * database see none.
     */
    @Test
    @Transactional
    void admitsOnlyWhitelistedAddresses() throws Exception {
        mvc.perform(request("/fast/api/getList").with(r -> { r.setRemoteAddr("10.0.0.9"); return r; }))
                .andExpect(jsonPath("$.code").value(BaseErrorMsg.SERVICE_NOT_EXISITED.code));
        for (String ip : new String[]{"10.0.0.7", "127.0.0.1"}) {
            IpWhitelist row = new IpWhitelist();
            row.setIp(ip);
            BaseDao.getInstance(IpWhitelist.class).save(row);
        }
        mvc.perform(request("/fast/api/getList").with(r -> { r.setRemoteAddr("10.0.0.7"); return r; }))
                .andExpect(jsonPath("$.code").value(0));
    }
}
