/*
 * Parses the errors array in the constructor into a list of message id and message pairs. A body
 * without errors gives an empty list, never null.
 */
package com.obvaren.gespage.impl.wrapper.common;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Body of a refused REST request: {"errors":[{"message_id":..,"message":..}]}.
 */
public class ErrorResponseBody {
    private final List<Errors> mErrors = new ArrayList<Errors>();

    public ErrorResponseBody(JSONObject json) {
        JSONArray errors = (JSONArray) json.get("errors");
        if (errors != null) {
            for (Object error : errors) {
                // Each element is cast to JSONObject and its fields to String, so an element of
                // another type makes the constructor throw ClassCastException. Absent fields
                // become null.
                JSONObject e = (JSONObject) error;
                mErrors.add(new Errors((String) e.get("message_id"), (String) e.get("message")));
            }
        }
    }

    public List<Errors> getErrors() {
        return mErrors;
    }

    public static class Errors {
        private final String mMessageId;
        private final String mMessage;

        Errors(String messageId, String message) {
            mMessageId = messageId;
            mMessage = message;
        }

        public String getMessageId() {
            return mMessageId;
        }

        public String getMessage() {
            return mMessage;
        }
    }
}
