/*
 * Static wrappers around the Sangfor REST API: every method takes an env string that it passes to
 * SangforHttpUtils, builds a path, sends the call and maps the JSON reply with fastjson. Most
 * single-request reads pull the data object into model types and return an empty list or object
 * when the reply is empty. Paged lists go through two shared loop helpers that throw instead.
 * Write methods serialize a request bean as the body and return a map whose result is "success" or
 * "false" from error_code, with msg from error_message and, for some calls, a parsed data entry.
 */
package com.bralelor.sangfor.provider;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.bralelor.commons.utils.LogUtil;
import com.bralelor.sangfor.model.ExclusiveDesktop;
import com.bralelor.sangfor.model.NetworksDetails;
import com.bralelor.sangfor.model.PolicyGroupDetails;
import com.bralelor.sangfor.model.ResourceGroup;
import com.bralelor.sangfor.model.RoleDetails;
import com.bralelor.sangfor.model.RunDetails;
import com.bralelor.sangfor.model.StoragesDetails;
import com.bralelor.sangfor.model.UserDetails;
import com.bralelor.sangfor.model.UserGroupDetails;
import com.bralelor.sangfor.model.VirtualMachine;
import com.bralelor.sangfor.model.VmCreateResult;
import com.bralelor.sangfor.model.VmDetails;
import com.bralelor.sangfor.model.VmSchedule;
import com.bralelor.sangfor.model.request.AssociatedPolicyRequest;
import com.bralelor.sangfor.model.request.AssociatedUserRequest;
import com.bralelor.sangfor.model.request.RoleEditRequest;
import com.bralelor.sangfor.model.request.Servers;
import com.bralelor.sangfor.model.request.VmCreateRequest;
import com.bralelor.sangfor.model.request.VmStatusEditRequest;
import com.bralelor.sangfor.utils.SangforHttpUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.springframework.stereotype.Service;

/**
 * Marked as a Spring service, yet every method is static, so calls go through the class and no
 * instance state exists.
 */
@Service
public class SangforProvider {
    /**
     * Returns true only when a non-blank token comes back for env. Exceptions from the token call
     * propagate to the caller.
     */
    public static boolean validateAccount(String env) throws Exception {
        return StringUtils.isNotBlank(SangforHttpUtils.getSangforToken(env));
    }

    // 获取所有云资源组
    public static List<ResourceGroup> getAllResourceGroup(String env) throws Exception {
        // A null or empty reply yields an empty mutable list. Otherwise data must be a JSON array,
        // which is re-serialized and parsed as ResourceGroup items.
        String response = SangforHttpUtils.httpGet(env, "/v1/resources_group");
        if(StringUtils.isEmpty(response)){
            return new ArrayList<>();
        }
        Map<String, Object> mapTypes = JSON.parseObject(response);
        return JSON.parseArray(((JSONArray)mapTypes.get("data")).toJSONString(), ResourceGroup.class);
    }

    // 获取所有专属桌面池
    public static List<ExclusiveDesktop> getAllExclusiveDesktop(String env, String group_id) throws Exception {
        // The group id is spliced into the path with String.replace, so a null group_id throws
        // NullPointerException before any request. The items are read from data.resources.
        String response = SangforHttpUtils.httpGet(env, "/v1/resources/list/{group_id}".replace("{group_id}", group_id));
        if(StringUtils.isEmpty(response)){
            return new ArrayList<>();
        }
        Map<String, Object> mapTypes = JSON.parseObject(response);
        return JSON.parseArray(((JSONArray) ((JSONObject)mapTypes.get("data")).get("resources")).toJSONString(), ExclusiveDesktop.class);
    }

    // 获取VMP详情
    public static Map<String, Object> getVmDetails(String env, String vmId) throws Exception {
        // Unlike the list reads, this returns a status map. An empty reply gives an empty map with
        // no result key, so callers must check for that case separately.
        String response = SangforHttpUtils.httpGet(env, "/v1/servers/detail/{vmId}".replace("{vmId}", vmId));
        if(StringUtils.isEmpty(response)){
            return new HashMap<>();
        }
        Map<String, Object> mapTypes = JSON.parseObject(response);
        // Both keys must exist in the reply, since toString on a missing value throws
        // NullPointerException. error_code is compared as text, so a numeric 0 and a string "0"
        // both count as success.
        String error_message  = mapTypes.get("error_message").toString();
        String error_code  = mapTypes.get("error_code").toString();
        Map<String,Object> map = new HashMap<>();
        map.put("result","success");
        map.put("msg",error_message);

        // Example: error_code 0 gives result "success" with a VmDetails under data. error_code 1
        // gives result "false", msg holding the server text, and no data key.
        if (!"0".equals(error_code)){
            map.put("result","false");
        }
        else {
            VmDetails vmDetails = JSON.parseObject(((JSONObject) mapTypes.get("data")).toJSONString(), VmDetails.class);
            map.put("data",vmDetails);
        }
        return map;
    }

