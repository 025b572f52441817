/*
 * Retrofit endpoints for login, sending or updating a receipt, and password reset. Each sends a
 * caller-built RequestBody to the relative path ".", which resolves against the Retrofit base URL,
 * and returns a Call that the caller runs.
 */
package com.telbeza.lonestar.api;

import com.telbeza.lonestar.models.LoginApiResponse;
import com.telbeza.lonestar.models.ReceiptApiResponse;
import com.telbeza.lonestar.models.ResetPasswordApiResponse;

import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;
import retrofit2.http.PUT;

public interface ApiService {
    @POST(".")
    Call<LoginApiResponse> login(
            @Body RequestBody body
    );

    /**
     * Only this endpoint uses PUT; it shares its response type with sendReceipt.
     */
    @PUT(".")
    Call<ReceiptApiResponse> updateReceipt(
            @Body RequestBody body
    );

    @POST(".")
    Call<ReceiptApiResponse> sendReceipt(
            @Body RequestBody body
    );

    @POST(".")
    Call<ResetPasswordApiResponse> resetPassword(
            @Body RequestBody body
    );
}
