package com.nokia.em.bts.coreasset.application.util;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A command to the command server and its response, as JSON: a request holds an optional id, the command and its
 * parameters ({@code {"id": 1, "command": "GetSite", "parameters": {...}}}); a response holds the request's id and
 * either a result or an error with its code and message.
 */
public class CommandRequest {

    private Object id;
    private String command;
    private Map<String, Object> parameters = new HashMap<>();
    private String result;
    private ResponseStatus error;

    /**
     * Creates an empty response.
     */
    public CommandRequest() {
    }

    /**
     * Reads a request.
     *
     * @throws JSONException if the text is no JSON object or holds no command
     */
    public CommandRequest(String json) throws JSONException {
        JSONObject request = new JSONObject(json);
        id = request.opt("id");
        command = request.getString("command");
        JSONObject given = request.optJSONObject("parameters");
        if (given != null) {
            parameters = given.toMap();
        }
    }

    public Object getId() {
        return id;
    }

    public void setId(Object id) {
        this.id = id;
    }

    public String getCommand() {
        return command;
    }

    public Map<String, Object> getParameters() {
        return parameters;
    }

    public void setResult(String result) {
        this.result = result;
    }

    public void setError(ResponseStatus error) {
        this.error = error;
    }

    /**
     * @return the response as JSON
     */
    @Override
    public String toString() {
        JSONObject response = new JSONObject();
        response.put("id", id);
        if (error != null) {
            response.put("error", new JSONObject().put("code", error.getCode()).put("message", error.getMessage()));
        } else {
            response.put("result", result);
        }
        return response.toString();
    }
}