    // 获取专属桌面详情
    public static ExclusiveDesktop getExclusiveDesktopDetails(String env, String resource_id) throws Exception {
        // An empty reply returns a freshly constructed ExclusiveDesktop rather than null. The
        // record itself sits at data.resource.
        String response = SangforHttpUtils.httpGet(env, "/v1/resources/{resource_id}".replace("{resource_id}", resource_id));
        if(StringUtils.isEmpty(response)){
            return new ExclusiveDesktop();
        }
        Map<String, Object> mapTypes = JSON.parseObject(response);
        return JSON.parseObject(((JSONObject)((JSONObject) mapTypes.get("data")).get("resource")).toJSONString(), ExclusiveDesktop.class);
    }

    // 获取虚拟机
    public static List<VirtualMachine> getVirtualMachineByResourceId(String env, String resource_id) throws Exception{
        // The resource id is put into the rcid query parameter, which is why the helper that
        // appends "&page=" is used. VM lists use the data and totalCount keys rather than list and
        // total_count.
        String uri = "/v1/resource/servers?rcid={rcid}".replace("{rcid}", resource_id);
        return  getPageResource(env, uri, VirtualMachine.class, "data", "totalCount");
    }

    /**
     * Fetches every page of size 100 and concatenates the items. Each reply's data.total gives the
     * total count, and data.listName gives the page items, parsed as c. The loop test multiplies
     * the page number before incrementing it, so for 250 items it requests pages 1, 2 and 3 (250 >
     * 100, 250 > 200, then 250 > 300 fails) and stops. A total of 0 still costs one request. The
     * uri must already contain a query string, because parameters are appended with "&".
     */
    private static <T> List<T> getPageResource(String env, String uri, Class c, String listName, String total) throws Exception {
        List returnLists = new ArrayList();
        int page_size = 100;
        int page = 1;
        Integer totalCount = 0;
        try {
            do {
                String path = uri + "&page=" + page + "&page_size=" + page_size;
                String result = SangforHttpUtils.httpGet(env, path);
                // A null reply aborts the whole read, and pages already collected are discarded.
                if (result == null) {
                    throw new Exception("获取深信服数据失败。");
                }
                Map<String, Object> mapTypes = JSON.parseObject(result);
                totalCount = Integer.valueOf(((JSONObject) mapTypes.get("data")).get(total).toString());
                returnLists.addAll(JSON.parseArray(((JSONArray) ((JSONObject) mapTypes.get("data")).get(listName)).toJSONString(), c));
            } while (totalCount > (page++ * page_size));
            return returnLists;
        }
        catch (Exception e){
            // Any failure, including a null reply or a missing key, is logged with its stack trace
            // and replaced by a plain Exception with a fixed message, so callers see no cause
            // chain.
            LogUtil.getLogger().error("分页获取数据异常:", e);
            throw new Exception("获取深信服数据失败。");
        }
    }

    /**
     * Same paging loop as getPageResource, but for paths with no query string. It starts the
     * parameters with "?", so a uri that already has a query would get a second "?".
     */
    private static <T> List<T> getPageResourceWithoutQuery(String env, String uri, Class c, String listName, String total) throws Exception {
        List returnLists = new ArrayList();
        int page_size = 100;
        int page = 1;
        Integer totalCount = 0;
        try {
            do {
                String path = uri + "?page=" + page + "&page_size=" + page_size;
                String result = SangforHttpUtils.httpGet(env, path);
                if (result == null) {
                    throw new Exception("获取深信服数据失败。");
                }
                Map<String, Object> mapTypes = JSON.parseObject(result);
                totalCount = Integer.valueOf(((JSONObject) mapTypes.get("data")).get(total).toString());
                returnLists.addAll(JSON.parseArray(((JSONArray) ((JSONObject) mapTypes.get("data")).get(listName)).toJSONString(), c));
            } while (totalCount > (page++ * page_size));
            return returnLists;
        }
        catch (Exception e){
            LogUtil.getLogger().error("分页获取数据异常:", e);
            throw new Exception("获取深信服数据失败。");
        }
    }

