/*
 * Serves API documents stored by DocumentService, both as a public HTML page and through POST
 * endpoints that manage documents and their descriptions. The page endpoint looks a document up by
 * its documentId, serializes it with Jackson property filters, escapes the JSON and puts it into a
 * classpath HTML template. Each POST endpoint calls ApiInfoService.checkAuth before doing anything
 * else and wraps its result in a BaseResponse. Jackson filter ids come from @JsonFilter on the
 * entities, so a filter registered here must match those ids to take effect.
 */
package com.torsarex.base.fastService.controller;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.ser.impl.SimpleBeanPropertyFilter;
import com.fasterxml.jackson.databind.ser.impl.SimpleFilterProvider;
import com.torsarex.base.fastService.entities.entity.ApiDocument;
import com.torsarex.base.fastService.entities.entity.ApiDocumentDescription;
import com.torsarex.base.fastService.entities.response.BaseResponse;
import com.torsarex.base.fastService.enums.BaseErrorMsg;
import com.torsarex.base.fastService.exceptions.ResponseException;
import com.torsarex.base.fastService.service.ApiInfoService;
import com.torsarex.base.fastService.service.DocumentService;
import com.torsarex.base.fastService.util.JsonUtil;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.core.io.ClassPathResource;
import org.springframework.stereotype.Controller;
import org.springframework.util.StreamUtils;
import org.springframework.util.StringUtils;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.ResponseBody;

@Controller
@RequestMapping(path = "/fast/doc")
public class DocumentController {
    @Autowired
    private DocumentService service;
    @Autowired
    private ApiInfoService infoService;

    /**
     * Unlike the POST endpoints it does not call checkAuth, and an unknown documentId throws
     * ResponseException instead of returning an error response.
     */
    @RequestMapping(value = "/view/{documentId}", produces = "text/html")
    @ResponseBody
    public String getDocRoot(@PathVariable String documentId) throws Exception {
        ApiDocument apiDocument = service.getDocumentBySignId(documentId);
        if (apiDocument == null) {
            throw new ResponseException(BaseErrorMsg.SERVICE_NOT_EXISITED);
        }
        // The template is read on every request and must contain the literal ${json} placeholder
        // filled in below.
        ClassPathResource resource = new ClassPathResource("/META-INF/resources/fast/templates/api/docs/index.html");
        String html;
        try (InputStream inputStream = resource.getInputStream()) {
            html = StreamUtils.copyToString(inputStream, StandardCharsets.UTF_8);
        }
        ObjectMapper json = JsonUtil.createJsonParser();
        SimpleFilterProvider filterProvider = new SimpleFilterProvider();
        // With this false, a filter id that is not registered here, such as responseFilter,
        // serializes all properties instead of throwing.
        filterProvider.setFailOnUnknownId(false);
        // Only the listed properties are written, so the entity id and documentId never reach the
        // page.
        filterProvider.addFilter("ApiDocument", SimpleBeanPropertyFilter.filterOutAllExcept("name", "description", "api"));
        filterProvider.addFilter("ApiDocumentDescription", SimpleBeanPropertyFilter.filterOutAllExcept("name", "description"));
        filterProvider.addFilter("ApiRequest", SimpleBeanPropertyFilter.filterOutAllExcept("name", "path", "description", "requestParams", "responseParams"));
        json.setFilterProvider(filterProvider);
        // The JSON is escaped before insertion so it can sit inside an inline script block.
        String jsonString = escapeForScript(json.writeValueAsString(apiDocument));
        // String.replace swaps every occurrence of the placeholder, not just the first.
        html = html.replace("${json}", jsonString);
        return html;
    }

    @PostMapping("/getDescriptionList")
    @ResponseBody
    public BaseResponse getDocDescriptions() {
        checkAuth();
        return new BaseResponse(service.getDocDescriptions());
    }

    @PostMapping("/saveDescription")
    @ResponseBody
    public BaseResponse saveDescription(ApiDocumentDescription description) {
        checkAuth();
        // A null or empty name gets an error response rather than an exception.
        if (description == null || StringUtils.isEmpty(description.getName())) {
            return BaseResponse.errorResponse(BaseErrorMsg.NOT_REQUIRED_PARAMETER);
        }
        return new BaseResponse(service.saveDescription(description));
    }

    @PostMapping("/deleteDescription")
    @ResponseBody
    public BaseResponse deleteDescription(Long id) {
        checkAuth();
        service.deleteDescription(id);
        return new BaseResponse();
    }

    @PostMapping("/getDocumentList")
    @ResponseBody
    public String getDocumentList() throws Exception {
        checkAuth();
        BaseResponse response = new BaseResponse(service.getDocumentList());
        ObjectMapper json = JsonUtil.createJsonParser();
        SimpleFilterProvider filterProvider = new SimpleFilterProvider();
        filterProvider.setFailOnUnknownId(false);
        // The list view keeps only the listed ApiRequest fields, including id, which the page view
        // leaves out.
        filterProvider.addFilter("ApiRequest", SimpleBeanPropertyFilter.filterOutAllExcept("id", "name", "path", "description"));
        json.setFilterProvider(filterProvider);
        return json.writeValueAsString(response);
    }

    @PostMapping("/saveDocument")
    @ResponseBody
    public BaseResponse saveDocument(ApiDocument document) {
        checkAuth();
        // A document also needs a non-null description; the name alone is not enough.
        if (document == null || StringUtils.isEmpty(document.getName()) || document.getDescription() == null) {
            return BaseResponse.errorResponse(BaseErrorMsg.NOT_REQUIRED_PARAMETER);
        }
        return new BaseResponse(service.saveDocument(document));
    }

    @PostMapping("/deleteDocument")
    @ResponseBody
    public BaseResponse deleteDocument(Long id) {
        checkAuth();
        service.deleteDocument(id);
        return new BaseResponse();
    }

    private void checkAuth() {
        infoService.checkAuth();
    }

    private static String escapeForScript(String jsonString) {
        return jsonString.replace("<", "\\u003c")
                .replace(">", "\\u003e")
                .replace("&", "\\u0026")
                .replace("\u2028", "\\u2028")
                .replace("\u2029", "\\u2029");
    }
}
