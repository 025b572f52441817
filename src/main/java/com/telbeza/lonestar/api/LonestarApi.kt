/*
 * Sends the app's login, password-reset and receipt-verification requests as JSON over Retrofit
 * and returns results through lambdas the caller supplies. Each public method builds a client for
 * its own base URL, creates ApiService, builds the body with a private helper and enqueues the
 * call with one of the callback classes. Because the call is enqueued, the method returns at once
 * and the result arrives later. Failure texts are read from the application context's string
 * resources before enqueueing. One shared instance is reached through the companion object.
 */
package com.telbeza.lonestar.api

import android.content.Context
import android.util.Base64
import com.android.billingclient.api.Purchase
import com.telbeza.Lonestar.pcgastro.R
import com.telbeza.lonestar.StandaloneApplication
import com.telbeza.lonestar.billing.BillingModel
import com.telbeza.lonestar.utils.AppPreferences
import com.telbeza.lonestar.utils.DeviceUtils
import com.telbeza.lonestar.models.LoginApiResponse
import com.telbeza.lonestar.models.ReceiptApiResponse
import com.telbeza.lonestar.models.ResetPasswordApiResponse
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONException
import org.json.JSONObject
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import java.io.UnsupportedEncodingException
import java.nio.charset.Charset
import java.nio.charset.StandardCharsets

class LonestarApi {

    companion object {
        /**
         * With its default mode, lazy is synchronized, so concurrent first accesses still create a
         * single instance.
         */
        private val instanceLazy: Lazy<LonestarApi> = lazy { LonestarApi() }

        @JvmStatic
        val instance: LonestarApi
            get() = instanceLazy.value
    }

    // Perform login
    fun login(
        email: String, password: String,
        onSuccessCallBack: (LoginApiResponse) -> Unit,
        onFailureCallBack: (String) -> Unit
    ) {
        // A new Retrofit client and Gson converter are built on every call, and nothing is reused
        // between requests.
        val retrofit = Retrofit.Builder()
            .baseUrl("https://groupapi.service.example/api/login/")
            .addConverterFactory(GsonConverterFactory.create())
            .build()
        val service: ApiService = retrofit.create(ApiService::class.java)
        val call = service.login(buildLoginRequest(email, password))
        // This needs StandaloneApplication's context to be available whenever login is called,
        // because the text is resolved here rather than when the failure happens.
        val defaultFailMessage = StandaloneApplication
            .getAppContext()
            .resources
            .getString(R.string.default_login_failure_msg)
        call.enqueue(
            LoginCallback(
                onSuccess = onSuccessCallBack,
                onFailure = onFailureCallBack,
                message = defaultFailMessage
            )
        )
    }

    /**
     * Produces a JSON object with "Email" and "password" keys. These key spellings, including
     * their differing capitalization, are exactly what is sent.
     */
    private fun buildLoginRequest(email: String, password: String): RequestBody {
        val requestBody = JSONObject()
        requestBody.put("Email", email)
        requestBody.put("password", password)
        return requestBody.toString()
            .toRequestBody("application/json; charset=utf-8".toMediaTypeOrNull())
    }

    // Perform Receipt Verification
    fun verifyReceipt(
        purchase: Purchase, billingModel: BillingModel,
        onSuccessCallBack: (ReceiptApiResponse) -> Unit,
        onFailureCallBack: (String) -> Unit
    ) {
        val retrofit = Retrofit.Builder()
            .baseUrl("https://receiptapi.service.example/api/receipt/")
            .addConverterFactory(GsonConverterFactory.create())
            .build()
        val apiService = retrofit.create(ApiService::class.java)
        val receiptRequest = buildReceiptRequest(purchase, billingModel)
        // When the body cannot be built, nothing is sent and neither callback runs, so the caller
        // receives no result at all.
        if (receiptRequest != null) {
            val call = apiService.sendReceipt(receiptRequest)
            val errorMessage = StandaloneApplication
                .getAppContext()
                .resources
                .getString(R.string.msg_receipt_verify_err)
            // On failure, ReceiptCallback may replace errorMessage with a message parsed from the
            // server's error body.
            call.enqueue(
                ReceiptCallback(
                    errorMessage, apiService, receiptRequest, onSuccessCallBack, onFailureCallBack
                )
            )
        }
    }

