/*
 * Hosts a web registration page in a WebView and turns a redirect that carries registration data
 * into stored credentials and an activity result. onCreate reads the launch extras, wires up the
 * views, configures the WebView client, and then either loads the registration URL or shows a
 * dialog when no network is available. The client's URL hooks send every navigation through
 * handleUrl, which parses the code and user, saves them through AppPreferences and calls
 * returnResult to set the result before the activity finishes. TLS errors are accepted only for
 * certificates that verify against the CA certificate held by SslCaTrustManager.
 */
package com.telbeza.lonestar.activities

import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.net.http.SslError
import android.os.Bundle
import android.view.KeyEvent
import android.view.View
import android.webkit.SslErrorHandler
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.ImageButton
import android.widget.ProgressBar
import com.telbeza.Lonestar.pcgastro.R
import com.telbeza.lonestar.network.ssl.SslCaTrustManager
import com.telbeza.lonestar.utils.AppPreferences
import com.telbeza.lonestar.utils.DeviceUtils
import com.telbeza.lonestar.utils.NetworkUtils
import java.security.InvalidKeyException
import java.security.NoSuchAlgorithmException
import java.security.NoSuchProviderException
import java.security.SignatureException
import java.security.cert.Certificate
import java.security.cert.CertificateException
import java.util.StringTokenizer

class RegistrationVoucher : BaseActivity() {

    private lateinit var activityContext: Context

    private lateinit var registrationWebView: WebView

    private lateinit var closeButton: ImageButton

    private lateinit var loadingProgressBar: ProgressBar

    /**
     * Both flags come from the launching intent and only shape the extras returned by
     * returnResult; fromLogin defaults to true when its extra is absent.
     */
    private var voucherRedeemAttempted = false
    private var fromLogin = false

