/*
 * Serves an HTTPS JSON API on port 6060 of the given host from state parsed out of
 * stubs/controller.json, using a self-signed certificate that keytool writes into target at each
 * start. Each exchange records its client port; POST /v1/auth/tokens checks the account and issues
 * a random token, and every other call needs a known token in its Auth-Token header before route
 * and routeById dispatch it by method and path to read or change the shared state. Replies wrap
 * the result as data with error_code 0, or give 401 for SecurityException, 404 for
 * NoSuchElementException and 400 for other runtime errors. Changes are held only in memory, and
 * each PUT /v1/task query moves creation progress up by 50, capped at 100.
 */
package com.bralelor.sangfor.stub;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.Set;
import java.util.UUID;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * A stand-in for the VDI controller, not the controller itself: an HTTPS server on 127.0.0.1:6060
 * that answers the /v1 calls of SangforHttpUtils from an in-memory state loaded from
 * stubs/controller.json. Writes change that state; nothing is kept after it stops. Its self-signed
 * certificate is kept in target/stand-in-{host}.p12 (password stand-in), the trust store of its clients.
 */
public class ControllerStandIn {

    public final JSONObject state;
    /** The client port of each connection that a call came in on. */
    public final Set<Integer> clientPorts = Collections.synchronizedSet(new HashSet<>());
    private final Set<String> tokens = new HashSet<>();

    private ControllerStandIn(JSONObject state) {
        this.state = state;
    }

    public static void main(String[] args) throws Exception {
        start();
        System.out.println("controller stand-in on https://127.0.0.1:6060");
        Thread.currentThread().join();
    }

    public static ControllerStandIn start() throws Exception {
        return start("127.0.0.1");
    }

    public static ControllerStandIn start(String host) throws Exception {
        String data = new String(Files.readAllBytes(Paths.get("stubs", "controller.json")), StandardCharsets.UTF_8);
        ControllerStandIn standIn = new ControllerStandIn(JSON.parseObject(data));
        HttpsServer server = HttpsServer.create(new InetSocketAddress(host, 6060), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(selfSigned(host)));
        server.createContext("/", standIn::handle);
        server.start();
        return standIn;
    }