    private fun buildReceiptRequest(
        purchase: Purchase,
        data: BillingModel
    ): RequestBody? {
        val requestBody = JSONObject()
        try {
            // The purchase's raw JSON is encoded as UTF-8 bytes and then as Base64. Base64.DEFAULT
            // wraps long output with line breaks, and JSONObject escapes them inside the string
            // value.
            val base64: String = Base64.encodeToString(
                purchase.originalJson.toByteArray(Charset.forName("utf-8")), Base64.DEFAULT
            )
            requestBody.put("DeviceCode", data.deviceCode)
            requestBody.put("ReceiptData", base64)
            // "OS" and "IsProduction" are fixed, and IsProduction is sent as the string "true",
            // not as a JSON boolean.
            requestBody.put("OS", "and")
            requestBody.put("IsProduction", "true")
            requestBody.put("CustomerID", data.customerId)
            // Extras are written after the fixed keys, and JSONObject.put replaces an existing
            // key. An extra named "OS", for example, would override the "and" set above.
            if (data.extras.isNotEmpty()) {
                val entries = data.extras.entries
                for ((key, value) in entries) {
                    requestBody.put(key, value)
                }
            }
            return requestBody.toString()
                .toRequestBody("application/json; charset=utf-8".toMediaTypeOrNull())
        } catch (e: JSONException) {
            e.printStackTrace()
        } catch (e: UnsupportedEncodingException) {
            e.printStackTrace()
        }
        // This is reached only after one of the caught exceptions, and verifyReceipt treats the
        // null as a reason not to send.
        return null
    }

    fun resetPassword(
        email: String,
        onSuccessCallBack: (ResetPasswordApiResponse) -> Unit,
        onFailureCallBack: (String) -> Unit
    ) {
        val retrofit = Retrofit.Builder()
            .baseUrl("https://api.service.example/api/resetpasswordlink/")
            .addConverterFactory(GsonConverterFactory.create())
            .build()
        val service: ApiService = retrofit.create(ApiService::class.java)
        // The failure text comes from reset_password_message, so any non-success outcome shows
        // that resource.
        val call = service.resetPassword(buildResetRequest(email))
        val defaultFailMessage = StandaloneApplication
            .getAppContext()
            .resources
            .getString(R.string.reset_password_message)
        call.enqueue(
            ResetPasswordCallback(
                onSuccess = onSuccessCallBack,
                onFailure = onFailureCallBack,
                message = defaultFailMessage
            )
        )
    }

    /**
     * Sends only the email plus a constant "appcode" of "LS". Unlike login, no password goes into
     * the body.
     */
    private fun buildResetRequest(email: String): RequestBody {
        val requestBody = JSONObject()
        requestBody.put("Email", email)
        requestBody.put("appcode", "LS")
        return requestBody.toString()
            .toRequestBody("application/json; charset=utf-8".toMediaTypeOrNull())
    }

    /**
     * Unlike verifyReceipt, there is no failure lambda. ProductReceiptCallback calls onCallBack
     * for a success body or a parsed error body, and otherwise stays silent.
     */
    fun verifyProductReceipt(
        context: Context, receiptData: String,
        onCallBack: (ReceiptApiResponse) -> Unit
    ) {
        val retrofit: Retrofit = Retrofit.Builder()
            .baseUrl("https://receiptapi.service.example/api/receipt/")
            .addConverterFactory(GsonConverterFactory.create())
            .build()
        val apiService: ApiService = retrofit.create(
            ApiService::class.java
        )
        val requestBody = buildProductReceiptRequest(context, receiptData)
        val api = apiService.updateReceipt(requestBody)
        api.enqueue(ProductReceiptCallback(onCallBack))
    }

    /**
     * Reads the product key name from resources, the device code from DeviceUtils and the customer
     * id from AppPreferences, instead of taking them from a BillingModel. receiptData is then
     * Base64-encoded the same way buildReceiptRequest encodes the purchase JSON.
     */
    private fun buildProductReceiptRequest(context: Context, receiptData: String): RequestBody {
        val productKey = context.resources.getString(R.string.product_key_name)
        val deviceCode = DeviceUtils.getDeviceCode(context)
        val customerId = AppPreferences.getCustomerId()
        val receiptBytes = receiptData.toByteArray(StandardCharsets.UTF_8)
        val base64: String = Base64.encodeToString(receiptBytes, Base64.DEFAULT)
        val requestBody = JSONObject()
        requestBody.put("DeviceCode", deviceCode)
        requestBody.put("ProductKey", productKey)
        requestBody.put("ReceiptData", base64)
        requestBody.put("OS", "and")
        requestBody.put("IsProduction", "true")
        requestBody.put("CustomerID", customerId)
        return requestBody.toString()
            .toRequestBody("application/json; charset=utf-8".toMediaTypeOrNull())
    }
}
