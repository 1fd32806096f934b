/*
 * Request body that SangforProvider.associatedPolicy serializes with fastjson and sends as a PUT
 * to /v1/servers/bind_policy.
 */
package com.bralelor.sangfor.model.request;

public class AssociatedPolicyRequest {

    private String vmids;
    /**
     * policy_id and enable are boxed Integers so they can be left null. fastjson drops null fields
     * by default, so a null value is simply absent from the body.
     */
    private Integer policy_id;
    private String policy_name;
    private Integer enable;

    public String getVmids() {
        return vmids;
    }

    public void setVmids(String vmids) {
        this.vmids = vmids;
    }

    public Integer getPolicy_id() {
        return policy_id;
    }

    public void setPolicy_id(Integer policy_id) {
        this.policy_id = policy_id;
    }

    public String getPolicy_name() {
        return policy_name;
    }

    public void setPolicy_name(String policy_name) {
        this.policy_name = policy_name;
    }

    public Integer getEnable() {
        return enable;
    }

    public void setEnable(Integer enable) {
        this.enable = enable;
    }

    public AssociatedPolicyRequest(String vmids, Integer policy_id, String policy_name, Integer enable) {

        this.vmids = vmids;
        this.policy_id = policy_id;
        this.policy_name = policy_name;
        this.enable = enable;
    }
}