    // 编辑VMP电源状态
    public static Map<String,String> editVmStatus(String env, VmStatusEditRequest vmStatusEditRequest) throws Exception {
        // The request bean becomes the POST body. There is no empty-reply check here, and the
        // success rule is the same as getVmDetails but with no data entry.
        String response = SangforHttpUtils.httpPost(env, "/v1/servers/action", JSONObject.toJSONString(vmStatusEditRequest));
        String error_message  = JSONObject.parseObject(response).get("error_message").toString();
        String error_code = JSONObject.parseObject(response).get("error_code").toString();
        Map<String,String> map  = new HashMap<>();
        map.put("result","success");
        map.put("msg",error_message);
        if (!"0".equals(error_code)){
            map.put("result","false");
        }
        return map;
    }

    // 获取用户信息
    public static List<UserDetails> getUsers(String env) throws Exception {
        // The fixed group_id query parameter lets getPageResource add its paging with "&". User
        // pages use the list and total_count keys, as does getUserGroups below.
        return getPageResource(env, "/v1/users?group_id=-100", UserDetails.class, "list", "total_count");
    }

    // 获取所有用户组详情
    public static List<UserGroupDetails> getUserGroups(String env) throws Exception {
        return getPageResource(env, "/v1/user_groups?group_id=-100", UserGroupDetails.class, "list", "total_count");
    }

    // 获取所有角色
    public static List<RoleDetails> getRoles(String env) throws Exception {
        // /v1/roles carries no query, so the helper that starts with "?" is used. getPolicyGroups
        // below follows the same rule.
        return getPageResourceWithoutQuery(env, "/v1/roles", RoleDetails.class, "list", "total_count");
    }

    // 获取指定角色详情
    public static RoleDetails getRoleDetails(String env,String roleId) throws Exception {
        // An empty reply returns an empty RoleDetails. Otherwise the role is the data object
        // itself.
        String response = SangforHttpUtils.httpGet(env, "/v1/roles/{roleId}".replace("{roleId}", roleId));
        if(StringUtils.isEmpty(response)){
            return new RoleDetails();
        }
        Map<String, Object> mapTypes = JSON.parseObject(response);
        return JSON.parseObject(((JSONObject)mapTypes.get("data")).toJSONString(), RoleDetails.class);
    }

    // 查询策略组
    public static List<PolicyGroupDetails> getPolicyGroups(String env) throws Exception {
        return getPageResourceWithoutQuery(env, "/v1/policy_group", PolicyGroupDetails.class, "list", "total_count");
    }

    // 编辑角色
    public static Map<String,String> editRole(String env, String roleId, RoleEditRequest roleEditRequest) throws Exception {
        // The role id goes in the path and the edit bean in the PUT body. The reply map holds only
        // result and msg.
        String response = SangforHttpUtils.httpPut(env, "/v1/roles/{roleId}".replace("{roleId}", roleId), JSONObject.toJSONString(roleEditRequest));
        String error_message  = JSONObject.parseObject(response).get("error_message").toString();
        String error_code = JSONObject.parseObject(response).get("error_code").toString();
        Map<String,String> map  = new HashMap<>();
        map.put("result","success");
        map.put("msg",error_message);
        if (!"0".equals(error_code)){
            map.put("result","false");
        }
        return map;
    }

    // 获取run details
    public static List<RunDetails> getRunDetails(String env,String vtpId) throws Exception {
        // vtpId goes in the query string and the items are read from data.run. getStorageLocation
        // and getNetworks repeat this shape with the storages and networks arrays.
        String response = SangforHttpUtils.httpGet(env, "/v1/run_position?vtp_id={vtp_id}".replace("{vtp_id}", vtpId));
        if(StringUtils.isEmpty(response)){
            return new ArrayList<>();
        }
        Map<String, Object> mapTypes = JSON.parseObject(response);
        return JSON.parseArray(((JSONArray) ((JSONObject)mapTypes.get("data")).get("run")).toJSONString(), RunDetails.class);
    }

    // 获取存储位置
    public static List<StoragesDetails> getStorageLocation(String env, String vtpId) throws Exception {
        String response = SangforHttpUtils.httpGet(env, "/v1/storages?vtp_id={vtp_id}".replace("{vtp_id}", vtpId));
        if(StringUtils.isEmpty(response)){
            return new ArrayList<>();
        }
        Map<String, Object> mapTypes = JSON.parseObject(response);
        return JSON.parseArray(((JSONArray) ((JSONObject)mapTypes.get("data")).get("storages")).toJSONString(), StoragesDetails.class);
    }

