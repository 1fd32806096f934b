package com.bralelor.sangfor.model.request;

/**
 * Comma-joined VM ids: the body of DELETE /v1/servers and the servers key of VmStatusEditRequest.
 */
public class Servers {
    private String ids;
    public String getIds() {
        return ids;
    }
    public void setIds(String ids) {
        this.ids = ids;
    }
}
