// Stands in for the account methods of the tracking platform's App2Service, which commands real
// devices and cannot be had here: sign-in and sign-out, the app configuration and version, the
// profile and the password.
package com.lanvevan.tracker.server;

import com.google.gson.JsonObject;

import java.util.Map;

public class AccountMethods extends Methods {

    public AccountMethods(Store store) {
        super(store);
    }

    @Override
    public void register(Map<String, Handler> table) {
        table.put("login", this::login);
        table.put("logout", this::logout);
        table.put("config", request -> ok(store.data.get("config")));
        table.put("latestversion", this::latestVersion);
        table.put("myprofile", this::myProfile);
        table.put("modifypwd", this::modifyPassword);
    }

    /**
     * username and passwd (MD5): a customer by account, or a device by IMEI (customertype 9).
     * Starts a session; the reply is UserEntry's record.
     */
    private JsonObject login(Request request) {
        String username = request.param("username");
        JsonObject account = store.find("customers", "account", username);
        boolean device = account == null;
        if (device) {
            account = store.find("devices", "imei", username);
        }
        if (account == null || !account.has("passwd") || !account.get("passwd").getAsString().equals(request.param("passwd"))) {
            throw new Refusal(WRONG_PASSWORD, "Wrong account or password");
        }
        request.session = store.signIn(account, device);
        JsonObject record = new JsonObject();
        if (device) {
            record.addProperty("customertype", 9);
            record.add("deviceid", account.get("deviceid"));
            record.add("devicename", account.get("devicename"));
            record.add("imei", account.get("imei"));
            record.add("name", account.get("devicename"));
            record.add("account", account.get("imei"));
        } else {
            for (String key : new String[]{"customertype", "customerid", "name", "account", "phone", "telephone",
                    "email", "contact", "canfeedback", "canimportdevice", "canmoveimportpoint", "settings"}) {
                record.add(key, account.get(key));
            }
            record.add("type", account.get("customertype"));
            record.addProperty("haschild", !store.where("customers", "parentid", account.get("customerid")).isEmpty());
        }
        return ok(record);
    }

    private JsonObject logout(Request request) {
        store.sessions.remove(request.session.id);
        return ok();
    }

    /** version is the app's "name(code)", e.g. "1.0(1)"; the record comes only when the seed's is newer. */
    private JsonObject latestVersion(Request request) {
        JsonObject latest = store.data.getAsJsonObject("latestversion");
        String[] newest = latest.get("version").getAsString().split("\\.");
        String[] app = request.param("version").replaceAll("\\(.*", "").split("\\.");
        for (int i = 0; i < Math.max(newest.length, app.length); i++) {
            int newestPart = i < newest.length ? Integer.parseInt(newest[i]) : 0;
            int appPart = i < app.length ? Integer.parseInt(app[i]) : 0;
            if (newestPart != appPart) {
                return newestPart > appPart ? ok(latest) : ok();
            }
        }
        return ok();
    }

    /** UserInfoEntry's record for the signed-in account. */
    private JsonObject myProfile(Request request) {
        JsonObject account = request.session.account;
        JsonObject record = new JsonObject();
        if (request.session.device) {
            record.add("account", account.get("imei"));
            record.add("customername", account.get("devicename"));
            record.addProperty("customertype", 9);
        } else {
            for (String key : new String[]{"account", "contact", "phone", "telephone", "email", "address",
                    "portrait", "customertype", "isread", "timezone"}) {
                record.add(key, account.get(key));
            }
            record.add("customername", account.get("name"));
        }
        return ok(record);
    }

    /** oldpwd and newpwd as MD5; a wrong old password is refused. */
    private JsonObject modifyPassword(Request request) {
        JsonObject account = request.session.account;
        if (!account.get("passwd").getAsString().equals(request.param("oldpwd"))) {
            throw new Refusal(WRONG_PASSWORD, "Wrong password");
        }
        account.addProperty("passwd", request.param("newpwd"));
        return ok();
    }
}
