/*
 * Preset permission roles, declared as three plain enum constants with no fields.
 */
package com.torsarex.base.fastService.enums;

/**
 * 预设的权限类型
 */
public enum BaseRole {
    superAdmin, admin, dev
}
