/*
 * A runtime-retained field annotation whose single value carries a description that reflection can
 * read.
 */
package com.torsarex.base.fastService.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 字段注释，getModelInfo 输出为字段描述
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface Comment {
    String value();
}
