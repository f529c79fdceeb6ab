/*
 * Stores a named API document that links one description and a list of API requests, with a
 * documentId lookup key derived from the name. Jackson serializes it under the filter id
 * ApiDocument.
 */
package com.torsarex.base.fastService.entities.entity;

import com.fasterxml.jackson.annotation.JsonFilter;
import com.torsarex.base.fastService.entities.response.ResponseModel;

import java.nio.charset.StandardCharsets;
import java.util.List;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.JoinTable;
import javax.persistence.ManyToMany;
import javax.persistence.ManyToOne;
import javax.persistence.PrePersist;
import javax.persistence.Table;

import org.hibernate.annotations.DynamicInsert;
import org.hibernate.annotations.DynamicUpdate;
import org.springframework.util.DigestUtils;

@Entity
@DynamicInsert
@DynamicUpdate
@Table(name = "__fast_api_document__")
@JsonFilter("ApiDocument")
public class ApiDocument extends BaseEntity implements ResponseModel {
    /**
     * Names are unique, and the derived documentId depends on the name.
     */
    @Column(unique = true)
    private String name;
    @ManyToOne
    private ApiDocumentDescription description;
    /**
     * Eager fetching loads the linked requests together with the document.
     */
    @ManyToMany(fetch = FetchType.EAGER)
    @JoinTable(name = "__fast_api_ref_document_api__")
    private List<ApiRequest> api;
    @Column(unique = true)
    private String documentId;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public ApiDocumentDescription getDescription() {
        return description;
    }

    public void setDescription(ApiDocumentDescription description) {
        this.description = description;
    }

    public String getDocumentId() {
        // The key is computed only once, as the 32-character MD5 hex of the name plus a fixed
        // suffix. A later name change does not update it, and a null name hashes as
        // "null@fast-server$".
        if (documentId == null) {
            documentId = DigestUtils.md5DigestAsHex((name + "@fast-server$").getBytes(StandardCharsets.UTF_8));
        }
        return documentId;
    }

    /**
     * Derives the id before the row is stored, as the fields are mapped directly.
     */
    @PrePersist
    private void deriveDocumentId() {
        getDocumentId();
    }

    public void setDocumentId(String documentId) {
        this.documentId = documentId;
    }

    public List<ApiRequest> getApi() {
        return api;
    }

    public void setApi(List<ApiRequest> api) {
        this.api = api;
    }
}
