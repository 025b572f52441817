package com.telbeza.lonestar.models;

import com.google.gson.annotations.SerializedName;

/**
 * Body of the sign-in answer (Gson): the user's id, email, token and names, and the server's
 * message.
 */
public class LoginApiResponse {
    @SerializedName("UserId")
    private String userId;
    @SerializedName("Email")
    private String email;
    @SerializedName("Token")
    private String token;
    @SerializedName("FirstName")
    private String firstName;
    @SerializedName("LastName")
    private String lastName;
    @SerializedName("Message")
    private String message;

    public String getUserId() { return userId; }
    public String getEmail() { return email; }
    public String getToken() { return token; }
}
