package com.telbeza.lonestar.models;

import com.google.gson.annotations.SerializedName;

/**
 * Body of the reset-password answer (Gson): the server's message.
 */
public class ResetPasswordApiResponse {
    @SerializedName("Message")
    private String message;

    public String getMessage() { return message; }
}
