package com.bralelor.sangfor.provider;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import cn.hutool.crypto.SecureUtil;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.bralelor.sangfor.model.PolicyGroupDetails;
import com.bralelor.sangfor.model.RoleDetails;
import com.bralelor.sangfor.model.VmCreateResult;
import com.bralelor.sangfor.model.VmDetails;
import com.bralelor.sangfor.model.VmSchedule;
import com.bralelor.sangfor.model.request.Action;
import com.bralelor.sangfor.model.request.AssociatedPolicyRequest;
import com.bralelor.sangfor.model.request.AssociatedUserRequest;
import com.bralelor.sangfor.model.request.RoleEditRequest;
import com.bralelor.sangfor.model.request.Servers;
import com.bralelor.sangfor.model.request.VmCreateRequest;
import com.bralelor.sangfor.model.request.VmStatusEditRequest;
import com.bralelor.sangfor.stub.ControllerStandIn;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import javax.net.ssl.SSLException;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class SangforProviderTest {

    /**
     * Sixteen ASCII bytes, so SecureUtil.aes gets a 128-bit key.
     */
    private static final String KEY = "0123456789abcdef";
    private static ControllerStandIn controller;
    private static String env;

    @BeforeAll
    static void startController() throws Exception {
        // EncryptUtils reads this property on each decrypt, so it must be set before any call
        // takes an env.
        System.setProperty("bralelor.aes.key", KEY);
        controller = ControllerStandIn.start();
        System.setProperty("javax.net.ssl.trustStore", "target/stand-in-127.0.0.1.p12");
        // Must match the -storepass that ControllerStandIn gives keytool.
        System.setProperty("javax.net.ssl.trustStorePassword", "stand-in");
        JSONObject account = controller.state.getJSONObject("account");
        // The account comes from the loaded state, so the test carries no credentials of its own.
        env = env(account.getString("name"), account.getString("password"));
    }

    private static String env(String account, String password) {
        return env("127.0.0.1", account, password);
    }

    /**
     * host lets a test aim the login at another address, as the TLS checks do.
     */
    private static String env(String host, String account, String password) {
        JSONObject login = new JSONObject();
        login.put("certificationAddress", host);
        login.put("loginAccount", account);
        login.put("loginPassword", password);
        // Same encryption as Example: AES with the UTF-8 bytes of KEY, Base64 output.
        return SecureUtil.aes(KEY.getBytes(StandardCharsets.UTF_8)).encryptBase64(login.toJSONString());
    }

    /** The ids of a list of models, or of a list of the stand-in's state. */
    private static List<String> ids(Object items) {
        List<String> ids = new ArrayList<>();
        // Serializing and parsing again makes model lists, through their getters, and the server's
        // JSONObjects give ids the same way, in list order; an item without id gives null.
        for (Object item : JSON.parseArray(JSON.toJSONString(items))) {
            ids.add(((JSONObject) item).getString("id"));
        }
        return ids;
    }

    private static JSONObject template(String vtpId) {
        // Reads the template straight from state, without the server's not-found check, so an
        // unknown vtpId gives null here.
        return controller.state.getJSONObject("templates").getJSONObject(vtpId);
    }

    private static VmDetails vm(String id) throws Exception {
        return (VmDetails) SangforProvider.getVmDetails(env, id).get("data");
    }

    /** A request for a VM on the first run position, storage and network that the lookups give. */
    private static VmCreateRequest createRequest(String name, String desktopId) throws Exception {
        // The server refuses a create whose vtp_id is not the desktop's own template, so it is
        // read from state.
        String vtpId = controller.where("resources", "id", desktopId).getJSONObject(0).getString("vtp_id");
        VmCreateRequest request = new VmCreateRequest();
        request.setName(name);
        request.setRc_id(desktopId);
        request.setVtp_id(vtpId);
        // Each lookup must give at least one item, or get(0) throws.
        request.setRun_id(SangforProvider.getRunDetails(env, vtpId).get(0).getId());
        request.setStorage_id(SangforProvider.getStorageLocation(env, vtpId).get(0).getId());
        request.setNetwork_id(SangforProvider.getNetworks(env, vtpId).get(0).getId());
        return request;
    }

    private static String create(VmCreateRequest request) throws Exception {
        Map<String, Object> created = SangforProvider.createVmp(env, request);
        // The controller's msg becomes the assertion message, so a failed create shows why.
        assertEquals("success", created.get("result"), String.valueOf(created.get("msg")));
        // The server makes one VM per request, so server_ids holds a single id here.
        return ((VmCreateResult) created.get("data")).getServer_ids();
    }

    private static Servers servers(String ids) {
        Servers servers = new Servers();
        servers.setIds(ids);
        return servers;
    }

    @Test
    void validateAccountAcceptsTheAccountAndThrowsOnAWrongOrIncompleteLogin() throws Exception {
        assertTrue(SangforProvider.validateAccount(env));
        String name = controller.state.getJSONObject("account").getString("name");
        // A wrong or empty password makes the server answer 401, and validateAccount is expected
        // to throw rather than return false.
        assertThrows(Exception.class, () -> SangforProvider.validateAccount(env(name, "wrong")));
        assertThrows(Exception.class, () -> SangforProvider.validateAccount(env(name, "")));
        String password = controller.state.getJSONObject("account").getString("password");
        // The stand-in's certificate is for 127.0.0.1, not for localhost.
        assertThrows(SSLException.class, () -> SangforProvider.validateAccount(env("localhost", name, password)));
        // A second stand-in whose certificate is not in the trust store.
        ControllerStandIn.start("127.0.0.2");
        // The second server's certificate is not in the trust store, so the handshake fails before
        // any login.
        assertThrows(SSLException.class, () -> SangforProvider.validateAccount(env("127.0.0.2", name, password)));
    }

    @Test
    void getAllResourceGroupListsTheGroupsOverOneKeptConnection() throws Exception {
        // Cleared first so that only this test's connections are counted.
        controller.clientPorts.clear();
        // No test adds groups, so the whole list can be compared.
        assertEquals(ids(controller.state.getJSONArray("groups")), ids(SangforProvider.getAllResourceGroup(env)));
        SangforProvider.getAllResourceGroup(env);
        // Every request of both calls came from one client port, so they shared one kept-alive
        // connection.
        assertEquals(1, controller.clientPorts.size());
    }

    @Test
    void getAllExclusiveDesktopListsTheDesktopsOfAGroup() throws Exception {
        // where keeps the state's order, and assertEquals on lists is order-sensitive, so the
        // provider must keep that order too.
        assertEquals(ids(controller.where("resources", "group_id", "1")), ids(SangforProvider.getAllExclusiveDesktop(env, "1")));
    }

    @Test
    void getExclusiveDesktopDetailsReadsOneDesktop() throws Exception {
        JSONObject desktop = controller.where("resources", "id", "21").getJSONObject(0);
        // Desktop 21 must be in the state, or getJSONObject(0) on the empty result throws.
        assertEquals(desktop.getString("name"), SangforProvider.getExclusiveDesktopDetails(env, "21").getName());
    }

    @Test
    void getVirtualMachineByResourceIdPagesThroughMoreThanOnePage() throws Exception {
        // 101 new VMs take desktop 12 past 100, the server's page size when the query names none,
        // so a listing that stops after one page of that size fails the size check.
        VmCreateRequest request = createRequest("bulk", "12");
        for (int i = 0; i < 101; i++) {
            request.setName("bulk-" + i);
            create(request);
        }
        List<String> listed = ids(SangforProvider.getVirtualMachineByResourceId(env, "12"));
        assertTrue(listed.size() > 100);
        // The ids must come back in state order, so pages must be joined in order.
        assertEquals(ids(controller.where("servers", "rc_id", "12")), listed);
        // Desktop 404 is not in the state; the server answers 404 and the call must throw.
        assertThrows(Exception.class, () -> SangforProvider.getVirtualMachineByResourceId(env, "404"));
    }

    @Test
    void getVmDetailsGivesTheVmOrTheControllersMessage() throws Exception {
        // VM 1001 is compared with the state, including rc_name, which the server adds from the
        // VM's desktop.
        JSONObject held = controller.where("servers", "id", "1001").getJSONObject(0);
        Map<String, Object> found = SangforProvider.getVmDetails(env, "1001");
        assertEquals("success", found.get("result"));
        VmDetails details = (VmDetails) found.get("data");
        assertEquals(held.getString("name"), details.getName());
        assertEquals(held.getJSONObject("cpu").getString("cores"), details.getCpu().getCores());
        assertEquals(controller.where("resources", "id", held.getString("rc_id")).getJSONObject(0).getString("name"), details.getRc_name());

        // A missing VM does not throw: the result is "false" and msg carries the controller's
        // message, which names the id.
        Map<String, Object> missing = SangforProvider.getVmDetails(env, "9999");
        assertEquals("false", missing.get("result"));
        assertTrue(missing.get("msg").toString().contains("9999"), missing.get("msg").toString());
    }

    @Test
    void editVmStatusStartsAndShutsDownVms() throws Exception {
        VmStatusEditRequest request = new VmStatusEditRequest();
        request.setServers(servers("1002"));
        // The server sets running for any action but shutdown, and stopped for shutdown.
        request.setAction(Action.start);
        assertEquals("success", SangforProvider.editVmStatus(env, request).get("result"));
        assertEquals("running", vm("1002").getStatus());
        request.setAction(Action.shutdown);
        SangforProvider.editVmStatus(env, request);
        assertEquals("stopped", vm("1002").getStatus());
        // One unknown id fails the whole call; the server resolves every id before changing any,
        // so 1002 keeps its status.
        request.setServers(servers("1002,9999"));
        assertEquals("false", SangforProvider.editVmStatus(env, request).get("result"));
    }

    @Test
    void getUsersListsTheUsers() throws Exception {
        // The server pages these four lists under list and total_count, not the data and
        // totalCount of the VM listing.
        assertEquals(ids(controller.state.getJSONArray("users")), ids(SangforProvider.getUsers(env)));
    }

    @Test
    void getUserGroupsListsTheUserGroups() throws Exception {
        assertEquals(ids(controller.state.getJSONArray("user_groups")), ids(SangforProvider.getUserGroups(env)));
    }

    @Test
    void getRolesListsTheRoles() throws Exception {
        assertEquals(ids(controller.state.getJSONArray("roles")), ids(SangforProvider.getRoles(env)));
    }

    @Test
    void getRoleDetailsReadsOneRole() throws Exception {
        JSONObject held = controller.where("roles", "id", "1").getJSONObject(0);
        RoleDetails role = SangforProvider.getRoleDetails(env, "1");
        assertEquals(held.getString("name"), role.getName());
        // rc_ids is compared as the raw comma-joined string the state holds.
        assertEquals(held.getString("rc_ids"), role.getRc_ids());
    }

    @Test
    void editRoleChangesTheRoleReadWithGetRoleDetails() throws Exception {
        // Role 2 stays changed in the shared state for the rest of the run;
        // getRoleDetailsReadsOneRole reads role 1.
        RoleDetails role = SangforProvider.getRoleDetails(env, "2");
        RoleEditRequest edit = new RoleEditRequest();
        edit.setName(role.getName());
        // The appended text is not ASCII, so this also checks that the body keeps UTF-8 on the way
        // out and back.
        edit.setDesc(role.getDesc() + "，含测试桌面");
        // RoleEditRequest takes area_id and enable as ints, so the strings read back are parsed
        // here.
        edit.setArea_id(Integer.parseInt(role.getArea_id()));
        edit.setRelation_uids(role.getRelation_uids());
        edit.setEnable(Integer.parseInt(role.getEnable()));
        edit.setRc_ids(role.getRc_ids() + ",21");
        assertEquals("success", SangforProvider.editRole(env, "2", edit).get("result"));
        RoleDetails changed = SangforProvider.getRoleDetails(env, "2");
        // The server merges the PUT body into the stored role with putAll, so the next read shows
        // the edit.
        assertEquals(edit.getDesc(), changed.getDesc());
        assertEquals(edit.getRc_ids(), changed.getRc_ids());
        // Role 404 is unknown: editRole gives result "false" instead of throwing.
        assertEquals("false", SangforProvider.editRole(env, "404", edit).get("result"));
    }

    @Test
    void getPolicyGroupsListsThePolicyGroups() throws Exception {
        assertEquals(ids(controller.state.getJSONArray("policy_group")), ids(SangforProvider.getPolicyGroups(env)));
    }

    @Test
    void associatedPolicyBindsAPolicyToEachVm() throws Exception {
        // get(1) needs at least two policy groups, and the id must be numeric for Integer.valueOf.
        PolicyGroupDetails policy = SangforProvider.getPolicyGroups(env).get(1);
        AssociatedPolicyRequest request = new AssociatedPolicyRequest("1001,1002", Integer.valueOf(policy.getId()), policy.getName(), 1);
        assertEquals("success", SangforProvider.associatedPolicy(env, request).get("result"));
        for (String id : new String[]{"1001", "1002"}) {
            // The server stores the id from its own policy list but the name from the request, so
            // both are checked.
            assertEquals(policy.getId(), vm(id).getBind_policy_id());
            assertEquals(policy.getName(), vm(id).getBind_policy_name());
        }
    }

    @Test
    void getAssociatedUserBindsAUserToAVm() throws Exception {
        // The server finds the user by name and stores that name as relation_user.
        String user = SangforProvider.getUsers(env).get(2).getName();
        assertEquals("success", SangforProvider.getAssociatedUser(env, new AssociatedUserRequest(21, 2001, user, "user")).get("result"));
        assertEquals(user, vm("2001").getRelation_user());
        // With only the first argument changed from 21 to 11 the result turns "false": the server
        // refuses a binding whose rcid is not the VM's own desktop.
        assertEquals("false", SangforProvider.getAssociatedUser(env, new AssociatedUserRequest(11, 2001, user, "user")).get("result"));
    }

    @Test
    void getRunDetailsListsTheRunPositionsOfATemplate() throws Exception {
        // Run positions, storages and networks are listed per template, so the expected ids come
        // straight from the template in state.
        assertEquals(ids(template("101").getJSONArray("run")), ids(SangforProvider.getRunDetails(env, "101")));
    }

    @Test
    void getStorageLocationListsTheStoragesOfATemplate() throws Exception {
        assertEquals(ids(template("102").getJSONArray("storages")), ids(SangforProvider.getStorageLocation(env, "102")));
    }

    @Test
    void getNetworksListsTheNetworksOfATemplate() throws Exception {
        assertEquals(ids(template("101").getJSONArray("networks")), ids(SangforProvider.getNetworks(env, "101")));
    }

    @Test
    void createVmpAddsAVmToTheDesktop() throws Exception {
        // createRequest fills the run position, storage and network from the provider's own
        // lookups, so this chains four calls.
        String id = create(createRequest("fin-new", "21"));
        assertEquals("fin-new", vm(id).getName());
        assertEquals("21", vm(id).getRc_id());
        VmCreateRequest wrong = createRequest("fin-wrong", "21");
        // 404 is not among the template's networks; the server checks every id before it adds the
        // VM, so nothing is added and createVmp gives result "false".
        wrong.setNetwork_id("404");
        assertEquals("false", SangforProvider.createVmp(env, wrong).get("result"));
    }

    @Test
    void getVmScheduleFollowsTheCreationTask() throws Exception {
        // A new VM starts at progress 0, and each PUT /v1/task raises it by 50, up to 100,
        // reporting the lowest progress of the ids: first 50 and running, then 100 and finished.
        String ids = create(createRequest("dev-new", "11"));
        // server_ids is the key the server reads from the body.
        Map<String, Object> serverIds = Collections.singletonMap("server_ids", ids);
        VmSchedule first = (VmSchedule) SangforProvider.getVmSchedule(env, serverIds).get("data");
        // The first query has already stored 50 in the state, and getString turns it into "50".
        assertEquals(controller.where("servers", "id", ids).getJSONObject(0).getString("progress"), first.getSchedule());
        assertEquals("running", first.getStatus());
        VmSchedule done = (VmSchedule) SangforProvider.getVmSchedule(env, serverIds).get("data");
        assertEquals("100", done.getSchedule());
        assertEquals("finished", done.getStatus());
    }

    @Test
    void deleteDcVmsRemovesTheVms() throws Exception {
        String id = create(createRequest("dev-gone", "11"));
        assertEquals("success", SangforProvider.deleteDcVms(env, servers(id)).get("result"));
        // After the delete the VM is gone, so details give result "false".
        assertEquals("false", SangforProvider.getVmDetails(env, id).get("result"));
        // Deleting again fails because the server looks up every id before it removes any.
        assertEquals("false", SangforProvider.deleteDcVms(env, servers(id)).get("result"));
    }
}
