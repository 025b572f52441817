/*
 * Maps the password-reset response to the caller's lambdas. A 2xx response with a body goes to
 * onSuccess, and every other outcome, including network errors, passes the preset message to
 * onFailure without the server's details.
 */
package com.telbeza.lonestar.api

import com.telbeza.lonestar.models.ResetPasswordApiResponse
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class ResetPasswordCallback(
    private val onSuccess: (ResetPasswordApiResponse) -> Unit,
    private val onFailure: (String) -> Unit,
    private val message: String
) : Callback<ResetPasswordApiResponse> {

    override fun onResponse(
        call: Call<ResetPasswordApiResponse>,
        apiResponse: Response<ResetPasswordApiResponse>
    ) {
        val body = apiResponse.body()
        // A 2xx response with an empty body also counts as a failure here.
        if (apiResponse.isSuccessful && body != null) {
            onSuccess.invoke(body)
        } else {
            onFailure.invoke(message)
        }
    }

    override fun onFailure(call: Call<ResetPasswordApiResponse>, t: Throwable) {
        onFailure.invoke(message)
    }
}
