package com.nokia.em.bts.coreasset.application.util;

/**
 * The error status of a command's response: a code and a message.
 */
public class ResponseStatus {

    private final int code;
    private final String message;

    public ResponseStatus(int code, String message) {
        this.code = code;
        this.message = message;
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }
}
