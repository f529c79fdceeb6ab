/*
 * Drives the /fast/doc endpoints. The tests save descriptions and documents, list them, view a
 * document page and delete, and check the answers to missing parameters and unknown document ids.
 */
package com.torsarex.base.fastService.controller;

import com.torsarex.base.fastService.FastServiceTest;
import com.torsarex.base.fastService.enums.BaseErrorMsg;

import java.util.List;

import org.junit.jupiter.api.Test;
import org.springframework.test.web.servlet.request.MockMvcRequestBuilders;

import static org.hamcrest.Matchers.containsString;
import static org.hamcrest.Matchers.empty;
import static org.hamcrest.Matchers.not;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.content;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;

class DocumentControllerTest extends FastServiceTest {

    /**
     * Asserts that the saved name comes back before returning the new id.
     */
    private long saveDescription(String name, String description) throws Exception {
        return this.<Number>read(post("/fast/doc/saveDescription", "name", name, "description", description)
                .andExpect(jsonPath("$.data.name").value(name)), "$.data.id").longValue();
    }

    @Test
    void savesListsAndDeletesDescriptions() throws Exception {
        long id = saveDescription("docDescription", "kept apart");
        post("/fast/doc/getDescriptionList").andExpect(jsonPath("$.data[0].id").value(id));
        post("/fast/doc/deleteDescription", "id", id).andExpect(jsonPath("$.code").value(0));
        // The filter selects rows with the deleted id, and the match list must be empty.
        post("/fast/doc/getDescriptionList").andExpect(jsonPath("$.data[?(@.id == " + id + ")]", empty()));
    }

    @Test
    void savesListsViewsAndDeletesDocuments() throws Exception {
        // The HTML in the description lets the view check below see it escaped.
        long description = saveDescription("Shop", "<b>Shop</b> apis");
        long first = saveApi("docFirst", "getAll", "path", "/app/docFirst", "description", "all shops",
                "requestParams", "none", "responseParams", "rows of shops");
        long second = saveApi("docSecond", "getOne", "path", "/app/docSecond", "description", "one shop");
        // description.id and api[n].id bind nested and indexed properties, and the answer carries
        // a documentId of 32 lowercase hex digits.
        String documentId = read(post("/fast/doc/saveDocument", "name", "ShopDoc", "description.id", description,
                "api[0].id", first, "api[1].id", second), "$.data.documentId");
        assertTrue(documentId.matches("[0-9a-f]{32}"));
        String listed = "$.data[?(@.documentId == '" + documentId + "')]";
        // Within the listed document, the second api is docSecond, and the first api's
        // responseParams is left out of the list even though it was saved.
        post("/fast/doc/getDocumentList").andExpect(jsonPath(listed + ".api[1].name").value("docSecond"))
                .andExpect(jsonPath(listed + ".api[0].responseParams", empty()));
        mvc.perform(MockMvcRequestBuilders.get("/fast/doc/view/" + documentId))
                .andExpect(content().string(containsString("\"name\":\"ShopDoc\"")))
                .andExpect(content().string(containsString("\\u003cb\\u003eShop\\u003c/b\\u003e apis")))
                .andExpect(content().string(containsString("\"path\":\"/app/docFirst\",\"description\":\"all shops\","
                        + "\"requestParams\":\"none\",\"responseParams\":\"rows of shops\"")))
                .andExpect(content().string(not(containsString(documentId))))
                .andExpect(content().string(not(containsString("\"id\""))));
        // Deletion takes the numeric row id from the list, not the documentId.
        Number id = this.<List<Number>>read(post("/fast/doc/getDocumentList"), listed + ".id").get(0);
        post("/fast/doc/deleteDocument", "id", id).andExpect(jsonPath("$.code").value(0));
        post("/fast/doc/getDocumentList").andExpect(jsonPath(listed, empty()));
        // Once deleted, the documentId no longer produces a page.
        mvc.perform(MockMvcRequestBuilders.get("/fast/doc/view/" + documentId))
                .andExpect(content().string(not(containsString("<html"))));
    }

    @Test
    void refusesMissingParametersAndUnknownDocuments() throws Exception {
        // An empty name counts as missing.
        post("/fast/doc/saveDescription", "name", "", "description", "nameless")
                .andExpect(jsonPath("$.code").value(BaseErrorMsg.NOT_REQUIRED_PARAMETER.code));
        // A document without a description is refused with the same code.
        post("/fast/doc/saveDocument", "name", "NoDescription")
                .andExpect(jsonPath("$.code").value(BaseErrorMsg.NOT_REQUIRED_PARAMETER.code));
        // An unknown documentId produces no page.
        mvc.perform(MockMvcRequestBuilders.get("/fast/doc/view/unknown"))
                .andExpect(content().string(not(containsString("<html"))));
    }
}
