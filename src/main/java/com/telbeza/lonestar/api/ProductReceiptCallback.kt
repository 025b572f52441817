/*
 * Delivers a receipt-verification result through a single lambda, whether the server answered with
 * a normal body or an error body. A non-null parsed body is passed on regardless of the status
 * code. Otherwise the error body is parsed into the same ReceiptApiResponse model. If parsing
 * fails, or the request never completes, the lambda is not called.
 */
package com.telbeza.lonestar.api

import com.google.gson.Gson
import com.telbeza.lonestar.models.ReceiptApiResponse
import org.json.JSONObject
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class ProductReceiptCallback(private val onCallBack: (ReceiptApiResponse) -> Unit) :
    Callback<ReceiptApiResponse> {

    override fun onResponse(
        call: Call<ReceiptApiResponse>,
        apiResponse: Response<ReceiptApiResponse>
    ) {
        val body = apiResponse.body()
        if (body != null) {
            onCallBack.invoke(body)
        } else {
            try {
                if (apiResponse.errorBody() != null) {
                    if (apiResponse.errorBody().toString() != null) {
                        // The error body is routed through JSONObject first, so non-JSON text such
                        // as a plain "Bad Request" throws, is swallowed below, and produces no
                        // callback.
                        val errorResponse = apiResponse.errorBody()?.string()
                        val buffer = JSONObject(errorResponse!!)
                        val requestModel =
                            Gson().fromJson(
                                buffer.toString(),
                                ReceiptApiResponse::class.java
                            )
                        onCallBack.invoke(requestModel)
                    }
                }
            } catch (e: Exception) {
                // Do nothing
            }
        }
    }

    override fun onFailure(call: Call<ReceiptApiResponse>, t: Throwable) {
        // Do nothing
    }
}
