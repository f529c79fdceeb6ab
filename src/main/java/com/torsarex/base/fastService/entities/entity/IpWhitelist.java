/*
 * JPA entity mapped to the __fast_ip_whitelist__ table, holding one IP address string per row.
 */
package com.torsarex.base.fastService.entities.entity;

import javax.persistence.Entity;
import javax.persistence.Table;

@Entity
@Table(name = "__fast_ip_whitelist__")
public class IpWhitelist extends BaseEntity {
    /**
     * Stored as a plain column by default mapping; the setter applies no format check.
     */
    private String ip;

    public String getIp() {
        return ip;
    }

    public void setIp(String ip) {
        this.ip = ip;
    }
}
