/*
 * Exercises the gateway endpoint at /app/{name} end to end. configure registers one API
 * configuration per gateway type, and each test then posts parameters to one of them through call,
 * which also requires a zero result code. Rows are created through the gw-save configuration and
 * read back over HTTP or directly through BaseDao, so most tests depend on save working. Each test
 * uses its own description value so that rows left behind by other tests never match its queries.
 */
package com.torsarex.base.fastService.controller;

import com.torsarex.base.fastService.FastServiceTest;
import com.torsarex.base.fastService.GatewayTestService;
import com.torsarex.base.fastService.dao.BaseDao;
import com.torsarex.base.fastService.entities.entity.ApiDocumentDescription;
import com.torsarex.base.fastService.enums.BaseErrorMsg;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.springframework.test.web.servlet.ResultActions;

import static org.hamcrest.Matchers.contains;
import static org.hamcrest.Matchers.hasSize;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;

class GatewayControllerTest extends FastServiceTest {
    private static final String TABLE = "__fast_api_document_description__";
    /**
     * Static so the configurations are saved only once per test class run, even though configure
     * runs before every test.
     */
    private static boolean configured;

    /**
     * One configuration of each type, named "gw-" and the type; the CRUD ones work on
     * ApiDocumentDescription.
     */
    @BeforeEach
    void configure() throws Exception {
        if (configured) {
            return;
        }
        for (String type : new String[]{"getOne", "getList", "getAll", "save", "update", "delete", "remove"}) {
            saveApi("gw-" + type, type, "entityName", ApiDocumentDescription.class.getName());
        }
        // The custom type names a service class and method instead of an entity; the custom test
        // expects greet to answer "Hello " followed by the name parameter.
        saveApi("gw-custom", "custom", "serviceName", GatewayTestService.class.getName(), "methodName", "greet");
        // The SQL types bind named placeholders such as :id to request parameters of the same
        // name.
        saveApi("gw-getOneBySql", "getOneBySql", "sql", "select name from " + TABLE + " where id = :id");
        saveApi("gw-getListBySql", "getListBySql", "sql", "select name from " + TABLE + " where description = :description order by id");
        saveApi("gw-executeSql", "executeSql", "sql", "update " + TABLE + " set name = :name where description = :description");
        // This name lacks the "gw-" prefix, so call cannot reach it;
        // requestHandlerChangesTheParametersAndTheAnswer posts to it directly.
        saveApi("handled-save", "save", "entityName", ApiDocumentDescription.class.getName());
        configured = true;
    }

    private ResultActions call(String type, Object... params) throws Exception {
        // The "gw-" prefix is added here, so type "save" reaches gw-save, and the test fails
        // unless $.code is 0.
        return post("/app/gw-" + type, params).andExpect(jsonPath("$.code").value(0));
    }

    private long saveRow(String name, String description) throws Exception {
        // The id is read as a Number because JSON gives an Integer or a Long depending on its
        // size.
        return this.<Number>read(call("save", "name", name, "description", description), "$.data.id").longValue();
    }

    @Test
    void saveStoresANewRowFromTheParameters() throws Exception {
        long id = saveRow("saved", "gw-save");
        assertEquals("gw-save", BaseDao.getInstance(ApiDocumentDescription.class).findById(id).get().getDescription());
    }

    @Test
    void getOneGivesTheMatchingLiveRow() throws Exception {
        long id = saveRow("one", "gw-getOne");
        call("getOne", "name", "one", "description", "gw-getOne").andExpect(jsonPath("$.data.id").value(id));
    }

    @Test
    void getListGivesAPageOfTheMatchingRows() throws Exception {
        saveRow("listA", "gw-getList");
        saveRow("listB", "gw-getList");
        // With two matching rows, page 1 with size 1 holds one row in content while totalElements
        // still counts both.
        call("getList", "description", "gw-getList", "page", 1, "size", 1)
                .andExpect(jsonPath("$.data.content", hasSize(1))).andExpect(jsonPath("$.data.totalElements").value(2));
    }

    @Test
    void getAllGivesAllMatchingRows() throws Exception {
        saveRow("allA", "gw-getAll");
        saveRow("allB", "gw-getAll");
        // contains also checks order, so the rows must come back in the order they were saved.
        call("getAll", "description", "gw-getAll").andExpect(jsonPath("$.data[*].name", contains("allA", "allB")));
    }

    @Test
    void updateChangesTheRowWithTheId() throws Exception {
        long id = saveRow("before", "gw-update");
        call("update", "id", id, "name", "after").andExpect(jsonPath("$.data").value(1));
        call("getOne", "id", id).andExpect(jsonPath("$.data.name").value("after"));
    }

    @Test
    void deleteHidesTheRowFromTheReads() throws Exception {
        long id = saveRow("deleted", "gw-delete");
        call("delete", "id", id).andExpect(jsonPath("$.data").value(1));
        call("getAll", "description", "gw-delete").andExpect(jsonPath("$.data", hasSize(0)));
        // delete only marks the row: it stays in the table with dataState 1, yet getAll above no
        // longer returns it.
        assertEquals((short) 1, BaseDao.getInstance(ApiDocumentDescription.class).findById(id).get().getDataState());
    }

    @Test
    void removeTakesTheRowOutOfTheTable() throws Exception {
        long id = saveRow("removed", "gw-remove");
        call("remove", "id", id).andExpect(jsonPath("$.data").value(1));
        assertFalse(BaseDao.getInstance(ApiDocumentDescription.class).findById(id).isPresent());
    }

    @Test
    void customCallsTheServiceMethodWithItsRequestModel() throws Exception {
        call("custom", "name", "Ann").andExpect(jsonPath("$.data").value("Hello Ann"));
    }

    @Test
    void getOneBySqlGivesOneRowAsAMap() throws Exception {
        long id = saveRow("sqlOne", "gw-getOneBySql");
        // The test expects a zero code even though "unused" has no placeholder in the SQL.
        call("getOneBySql", "id", id, "unused", 1).andExpect(jsonPath("$.data.name").value("sqlOne"));
    }

    @Test
    void getListBySqlGivesTheRowsAsMaps() throws Exception {
        saveRow("sqlA", "gw-getListBySql");
        saveRow("sqlB", "gw-getListBySql");
        call("getListBySql", "description", "gw-getListBySql").andExpect(jsonPath("$.data[*].name", contains("sqlA", "sqlB")));
    }

    @Test
    void executeSqlGivesTheCountOfRowsChanged() throws Exception {
        long id = saveRow("sqlBefore", "gw-executeSql");
        call("executeSql", "name", "sqlAfter", "description", "gw-executeSql").andExpect(jsonPath("$.data").value(1));
        // Reading through getOneBySql checks the update against the table itself.
        call("getOneBySql", "id", id).andExpect(jsonPath("$.data.name").value("sqlAfter"));
    }

    @Test
    void answersAnUnknownNameWithServiceNotExisted() throws Exception {
        post("/app/unknown").andExpect(jsonPath("$.code").value(BaseErrorMsg.SERVICE_NOT_EXISITED.code));
    }

    @Test
    void requestHandlerChangesTheParametersAndTheAnswer() throws Exception {
        // The test expects the handler to prefix the name with "handled-" and to wrap the saved
        // row under data.wrapped.
        post("/app/handled-save", "name", "x").andExpect(jsonPath("$.code").value(0))
                .andExpect(jsonPath("$.data.wrapped.name").value("handled-x"));
    }
}
