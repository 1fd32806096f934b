/*
 * Body of SangforProvider.editVmStatus, serialized with fastjson and posted to /v1/servers/action
 * as a servers object plus an action object.
 */
package com.bralelor.sangfor.model.request;

public class VmStatusEditRequest {
    private Servers servers;
    private Action action;

    public void setServers(Servers servers) {
        this.servers = servers;
    }
    public Servers getServers() {
        return servers;
    }

    public void setAction(Action action) {
        this.action = action;
    }
    public Action getAction() {
        return action;
    }
}
