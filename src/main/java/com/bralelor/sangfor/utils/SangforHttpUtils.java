/*
 * Sends GET, POST, PUT and DELETE requests with JSON headers to a host on port 6060 over HTTPS and
 * returns each response body as a string. Every request method first turns its env string into
 * host, username and password through settingConfig, then takes the one shared HttpClient from
 * getHttpClient. It adds headers and an Auth-Token through settingToken (via settingCharset when a
 * body is sent), executes, and releases the connection in finally. Tokens come from
 * getSangforToken and sit in a static eight-minute cache keyed by env, so requests in that window
 * reuse one token.
 */
package com.bralelor.sangfor.utils;

import cn.hutool.cache.CacheUtil;
import cn.hutool.cache.impl.TimedCache;
import cn.hutool.core.thread.ThreadUtil;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.bralelor.commons.utils.EncryptUtils;
import com.bralelor.commons.utils.LogUtil;

import java.util.HashMap;
import java.util.Map;

import javax.net.ssl.SSLContext;

import org.apache.commons.lang3.StringUtils;
import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.config.RequestConfig;
import org.apache.http.client.methods.HttpEntityEnclosingRequestBase;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.conn.ssl.SSLConnectionSocketFactory;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.util.EntityUtils;

public class SangforHttpUtils {

    /**
     * Token cache with a 480000 ms (8 minute) timeout, keyed "AUTH_TOKEN_" plus the env string;
     * only getSangforToken writes it and only settingToken reads it.
     */
    private static final TimedCache<String, String> TIMED_CACHE = CacheUtil.newTimedCache(1000 * 60 * 8);
    /**
     * Three-second cache used only by main.
     */
    private static final TimedCache<String, String> TIMED_CACHE_TEST = CacheUtil.newTimedCache(3000);
    /**
     * Built lazily under the class lock by getHttpClient and then reused by every request, so its
     * connection pool is shared.
     */
    private static HttpClient sharedClient;

    /**
     * Puts one entry in the three-second test cache and reads it at roughly one, two and three
     * seconds; by the third read the timeout has been reached, so that read may print null.
     */
    public static void main(String[] args) {
        TIMED_CACHE_TEST.put("li", "1");
        ThreadUtil.sleep(1000);
        System.out.println("第1秒获取：" + TIMED_CACHE_TEST.get("li"));
        ThreadUtil.sleep(1000);
        System.out.println("第2秒获取：" + TIMED_CACHE_TEST.get("li"));
        ThreadUtil.sleep(1000);
        System.out.println("第3秒获取：" + TIMED_CACHE_TEST.get("li"));
    }

    /**
     * 使用get方法访问深信服
     */
    public static String httpGet(String env, String uri) throws Exception {
        LogUtil.getLogger().info("get请求URI: " + JSON.toJSONString(uri));
        // Throws before any network call if env does not decrypt to a complete login.
        HashMap<String, String> config = settingConfig(env);
        // 获取请求客户端
        HttpClient httpClient = getHttpClient();
        //获取请求地址
        HttpHost host = new HttpHost(config.get("host"), 6060, "https");
        //get请求会携带uri作为参数
        HttpGet httpGet = new HttpGet(uri);
        //组装请求头与编码规范问题
        settingToken(env, httpGet);
        try {
            //发送请求
            HttpResponse response = httpClient.execute(host, httpGet);
            LogUtil.getLogger().info("response: " + JSON.toJSONString(response));
            //获取响应数据
            return EntityUtils.toString(response.getEntity());
        } catch (Exception e) {
            LogUtil.getLogger().error("get请求提交失败:" + uri, e);
            throw e;
        } finally {
            // Runs on success and failure alike so the connection goes back to the shared pool.
            httpGet.releaseConnection();
        }
    }


    /**
     * 使用post方法访问深信服
     */
    public static String httpPost(String env, String uri, String jsonParam) throws Exception {

        LogUtil.getLogger().info("post请求提交参数: " + jsonParam);
        LogUtil.getLogger().info("post请求提交uri: " + JSON.toJSONString(uri));
        // Same sequence as httpGet, except settingCharset also attaches jsonParam as the JSON body
        // when it is not null.
        HashMap<String, String> config = settingConfig(env);
        // 获取请求客户端
        HttpClient httpClient = getHttpClient();
        //获取请求地址
        HttpHost host = new HttpHost(config.get("host"), 6060, "https");
        //post请求会携带uri作为参数
        HttpPost httpPost = new HttpPost(uri);
        //组装请求头与编码问题
        settingCharset(env, httpPost, jsonParam);
        try {
            //发送请求
            HttpResponse result = httpClient.execute(host, httpPost);
            LogUtil.getLogger().info("return code : " + result.getStatusLine().getStatusCode());
            // The status code is only logged, so a non-2xx body is still returned to the caller
            // rather than thrown.
            String resultStr = EntityUtils.toString(result.getEntity());
            LogUtil.getLogger().info("resultStr-Post : " + resultStr);
            return resultStr;
        } catch (Exception e) {
            LogUtil.getLogger().error("post请求提交失败:" + uri, e);
            throw e;
        } finally {
            httpPost.releaseConnection();
        }
    }


