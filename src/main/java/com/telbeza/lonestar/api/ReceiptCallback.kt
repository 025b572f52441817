/*
 * Turns a receipt-verification response into either a parsed success body or an error text. A 2xx
 * response with a body goes to onSuccess. Otherwise the error body is parsed as ReceiptApiResponse
 * to extract the server's message. The preset text is used instead when there is no error body,
 * when it is not JSON, or when it has no message. Transport failures always use the preset text.
 */
package com.telbeza.lonestar.api

import com.google.gson.Gson
import com.telbeza.lonestar.models.ReceiptApiResponse
import okhttp3.RequestBody
import org.json.JSONObject
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class ReceiptCallback(
    private val message: String, private val apiService: ApiService,
    receiptRequest: RequestBody, private val onSuccess: (ReceiptApiResponse) -> Unit,
    private val onFailure: (String) -> Unit
) : Callback<ReceiptApiResponse> {

    override fun onResponse(
        call: Call<ReceiptApiResponse>,
        apiResponse: Response<ReceiptApiResponse>
    ) {
        val body = apiResponse.body()
        if (apiResponse.isSuccessful && body != null) {
            onSuccess.invoke(body)
        } else {
            if (apiResponse.errorBody() != null) {
                try {
                    // For example, a 400 whose error body is JSON with a non-null message passes
                    // that message on. A non-JSON body makes JSONObject throw and ends at the
                    // default text below.
                    val errorResponse = apiResponse.errorBody()?.string()
                    val buffer = JSONObject(errorResponse!!)
                    val jsonData = buffer.toString()
                    val requestModel =
                        Gson().fromJson(jsonData, ReceiptApiResponse::class.java)
                    val responseMessage = requestModel.message
                    // Without a message in the parsed body, the default message is shown.
                    onFailure.invoke(responseMessage ?: message)
                    // Returning here keeps the fallback below from calling onFailure a second
                    // time.
                    return
                } catch (e: Exception) {
                    // Fall back to the default message below
                }
            }
            onFailure.invoke(message)
        }
    }

    override fun onFailure(call: Call<ReceiptApiResponse>, t: Throwable) {
        onFailure.invoke(message)
    }
}