    /**
     * Set to a fixed value in onCreate and returned as the voucherCode extra when a voucher redeem
     * was attempted outside the login flow.
     */
    private lateinit var voucherCode: String


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_registration_voucher_webview)

        activityContext = this
        voucherRedeemAttempted = intent.getBooleanExtra("isVoucherRedeemAttempted", false)
        fromLogin = intent.getBooleanExtra("From Login", true)
        registrationWebView = findViewById(R.id.registration_webview)!!
        closeButton = findViewById(R.id.btn_close)!!
        loadingProgressBar = findViewById(R.id.loading_indicator)!!
        voucherCode = "Register"

        configureWebView()

        // Without a connection no page is loaded, so onPageFinished never runs, and the progress
        // bar has to be hidden here instead.
        if (NetworkUtils.isNetworkAvailable(activityContext)) {
            val fullUrl = "https://myaccount.accounts.example/registration?appcode=LS&devicetype=Android&os=and&deviceid=" +
                    DeviceUtils.getDeviceId(applicationContext)
            registrationWebView.loadUrl(fullUrl)
        } else {
            loadingProgressBar.visibility = View.GONE
            showNoInternetDialog()
        }

        closeButton.setOnClickListener { finish() }
    }

    private fun showNoInternetDialog() {
        val appName = resources.getString(R.string.shortName)
        val builder = AlertDialog.Builder(this)
        with(builder) {
            setTitle(appName)
            setMessage("Please Connect to Internet and Try Again!")
            // Dismissing also finishes the activity, because nothing can be shown offline.
            setPositiveButton("OK") { dialog, _ ->
                dialog.dismiss()
                finish()
            }
            show()
        }
    }

    private fun configureWebView() {
        registrationWebView.settings.javaScriptEnabled = true
        registrationWebView.settings.domStorageEnabled = true
        registrationWebView.setLayerType(View.LAYER_TYPE_HARDWARE, null)
        registrationWebView.webViewClient = object : WebViewClient() {
            override fun onPageFinished(view: WebView?, url: String?) {
                super.onPageFinished(view, url)
                // Runs after every page load, and nothing shows the indicator again, so it stays
                // hidden after the first page.
                loadingProgressBar.visibility = View.GONE
            }

            // Proceeds only when the server certificate is signed by the embedded CA certificate
            // and the only reported error is the untrusted issuer
            override fun onReceivedSslError(view: WebView, handler: SslErrorHandler, error: SslError) {
                val sslCertificate = error.certificate
                val currentCertificate: Certificate? = SslCaTrustManager.getInstance(this@RegistrationVoucher).toCertificate(sslCertificate)
                val trustManager = SslCaTrustManager.getInstance(this@RegistrationVoucher)
                val caCertificate = trustManager.getCaCertificate()

                // A missing certificate, a missing CA or any extra error falls back to the default
                // handling, which cancels the load.
                if (currentCertificate == null || caCertificate == null || !hasOnlyUntrustedError(error)) {
                    super.onReceivedSslError(view, handler, error)
                } else {
                    try {
                        // verify throws if the server certificate was not signed by the CA key, so
                        // handler.proceed is reached only when it returns normally.
                        currentCertificate.verify(caCertificate.publicKey)
                        handler.proceed()
                    } catch (e: CertificateException) {
                        super.onReceivedSslError(view, handler, error)
                        e.printStackTrace()
                    } catch (e: NoSuchAlgorithmException) {
                        super.onReceivedSslError(view, handler, error)
                        e.printStackTrace()
                    } catch (e: InvalidKeyException) {
                        super.onReceivedSslError(view, handler, error)
                        e.printStackTrace()
                    } catch (e: NoSuchProviderException) {
                        super.onReceivedSslError(view, handler, error)
                        e.printStackTrace()
                    } catch (e: SignatureException) {
                        super.onReceivedSslError(view, handler, error)
                        e.printStackTrace()
                    }
                }
            }

            // Both overloads send every navigation through handleUrl, which always returns true,
            // so the WebView never loads the link itself.
            override fun shouldOverrideUrlLoading(view: WebView?, request: WebResourceRequest?): Boolean { return handleUrl(request!!.url.toString()) }

            override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean { return handleUrl(url!!) }
        }
    }

    private fun hasOnlyUntrustedError(error: SslError): Boolean {
        // primaryError is the most severe flag set, so it equals SSL_UNTRUSTED only when no higher
        // flag such as SSL_DATE_INVALID or SSL_INVALID is present, and the hasError checks then
        // exclude the lower flags. For example, an untrusted issuer plus an expired certificate
        // gives primary SSL_UNTRUSTED, but hasError(SSL_EXPIRED) is true, so this returns false.
        return error.primaryError == SslError.SSL_UNTRUSTED &&
                !error.hasError(SslError.SSL_IDMISMATCH) &&
                !error.hasError(SslError.SSL_EXPIRED) &&
                !error.hasError(SslError.SSL_NOTYETVALID) &&
                !error.hasError(SslError.SSL_DATE_INVALID) &&
                !error.hasError(SslError.SSL_INVALID)
    }

    private fun returnResult(result:String){

        // Only success_register sets result code 7 with the link extras; any other value finishes
        // without setting a result.
        if (result == "success_register"){
            val data = Intent()
            data.putExtra("account_link_action", "link")
            data.putExtra("isVoucherRedeemAttempted", voucherRedeemAttempted)
            // When a redeem was attempted, callers from login get a request to show the redeem
            // dialog, and other callers get the voucher code.
            if (voucherRedeemAttempted){
                if (fromLogin){
                    data.putExtra("askForRedeemDialog", true)
                }else{
                    data.putExtra("voucherCode", voucherCode)
                }
            }
            setResult(7, data)
        }

        finish()
    }

    private fun saveCredentials(code:String, user:String){
        // Called only after handleUrl has found both a non-blank code and a non-blank user.
        AppPreferences.setUserRegistered(true)
        AppPreferences.setRegistrationCode(code)
        AppPreferences.setRegistrationUser(user)
    }

    private fun handleUrl(url: String): Boolean {

        if (url.lowercase().contains("examplevendor")) {

            // Splitting on # and & turns a matching URL ending in /done#c=AB12&u=user1 into the
            // path, c=AB12 and u=user1, which gives code AB12 and user user1. When a key repeats,
            // the last matching token wins.
            val tokenizer = StringTokenizer(url, "#&")
            var code = ""
            var user = ""

            while (tokenizer.hasMoreTokens()) {
                val newString = tokenizer.nextToken()
                // The token is lowercased only for matching, so the stored value keeps its
                // original case.
                if (newString.lowercase().contains("c=")) {
                    code = newString.substring(2) // skips the 'c=' prefix
                } else if (newString.lowercase().contains("u=")) {
                    user = newString.substring(2) // skips the 'u=' prefix
                }
            }

            // If either value is blank, nothing is saved and no result is set, although the
            // activity still finishes below.
            if (code.trim().isNotEmpty() && user.trim().isNotEmpty()) {
                saveCredentials(code, user)
                returnResult("success_register")
            }
        }
        // Every URL, matching or not, finishes the activity and is reported to the WebView as
        // handled.
        finish()
        return true
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {

        // Back steps through the WebView history first, and only when no history is left does the
        // default handler close the activity.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (registrationWebView.canGoBack()) {
               registrationWebView.goBack()
                return true
            }
        }
        return super.onKeyDown(keyCode, event)
    }

}
