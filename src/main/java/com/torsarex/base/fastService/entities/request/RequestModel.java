/*
 * A marker interface for request models; it has no members of its own.
 */
package com.torsarex.base.fastService.entities.request;

import com.torsarex.base.fastService.entities.Model;

public interface RequestModel extends Model {
}
