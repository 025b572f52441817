/*
 * Adapts a Retrofit login call to two lambdas. A 2xx response with a parsed body goes to
 * onSuccess. Any other response, or a transport error, passes the preset message to onFailure.
 */
package com.telbeza.lonestar.api

import com.telbeza.lonestar.models.LoginApiResponse
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class LoginCallback(
    private val onSuccess: (LoginApiResponse) -> Unit,
    private val onFailure: (String) -> Unit,
    private val message: String
) : Callback<LoginApiResponse> {

    override fun onResponse(
        call: Call<LoginApiResponse>,
        apiResponse: Response<LoginApiResponse>
    ) {
        val body = apiResponse.body()
        // A 401 and a 2xx with an empty body both land in the else branch with the same preset
        // text, so the server's error details never reach the caller.
        if (apiResponse.isSuccessful && body != null) {
            onSuccess.invoke(body)
        } else {
            onFailure.invoke(message)
        }
    }

    override fun onFailure(call: Call<LoginApiResponse>, t: Throwable) {
        onFailure.invoke(message)
    }
}
