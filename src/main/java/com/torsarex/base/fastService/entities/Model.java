/*
 * A marker interface with no members, which the request and response models extend.
 */
package com.torsarex.base.fastService.entities;

public interface Model {
}
