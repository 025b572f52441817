package com.telbeza.lonestar.models;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

/**
 * Body of the receipt answer (Gson), also read from the error body: a response code ("0" means
 * verified) and the server's message. toString gives the JSON, which is what gets stored.
 */
public class ReceiptApiResponse {
    @SerializedName("ResponseCode")
    private String responseCode;
    @SerializedName("Message")
    private String message;

    public String getResponseCode() { return responseCode; }
    public String getMessage() { return message; }

    @Override
    public String toString() {
        return new Gson().toJson(this);
    }
}