    /**
     * 使用put方法访问深信服
     */
    public static String httpPut(String env, String uri, String jsonParam) throws Exception {
        LogUtil.getLogger().info("put请求提交参数: " + jsonParam);
        LogUtil.getLogger().info("put请求提交uri: " + JSON.toJSONString(uri));
        HashMap<String, String> config = settingConfig(env);
        // 获取请求客户端
        HttpClient httpClient = getHttpClient();
        // Unlike httpPost, the request object is built before host; the order has no effect
        // because neither is used until execute.
        HttpPut httpPut = new HttpPut(uri);
        HttpHost host = new HttpHost(config.get("host"), 6060, "https");
        //组装请求头与编码问题
        settingCharset(env, httpPut, jsonParam);
        try {
            //发送请求
            HttpResponse result = httpClient.execute(host, httpPut);
            // As in httpPost, any status code is logged and the body returned.
            LogUtil.getLogger().info("return code : " + result.getStatusLine().getStatusCode());
            String resultStr = EntityUtils.toString(result.getEntity());
            LogUtil.getLogger().info("resultStr-Post : " + resultStr);
            return resultStr;
        } catch (Exception e) {
            LogUtil.getLogger().error("put请求提交失败:" + uri, e);
            throw e;
        } finally {
            httpPut.releaseConnection();
        }
    }


    /**
     * 使用delete方法访问深信服
     */
    public static String httpDelete(String env, String uri, String jsonParam) throws Exception {
        LogUtil.getLogger().info("delete请求参数: " + JSON.toJSONString(jsonParam));
        HashMap<String, String> config = settingConfig(env);
        // 获取请求客户端
        HttpClient httpClient = getHttpClient();
        // The DELETE goes through execute(request) without an HttpHost, so an absolute URL is
        // built here instead.
        String host = config.get("host");
        StringBuffer sb = new StringBuffer();
        if (!host.contains("https://")) {
            sb.append("https://").append(host).append(":6060").append(uri);
        } else {
            sb.append(host).append(":6060").append(uri);
        }
        // Normal HttpDelete does not allow for a message body.
        HttpDeleteWithBody httpDelete = new HttpDeleteWithBody(sb.toString());
        // Unlike settingCharset, the body is always attached here; HttpCore's StringEntity rejects
        // a null string, so jsonParam must not be null.
        StringEntity input = new StringEntity(jsonParam, ContentType.APPLICATION_JSON);
        httpDelete.setEntity(input);
        //组装请求头
        settingToken(env, httpDelete);
        try {
            //发送请求
            HttpResponse result = httpClient.execute(httpDelete);
            LogUtil.getLogger().info("return code : " + result.getStatusLine().getStatusCode());
            String resultStr = EntityUtils.toString(result.getEntity());
            LogUtil.getLogger().info("resultStr-Post : " + resultStr);
            return resultStr;
        } catch (Exception e) {
            LogUtil.getLogger().error("delete请求提交失败:" + uri, e);
            throw e;
        } finally {
            // Returns the connection to the shared pool whatever the outcome.
            httpDelete.releaseConnection();
        }
    }




    /**
     * 封装请求参数、token以及编码格式
     */
    private static void settingCharset(String env,HttpEntityEnclosingRequestBase http, String params) throws Exception {
        // A null params sends no body, but the JSON headers and token are still set.
        if (null != params) {
            //设置为json格式
            StringEntity entity = new StringEntity(params, ContentType.APPLICATION_JSON);
            http.setEntity(entity);
        }
        settingToken(env, http);
    }


    /**
     * 解密登录信息，获取URL、用户名与密码
     */
    private static HashMap<String,String> settingConfig(String loginInfo) throws Exception {
        // The env string is the encrypted JSON login, so callers pass it unchanged to every
        // method.
        HashMap<String,String> map = new HashMap<>(3);
           try {
               //解密登录信息
               JSONObject tempJson = JSON.parseObject(EncryptUtils.aesDecrypt(loginInfo));
               //获取URL
               String host = (String) tempJson.get("certificationAddress");
               //获取用户名
               String username = (String) tempJson.get("loginAccount");
               //获取密码
               String password = (String) tempJson.get("loginPassword");
               // Any missing or empty field makes the login unusable, so the method fails instead
               // of sending incomplete credentials.
               if (StringUtils.isEmpty(host) || StringUtils.isEmpty(username) || StringUtils.isEmpty(password)) {
                   // The password shows as "******" when present; only an empty or null value is
                   // printed as is.
                   throw new Exception("账号配置信息错误: " + host + ":" + username + ":"
                           + (StringUtils.isEmpty(password) ? password : "******"));
               }
               map.put("host", host);
               map.put("username", username);
               map.put("password", password);
           } catch (Exception e) {
               // Logs just the message and rethrows, so decrypt, parse and validation failures all
               // reach the caller.
               LogUtil.error("获取深信服登录信息异常: {}", e.getMessage());
               throw e;
           }
        return map;
    }