    // 获取网络名称
    public static List<NetworksDetails> getNetworks(String env, String vtpId) throws Exception {
        String response = SangforHttpUtils.httpGet(env, "/v1/networks?vtp_id={vtp_id}".replace("{vtp_id}", vtpId));
        if(StringUtils.isEmpty(response)){
            return new ArrayList<>();
        }
        Map<String, Object> mapTypes = JSON.parseObject(response);
        return JSON.parseArray(((JSONArray) ((JSONObject)mapTypes.get("data")).get("networks")).toJSONString(), NetworksDetails.class);

    }

    // 查询任务信息
    public static Map<String,Object> getVmSchedule(String env,Map<String,Object> server_ids) throws Exception {
        // The caller's map is serialized as the PUT body to /v1/task. On error_code "0" the data
        // object is parsed into a VmSchedule under the data key; otherwise only result "false" and
        // msg are set.
        String response = SangforHttpUtils.httpPut(env, "/v1/task",JSONObject.toJSONString(server_ids));
        String error_message  = JSONObject.parseObject(response).get("error_message").toString();
        String error_code = JSONObject.parseObject(response).get("error_code").toString();

        Map<String,Object> map  = new HashMap<>();
        map.put("result","success");
        map.put("msg",error_message);
        if (!"0".equals(error_code)){
            map.put("result","false");
        }
        else{
            String data = ((JSONObject) JSONObject.parseObject(response).get("data")).toJSONString();
            VmSchedule vmSchedule = JSON.parseObject(data, VmSchedule.class);
            map.put("data",vmSchedule);
        }
        return map;
    }

    // 通用创建VMP接口
    public static Map<String,Object> createVmp(String env, VmCreateRequest vmCreateRequest)throws Exception {
        // Creation goes through POST /v1/servers, and a successful reply's data becomes a
        // VmCreateResult stored under the data key.
        String response = SangforHttpUtils.httpPost(env, "/v1/servers",JSONObject.toJSONString(vmCreateRequest));
        String error_message  = JSONObject.parseObject(response).get("error_message").toString();
        String error_code = JSONObject.parseObject(response).get("error_code").toString();

        Map<String,Object> map  = new HashMap<>();
        map.put("result","success");
        map.put("msg",error_message);
        if (!"0".equals(error_code)){
            map.put("result","false");
        }
        else{
            String data = ((JSONObject) JSONObject.parseObject(response).get("data")).toJSONString();
            VmCreateResult vmCreateResult = JSON.parseObject(data, VmCreateResult.class);
            map.put("data",vmCreateResult);
        }
        return map;
    }

    // 关联用户
    public static Map<String,Object> getAssociatedUser(String env, AssociatedUserRequest associatedUserRequest) throws Exception {
        // Sends the binding as a PUT to /v1/servers/bind_users and returns only result and msg.
        // Nothing from data is read.
        String response = SangforHttpUtils.httpPut(env, "/v1/servers/bind_users",JSONObject.toJSONString(associatedUserRequest));
        String error_message  = JSONObject.parseObject(response).get("error_message").toString();
        String error_code = JSONObject.parseObject(response).get("error_code").toString();
        Map<String,Object> map  = new HashMap<>();
        map.put("result","success");
        map.put("msg",error_message);
        if (!"0".equals(error_code)){
            map.put("result","false");
        }
        return map;
    }

    // 删除VMP
    public static Map<String,Object> deleteDcVms(String env, Servers servers) throws Exception {
        // The Servers bean is serialized and passed as the body of the DELETE call. The map
        // reports only result and msg.
        String response = SangforHttpUtils.httpDelete(env, "/v1/servers", JSONObject.toJSONString(servers));
        String error_message  = JSONObject.parseObject(response).get("error_message").toString();
        String error_code = JSONObject.parseObject(response).get("error_code").toString();
        Map<String,Object> map  = new HashMap<>();
        map.put("result","success");
        map.put("msg",error_message);
        if (!"0".equals(error_code)){
            map.put("result","false");
        }
        return map;
    }

    // 关联策略组
    public static Map<String,String> associatedPolicy(String env, AssociatedPolicyRequest associatedPolicyRequest) throws Exception {
        // Result is "false" for any error_code other than "0", and msg always carries
        // error_message, even on success.
        String response = SangforHttpUtils.httpPut(env, "/v1/servers/bind_policy", JSONObject.toJSONString(associatedPolicyRequest));
        String error_message  = JSONObject.parseObject(response).get("error_message").toString();
        String error_code = JSONObject.parseObject(response).get("error_code").toString();
        Map<String,String> map  = new HashMap<>();
        map.put("result","success");
        map.put("msg",error_message);
        if (!"0".equals(error_code)){
            map.put("result","false");
        }
        return map;
    }
}
