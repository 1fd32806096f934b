package com.bralelor.sangfor.model;

/**
 * The data of POST /v1/servers: the new VMs' ids, comma-joined.
 */
public class VmCreateResult {
    private String server_ids;
    public String getServer_ids() {
        return server_ids;
    }
    public void setServer_ids(String server_ids) {
        this.server_ids = server_ids;
    }
}
