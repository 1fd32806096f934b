/*
 * Encrypts a login JSON of host, account and password into the env string that each
 * SangforProvider call here takes, then walks one path down the controller: it checks the account,
 * lists the resource groups, the desktops of the first group and the VMs of the first desktop, and
 * prints the first VM's details, all as JSON.
 */
package com.bralelor.sangfor.example;

import cn.hutool.crypto.SecureUtil;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.bralelor.sangfor.model.ExclusiveDesktop;
import com.bralelor.sangfor.model.ResourceGroup;
import com.bralelor.sangfor.model.VirtualMachine;
import com.bralelor.sangfor.provider.SangforProvider;

import java.nio.charset.StandardCharsets;
import java.util.List;

/**
 * Logs in to a controller and walks from its first resource group to the details of one VM.
 * Arguments: host account password; the key in -Dbralelor.aes.key.
 */
public class Example {

    public static void main(String[] args) throws Exception {
        JSONObject login = new JSONObject();
        login.put("certificationAddress", args[0]);
        login.put("loginAccount", args[1]);
        login.put("loginPassword", args[2]);
        // AES with the UTF-8 bytes of bralelor.aes.key, output in Base64; EncryptUtils.aesDecrypt
        // reverses it when that property holds the same key.
        String env = SecureUtil.aes(System.getProperty("bralelor.aes.key").getBytes(StandardCharsets.UTF_8))
                .encryptBase64(login.toJSONString());

        System.out.println("validateAccount: " + SangforProvider.validateAccount(env));
        List<ResourceGroup> groups = SangforProvider.getAllResourceGroup(env);
        System.out.println("resource groups: " + JSON.toJSONString(groups));
        // An empty list at any step makes get(0) throw, which ends the walk there.
        List<ExclusiveDesktop> desktops = SangforProvider.getAllExclusiveDesktop(env, groups.get(0).getId());
        System.out.println("desktops of " + groups.get(0).getName() + ": " + JSON.toJSONString(desktops));
        List<VirtualMachine> vms = SangforProvider.getVirtualMachineByResourceId(env, desktops.get(0).getId());
        System.out.println("VMs of " + desktops.get(0).getName() + ": " + JSON.toJSONString(vms));
        System.out.println("details of " + vms.get(0).getName() + ": "
                + JSON.toJSONString(SangforProvider.getVmDetails(env, vms.get(0).getId())));
    }
}
