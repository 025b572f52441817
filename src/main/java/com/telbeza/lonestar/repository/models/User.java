/*
 * Read-only profile whose fields Gson fills from the account JSON by the capitalized keys named in
 * @SerializedName.
 */
package com.telbeza.lonestar.repository.models;

import com.google.gson.annotations.SerializedName;

/**
 * The signed-in user's profile, read from the account JSON kept by UserStore.
 */
public class User {

    /**
     * The annotations map the server's capitalized keys; a renamed field still reads the same key.
     */
    @SerializedName("FirstName")
    private String firstName;
    @SerializedName("LastName")
    private String lastName;
    @SerializedName("Profession")
    private String profession;
    @SerializedName("Specialty")
    private String specialty;
    /**
     * The creation date stays the raw string from the JSON and is never parsed.
     */
    @SerializedName("AccCreationDate")
    private String accCreationDate;

    public String getFirstName() {
        return firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public String getProfession() {
        return profession;
    }

    public String getSpecialty() {
        return specialty;
    }

    public String getAccCreationDate() {
        return accCreationDate;
    }
}