    /**
     * 获取共用的HttpClient请求客户端:校验https证书与主机名
     */
    private static synchronized HttpClient getHttpClient() throws Exception {
        //所有请求共用一个客户端及其连接池
        if (sharedClient != null) {
            // Later calls return the same instance; building happens once per class load unless
            // the first build throws.
            return sharedClient;
        }
        // SSLContext.init with nulls uses the JVM default key and trust managers, and the default
        // hostname verifier checks the certificate against the host.
        HttpClient client = null;
        try {
            //创建一个SSLContext对象，使用JVM默认的信任库（可由javax.net.ssl.trustStore指定）校验服务器证书。
            SSLContext sslContext = SSLContext.getInstance("TLS");
            //设置SSLContext对象的信任管理器为默认信任管理器
            sslContext.init(null, null, null);
            //默认的主机名验证器，校验证书与所连接的主机名是否一致
            SSLConnectionSocketFactory sslConnectionSocketFactory = new SSLConnectionSocketFactory(sslContext, SSLConnectionSocketFactory.getDefaultHostnameVerifier());
            //创建一个HttpClient对象，并设置SSL连接工厂为之前创建的SSLConnectionSocketFactory对象。
            client = HttpClients.custom().disableCookieManagement().setSSLSocketFactory(sslConnectionSocketFactory).setMaxConnPerRoute(50).
                    setDefaultRequestConfig(RequestConfig.custom().setConnectionRequestTimeout(20000).setConnectTimeout(20000).setSocketTimeout(20000).build()).build();
        } catch (Exception e) {
            // Wraps the checked failure, so sharedClient stays null and the next call tries again.
            throw new RuntimeException("HttpClient构建失败", e);
        }
        sharedClient = client;
        return client;
    }


    /**
     * 深信服认证
     */
    private static void settingToken(String env, HttpRequestBase http) throws Exception {
        //设置请求和传输的编码格式，设置请求头
        http.setHeader("accept","application/json");
        // These headers are set on every request, including GETs and the body-carrying requests.
        http.setHeader("Content-Type", "application/json;charset=UTF-8");
        // Passing false keeps reads from extending the entry, so a token expires eight minutes
        // after it was stored however often it is used.
        String token  = TIMED_CACHE.get("AUTH_TOKEN_" + env, false);
        LogUtil.getLogger().info("The existing settingToken : " + (StringUtils.isEmpty(token) ? "none" : "cached"));
        if (StringUtils.isEmpty(token)) {
            // Fetches and caches a new token; it throws on failure, so the header is never set
            // empty.
            token = getSangforToken(env);
        }
        LogUtil.getLogger().info("settingToken : " + (StringUtils.isEmpty(token) ? "none" : "set"));
        // setHeader replaces any earlier Auth-Token on the same request object.
        http.setHeader("Auth-Token", token);
    }


    /**
     * 获取token
     */
    public static String getSangforToken(String env) throws Exception {
        HashMap<String,String> config = settingConfig(env);
        //获取请求客户端
        HttpClient httpClient = getHttpClient();
        //获取请求地址
        HttpHost host = new HttpHost(config.get("host"), 6060, "https");
        // Login uses a fresh POST with its own headers, not settingToken, which would recurse when
        // no token is cached.
        HttpPost httpPost = new HttpPost("/v1/auth/tokens");
        //密钥与用户名
        HashMap<String, String> map = new HashMap<>(2);
        map.put("name", config.get("username"));
        map.put("password", config.get("password"));
        //参数
        HashMap<String, Map<String, String>> requestMap = new HashMap<>();
        // Sends {"auth":{"name":...,"password":...}}.
        requestMap.put("auth", map);
        //设置请求和传输的编码格式，设置请求头
        httpPost.setHeader("accept","application/json");
        httpPost.setHeader("Content-Type", "application/json;charset=UTF-8");
        StringEntity entity = new StringEntity(JSON.toJSONString(requestMap), "UTF-8");
        httpPost.setEntity(entity);
        //发送请求
        HttpResponse result = httpClient.execute(host, httpPost);
        LogUtil.getLogger().info("return auth_token status : " + result.getStatusLine().getStatusCode());
        String resultStr = EntityUtils.toString(result.getEntity());
        //响应中 data.token.auth_token 为认证令牌
        if (result.getStatusLine().getStatusCode() == 200) {
            Map<String, Object> mapTypes = JSON.parseObject(resultStr);
            // Reads data.token.auth_token; a 200 body without data or token makes the casts chain
            // throw NullPointerException, which is not caught here.
            String auth_token = ((JSONObject) ((JSONObject) mapTypes.get("data")).get("token")).get("auth_token").toString();
            // Keyed by the whole env string, so logins for different servers or accounts keep
            // separate tokens.
            TIMED_CACHE.put("AUTH_TOKEN_" + env, auth_token);
            return auth_token;
        } else {
            LogUtil.getLogger().info("resultStr-Token : " + resultStr);
            LogUtil.getLogger().info("return : " + result);
        }
        // Reached only for a non-200 status; the message carries the response body.
        throw new Exception("token获取失败: " + resultStr);
    }

}
