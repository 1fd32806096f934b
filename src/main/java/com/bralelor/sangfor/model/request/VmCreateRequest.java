/*
 * Holds the six fields of a new VM, all strings, which depend on each other: vtp_id must be the
 * template of the desktop rc_id, and run_id, storage_id and network_id must come from the lookups
 * for that template, as createRequest in the tests does. A network id the template does not offer
 * gives result "false".
 */
package com.bralelor.sangfor.model.request;

/**
 * POST body of /v1/servers, built from the ids that the lookups give.
 */
public class VmCreateRequest {
    private String name;
    private String rc_id;
    private String vtp_id;
    private String run_id;
    private String storage_id;
    private String network_id;
    public String getName() {
        return name;
    }
    public void setName(String name) {
        this.name = name;
    }
    public String getRc_id() {
        return rc_id;
    }
    public void setRc_id(String rc_id) {
        this.rc_id = rc_id;
    }
    public String getVtp_id() {
        return vtp_id;
    }
    public void setVtp_id(String vtp_id) {
        this.vtp_id = vtp_id;
    }
    public String getRun_id() {
        return run_id;
    }
    public void setRun_id(String run_id) {
        this.run_id = run_id;
    }
    public String getStorage_id() {
        return storage_id;
    }
    public void setStorage_id(String storage_id) {
        this.storage_id = storage_id;
    }
    public String getNetwork_id() {
        return network_id;
    }
    public void setNetwork_id(String network_id) {
        this.network_id = network_id;
    }
}
