/*
 * An entity row holding a name and a free-text description, with id and dataState inherited from
 * BaseEntity. Its @JsonFilter id matches no registered filter, so the shared mapper writes every
 * property unless a caller supplies a filter under that id.
 */
package com.torsarex.base.fastService.entities.entity;

import com.fasterxml.jackson.annotation.JsonFilter;

import javax.persistence.Entity;
import javax.persistence.Table;

@Entity
@Table(name = "__fast_api_document_description__")
@JsonFilter("ApiDocumentDescription")
public class ApiDocumentDescription extends BaseEntity {
    private String name;
    private String description;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }
}
