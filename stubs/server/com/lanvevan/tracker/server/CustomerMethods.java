// Stands in for the customer methods of the tracking platform's App2Service, which commands real
// devices and cannot be had here: the signed-in customer's messages, points of interest and
// support contacts.
package com.lanvevan.tracker.server;

import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.util.Map;

public class CustomerMethods extends Methods {

    public CustomerMethods(Store store) {
        super(store);
    }

    @Override
    public void register(Map<String, Handler> table) {
        table.put("supportcallList", request -> ok(store.data.get("supportcalls")));
        table.put("poiList", request -> ok(array(store.where("pois", "customerid", request.session.customerid()))));
        table.put("unreadMessageCount", this::unreadMessageCount);
        table.put("messageDetail", request -> ok(message(request)));
        table.put("readMessage", this::readMessage);
    }

    private JsonObject unreadMessageCount(Request request) {
        int count = 0;
        for (JsonObject message : store.where("messages", "customerid", request.session.customerid())) {
            count += message.get("isread").getAsInt() == 0 ? 1 : 0;
        }
        return ok(new JsonPrimitive(count));
    }

    private JsonObject readMessage(Request request) {
        message(request).addProperty("isread", 1);
        return ok();
    }

    /** The signed-in customer's message "messageid". */
    private JsonObject message(Request request) {
        JsonObject message = store.find("messages", "id", request.longParam("messageid"));
        if (message == null || message.get("customerid").getAsLong() != request.session.customerid()) {
            throw new Refusal(NOT_FOUND, "No such message");
        }
        return message;
    }
}