    /** A self-signed certificate for host made with keytool for this run. */
    private static SSLContext selfSigned(String host) throws Exception {
        File store = new File("target", "stand-in-" + host + ".p12");
        store.getParentFile().mkdirs();
        store.delete();
        store.deleteOnExit();
        char[] pass = "stand-in".toCharArray();
        Process keytool = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair",
                "-alias", "stand-in", "-keyalg", "RSA", "-dname", "CN=" + host, "-ext", "SAN=ip:" + host, "-validity", "2",
                "-storetype", "PKCS12", "-keystore", store.getPath(), "-storepass", "stand-in", "-keypass", "stand-in")
                .inheritIO().start();
        if (keytool.waitFor() != 0) {
            throw new IllegalStateException("keytool failed");
        }
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(store)) {
            keyStore.load(in, pass);
        }
        KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keys.init(keyStore, pass);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(keys.getKeyManagers(), null, null);
        return ssl;
    }

    private void handle(HttpExchange exchange) throws IOException {
        clientPorts.add(exchange.getRemoteAddress().getPort());
        String call = exchange.getRequestMethod() + " " + exchange.getRequestURI().getPath();
        JSONObject body = JSON.parseObject(read(exchange.getRequestBody()));
        JSONObject reply = new JSONObject();
        int status = 200;
        try {
            if ("POST /v1/auth/tokens".equals(call)) {
                JSONObject account = state.getJSONObject("account");
                JSONObject auth = body.getJSONObject("auth");
                if (!account.getString("name").equals(auth.getString("name"))
                        || !account.getString("password").equals(auth.getString("password"))) {
                    throw new SecurityException("wrong account or password");
                }
                String token = UUID.randomUUID().toString();
                tokens.add(token);
                reply.put("data", JSON.parseObject("{\"token\":{\"auth_token\":\"" + token + "\"}}"));
            } else if (!tokens.contains(exchange.getRequestHeaders().getFirst("Auth-Token"))) {
                throw new SecurityException("not logged in");
            } else {
                reply.put("data", route(call, query(exchange.getRequestURI().getRawQuery()), body));
            }
            reply.put("error_code", 0);
            reply.put("error_message", "success");
        } catch (RuntimeException e) {
            status = e instanceof SecurityException ? 401 : e instanceof NoSuchElementException ? 404 : 400;
            reply.put("error_code", status);
            reply.put("error_message", String.valueOf(e.getMessage()));
        }
        byte[] bytes = reply.toJSONString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json;charset=UTF-8");
        exchange.sendResponseHeaders(status, bytes.length);
        exchange.getResponseBody().write(bytes);
        exchange.close();
    }

    private Object route(String call, Map<String, String> query, JSONObject body) {
        switch (call) {
            case "GET /v1/resources_group":
                return state.getJSONArray("groups");
            case "GET /v1/resource/servers":
                return page(where("servers", "rc_id", byId(list("resources"), query.get("rcid")).getString("id")), query, "data", "totalCount");
            case "GET /v1/users":
            case "GET /v1/user_groups":
            case "GET /v1/roles":
            case "GET /v1/policy_group":
                return page(list(call.substring(8)), query, "list", "total_count");
            case "GET /v1/run_position":
                return with("run", template(query.get("vtp_id")).getJSONArray("run"));
            case "GET /v1/storages":
            case "GET /v1/networks":
                String key = call.substring(8);
                return with(key, template(query.get("vtp_id")).getJSONArray(key));
            case "POST /v1/servers/action":
                String action = body.getString("action");
                for (JSONObject vm : servers(body.getJSONObject("servers").getString("ids"))) {
                    vm.put("status", "shutdown".equals(action) ? "stopped" : "running");
                }
                return null;
            case "POST /v1/servers":
                return create(body);
            case "PUT /v1/task":
                return schedule(body.getString("server_ids"));
            case "DELETE /v1/servers":
                list("servers").removeAll(servers(body.getString("ids")));
                return null;
            case "PUT /v1/servers/bind_users":
                JSONObject vm = byId(list("servers"), body.get("vmid"));
                if (!vm.getString("rc_id").equals(body.getString("rcid"))) {
                    throw new NoSuchElementException("server " + body.get("vmid") + " is not in resource " + body.get("rcid"));
                }
                vm.put("relation_user", byKey(list("users"), "name", body.getString("user_name")).getString("name"));
                return null;
            case "PUT /v1/servers/bind_policy":
                JSONObject policy = byId(list("policy_group"), body.get("policy_id"));
                for (JSONObject server : servers(body.getString("vmids"))) {
                    server.put("bind_policy_id", policy.getString("id"));
                    server.put("bind_policy_name", body.getString("policy_name"));
                }
                return null;
            default:
                return routeById(call, call.substring(call.lastIndexOf('/') + 1), body);
        }
    }

    private Object routeById(String call, String id, JSONObject body) {
        if (call.startsWith("GET /v1/resources/list/")) {
            return with("resources", where("resources", "group_id", byId(list("groups"), id).getString("id")));
        }
        if (call.startsWith("GET /v1/resources/")) {
            return with("resource", byId(list("resources"), id));
        }
        if (call.startsWith("GET /v1/servers/detail/")) {
            JSONObject detail = (JSONObject) byId(list("servers"), id).clone();
            JSONObject resource = byId(list("resources"), detail.getString("rc_id"));
            detail.put("rc_name", resource.getString("name"));
            detail.put("vtp_id", resource.getString("vtp_id"));
            detail.put("vtp_name", template(resource.getString("vtp_id")).getString("name"));
            return detail;
        }
        if (call.startsWith("GET /v1/roles/")) {
            return byId(list("roles"), id);
        }
        if (call.startsWith("PUT /v1/roles/")) {
            byId(list("roles"), id).putAll(body);
            return null;
        }
        throw new NoSuchElementException("no such call: " + call);
    }

    /** Adds a stopped VM to the desktop, on a run position, storage and network of its template. */
    private JSONObject create(JSONObject request) {
        JSONObject resource = byId(list("resources"), request.getString("rc_id"));
        if (!resource.getString("vtp_id").equals(request.getString("vtp_id"))) {
            throw new NoSuchElementException("resource " + resource.getString("id") + " has no template " + request.getString("vtp_id"));
        }
        JSONObject template = template(request.getString("vtp_id"));
        JSONObject vm = new JSONObject();
        vm.put("name", request.getString("name"));
        vm.put("rc_id", resource.getString("id"));
        vm.put("status", "stopped");
        vm.put("run_id", byId(template.getJSONArray("run"), request.getString("run_id")).getString("id"));
        vm.put("storage_id", byId(template.getJSONArray("storages"), request.getString("storage_id")).getString("id"));
        vm.put("network_id", byId(template.getJSONArray("networks"), request.getString("network_id")).getString("id"));
        vm.put("progress", 0);
        long next = 1;
        for (Object server : list("servers")) {
            next = Math.max(next, ((JSONObject) server).getLongValue("id") + 1);
        }
        vm.put("id", String.valueOf(next));
        list("servers").add(vm);
        return with("server_ids", vm.getString("id"));
    }

    /** Each query advances the creation of those VMs by half; the task is as far as its slowest VM. */
    private JSONObject schedule(String serverIds) {
        int schedule = 100;
        for (JSONObject vm : servers(serverIds)) {
            if (!vm.containsKey("progress")) {
                throw new NoSuchElementException("no task of server " + vm.getString("id"));
            }
            vm.put("progress", Math.min(100, vm.getIntValue("progress") + 50));
            schedule = Math.min(schedule, vm.getIntValue("progress"));
        }
        JSONObject data = with("schedule", String.valueOf(schedule));
        data.put("status", schedule == 100 ? "finished" : "running");
        return data;
    }

    private List<JSONObject> servers(String ids) {
        List<JSONObject> servers = new ArrayList<>();
        for (String id : ids.split(",")) {
            servers.add(byId(list("servers"), id.trim()));
        }
        return servers;
    }

    private JSONArray list(String name) {
        return state.getJSONArray(name);
    }

    private JSONObject template(String vtpId) {
        JSONObject template = state.getJSONObject("templates").getJSONObject(vtpId);
        if (template == null) {
            throw new NoSuchElementException("no template " + vtpId);
        }
        return template;
    }

    private JSONObject byId(JSONArray items, Object id) {
        return byKey(items, "id", String.valueOf(id));
    }

    private JSONObject byKey(JSONArray items, String key, String value) {
        for (Object item : items) {
            if (value.equals(((JSONObject) item).getString(key))) {
                return (JSONObject) item;
            }
        }
        throw new NoSuchElementException("no item with " + key + " " + value);
    }

    /** The items of a list of the state whose key holds that value. */
    public JSONArray where(String name, String key, String value) {
        JSONArray found = new JSONArray();
        for (Object item : list(name)) {
            if (value.equals(((JSONObject) item).getString(key))) {
                found.add(item);
            }
        }
        return found;
    }

    private static JSONObject page(JSONArray items, Map<String, String> query, String listKey, String totalKey) {
        int size = Integer.parseInt(query.getOrDefault("page_size", "100"));
        int from = Math.min(items.size(), (Integer.parseInt(query.getOrDefault("page", "1")) - 1) * size);
        JSONObject page = with(listKey, new JSONArray(new ArrayList<>(items.subList(from, Math.min(items.size(), from + size)))));
        page.put(totalKey, items.size());
        return page;
    }

    private static JSONObject with(String key, Object value) {
        JSONObject object = new JSONObject();
        object.put(key, value);
        return object;
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> query = new HashMap<>();
        for (String pair : raw == null ? new String[0] : raw.split("&")) {
            String[] keyValue = pair.split("=", 2);
            query.put(keyValue[0], keyValue.length > 1 ? keyValue[1] : "");
        }
        return query;
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }
}
