/*
 * A marker interface that gives response models the Jackson filter id responseFilter.
 */
package com.torsarex.base.fastService.entities.response;

import com.fasterxml.jackson.annotation.JsonFilter;
import com.torsarex.base.fastService.entities.Model;

@JsonFilter("responseFilter")
public interface ResponseModel extends Model {
}
