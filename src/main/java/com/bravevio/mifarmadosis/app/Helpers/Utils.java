/*
 * Turns a JSON string into a Jackson tree, using a new ObjectMapper on each call; text that is not
 * valid JSON surfaces as an IOException to the caller.
 */
package com.bravevio.mifarmadosis.app.Helpers;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;

public class Utils {

    public static JsonNode deserializeObject(String jsonResult) throws IOException {

        ObjectMapper mapper = new ObjectMapper();
        return mapper.readValue(jsonResult, JsonNode.class);
    }

}
