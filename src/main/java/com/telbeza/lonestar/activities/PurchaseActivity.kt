/*
 * Shows an in-app purchase screen for the current title and runs its billing flow. Nothing is set
 * up until the title loader reports that it has finished. Then the shared title is read, the
 * customer id and edition product ids are gathered, the views and click handlers are wired, and
 * owned purchases are checked through BillingManager.verifyPurchases. The verification result
 * fills in the price text and picks the newest owned purchase, which the restore link needs before
 * it will start a restore. Purchase and restore outcomes arrive through one listener; a completed
 * one saves the receipt, sets a result and moves on to HomeActivity, while the carousel layout
 * adds a search mode that swaps the purchase views for a filtered product list.
 */
package com.telbeza.lonestar.activities

import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.Typeface
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.text.Spannable
import android.text.SpannableString
import android.text.Spanned
import android.text.TextUtils
import android.text.method.LinkMovementMethod
import android.text.style.ForegroundColorSpan
import android.text.style.StyleSpan
import android.text.style.URLSpan
import android.text.style.UnderlineSpan
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.Button
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.widget.SearchView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.android.billingclient.api.Purchase
import com.android.billingclient.api.SkuDetails
import com.telbeza.Lonestar.pcgastro.R
import com.telbeza.lonestar.adapters.ProductCarouselAdapter
import com.telbeza.lonestar.analytics.AnalyticsManager
import com.telbeza.lonestar.analytics.AnalyticsPayload
import com.telbeza.lonestar.billing.BillingManager
import com.telbeza.lonestar.billing.BillingModel
import com.telbeza.lonestar.billing.BillingUtils
import com.telbeza.lonestar.data.CommonData
import com.telbeza.lonestar.data.ProductList
import com.telbeza.lonestar.data.AnalyticsTracker
import com.telbeza.lonestar.title.TitleLoadListener
import com.telbeza.lonestar.content.TopicRepository
import com.telbeza.lonestar.utils.AppPreferences
import com.telbeza.lonestar.utils.ConnectivityUtils
import com.telbeza.lonestar.utils.DeviceUtils
import com.telbeza.lonestar.utils.DialogHelper
import com.telbeza.lonestar.repository.models.Product

import it.sephiroth.android.library.tooltip.Tooltip

import org.json.JSONObject

import java.util.ArrayList
import java.util.HashMap

class PurchaseActivity : BaseActivity() {
    /**
     * True from onStart until onPause; showBillingUnavailableDialog shows its dialog only while
     * this is set.
     */
    private var isActive = false
    private lateinit var previousScreenButton: ImageView
    private lateinit var closeButton: ImageView
    private lateinit var purchaseRestoreMsgOne: TextView
    private lateinit var restoreText: TextView
    private lateinit var titleLogo: ImageView
    private lateinit var purchaseRestoreMsgTwo: TextView
    private lateinit var purchaseNowButton: Button
    /**
     * Title loader whose finish callback drives all setup in onCreate; getTitleClient reads its
     * repository only after it reports initialized.
     */
    private lateinit var skyscapeTitleManager: AnalyticsTracker
    private lateinit var carouselView: RecyclerView
    private lateinit var carouselAdapter: ProductCarouselAdapter
    private lateinit var searchView: SearchView
    private lateinit var filterButton: ImageButton
    private lateinit var filterTextView: TextView
    /**
     * Read from the "show_carousel" extra in onCreate, with a default of true; it picks the layout
     * and decides whether carousel and search wiring happen.
     */
    private var showCarousel: Boolean = false

    /**
     * Newest owned purchase found by launchPurchaseFlow. While it is null, the restore link shows
     * a failure alert instead of restoring; its original JSON becomes the receipt in
     * finishWithResult.
     */
    private var currentPurchase: Purchase? = null
    private var skuDetailsList: ArrayList<SkuDetails>? = null
    /**
     * Starts as the title's current edition product id and is replaced by the first product of the
     * newest owned purchase once verification finds one.
     */
    private var currentProductId = ""
    private var currentPrice = ""
    /**
     * Left empty when the stored id is "anonymous".
     */
    private var customerId = ""
    /**
     * Filled by collectInAppProductIds with at most one id per edition.
     */
    private val inAppProductIds = ArrayList<String>()

    /**
     * Hides the soft keyboard from whichever view has focus and does nothing when no view is
     * focused.
     */
    private fun dismissKeyboard() {
        val view = this.currentFocus
        if (view != null) {
            val imm = this.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            imm.hideSoftInputFromWindow(view.windowToken, InputMethodManager.HIDE_NOT_ALWAYS)
        }
    }

    /**
     * Ends a completed purchase or restore. It builds an Intent for HomeActivity carrying the
     * action, the receipt JSON, the user id and the product id, and sets it as result code 2. It
     * saves the receipt through the title repository, then finishes and starts HomeActivity with
     * that same Intent.
     */
    private fun finishWithResult(inAppPurchaseAction: String, inAppProductId: String) {
        val userId = AppPreferences.getSkyscapeCustomerId()
        val receiptData = currentPurchase?.originalJson

        val resultData = Intent(this, HomeActivity::class.java)
        resultData.putExtra("inapp_purchase_action", inAppPurchaseAction)
        resultData.putExtra("receipt_data", receiptData)
        resultData.putExtra("user_id", userId)
        resultData.putExtra("inapp_product_id", inAppProductId)

        /** Setting Result   */
        setResult(2, resultData)

        // Without a verified purchase the receipt is null, so nothing is saved and only the
        // navigation happens.
        if (!receiptData.isNullOrEmpty()) {
            recordPurchase(userId, receiptData, inAppProductId)
        }
        retryStoragePermission()
        // finish only schedules the close, so startActivity on the next line still runs.
        finish()
        startActivity(resultData)
    }

    /**
     * Closes with result code 2 and a "view_sample_topics" flag; the sample-topics link in
     * setupPurchaseViews is the only caller.
     */
    private fun finishWithSampleTopics() {
        /** Setting Result   */
        val resultData = Intent()
        resultData.putExtra("view_sample_topics", true)

        setResult(2, resultData)
        finish()
    }

    private fun recordPurchase(userId: String, receiptData: String, inAppProductId: String) {
        // Skipped when getTitleClient returns null because the loader is not yet initialized.
        getTitleClient()?.savePurchase(userId, receiptData, inAppProductId)
    }

    private fun logClickEvent(action: String) {
        AnalyticsManager.getInstance(this).setUserName(action)
    }

    private fun logPurchaseResultEvent(analyticsPayload: JSONObject, success: Boolean) {
        // Picks the event name from success, so both outcomes share one payload shape.
        val event = if (success) {
            "Purchase Successful"
        } else {
            "Purchase Failed"
        }

        AnalyticsManager.getInstance(this).trackEventProperties(event, analyticsPayload)
    }

    /**
     * Runs only for the carousel layout. It binds a horizontal list of every product from
     * ProductList, and the back button, filter button and header text each toggle search mode
     * through setupSearch. Those three views are assigned only here, which is why setupSearch is
     * reachable only from these listeners. Any exception, such as a missing view failing the !!,
     * is printed and leaves the rest of the screen working.
     */
    private fun setupCarousel(showCarousel: Boolean) {
        if (showCarousel) {
            try {
                carouselView = findViewById(R.id.carousel_recycler_view)!!
                carouselView.setHasFixedSize(true)
                carouselView.layoutManager = LinearLayoutManager(applicationContext,
                    LinearLayoutManager.HORIZONTAL, false)
                // The same array is captured by all three listeners, so leaving search always
                // restores this full list.
                val products = ProductList.getInstance(this).products
                carouselAdapter = ProductCarouselAdapter(this, products)
                carouselView.adapter = carouselAdapter

                previousScreenButton = findViewById(R.id.btn_previous)!!
                previousScreenButton.setOnClickListener { setupSearch(products) }

                filterButton = findViewById(R.id.btn_filter)!!
                filterButton.setOnClickListener { setupSearch(products) }

                filterTextView = findViewById(R.id.txt_carousel_header)!!
                filterTextView.setOnClickListener { setupSearch(products) }

            } catch (exception: Exception) {
                exception.printStackTrace()
            }
        }
    }

    /**
     * Adds the first in-app product id of each edition that has a product list and a non-null id.
     * For example, editions A with [p1, p2] and B with no list give [p1]. Ids are appended to the
     * existing list, not replacing it.
     */
    private fun collectInAppProductIds() {
        if (BaseActivity.title != null && BaseActivity.title.editions != null) {
            for (edition in BaseActivity.title.editions) {
                if (edition.inAppProducts != null) {
                    val pProduct = edition.inAppProducts[0]
                    if (pProduct.productId != null) {
                        inAppProductIds.add(pProduct.productId)
                    }
                }
            }
        }
    }

    /**
     * Must run after the title is loaded, because it reads the current edition's product id and
     * price from BaseActivity.title. It must also run before launchPurchaseFlow, which sends the
     * collected ids for verification.
     */
    private fun readPurchaseInfo() {
        /** Retrieving Customer id */
        customerId = AppPreferences.getSkyscapeCustomerId()
        // The "anonymous" placeholder counts as no customer, so customerId becomes empty.
        if(customerId == "anonymous"){
            customerId = ""
        }

        currentProductId = BaseActivity.title.currentEditionInAppProductID
        currentPrice = BaseActivity.title.currentEditionInAppPrice

        collectInAppProductIds()
    }

    /**
     * Copies the title named by product_key_name and the catalog into BaseActivity's shared
     * fields. When the loader is not initialized, both keep their old values, and onCreate's null
     * check then decides whether to continue.
     */
    private fun loadTitleFromManager() {
        val titleManager: TopicRepository? = getTitleClient()
        if (titleManager != null) {
            BaseActivity.title =
                titleManager.getTitle(resources.getString(R.string.product_key_name))
            BaseActivity.catalog = titleManager.getCatalog()
        }
    }

    /**
     * Wires the logo, close button, message links and purchase button. The price line is not set
     * here; launchPurchaseFlow fills it after verification.
     */
    private fun setupPurchaseViews() {
        updateTitleLogo()

        closeButton.setOnClickListener { onBackPressed() }

        val commonData: CommonData = CommonData.getInstance(applicationContext)
        // Entitled users see a thank-you line. Otherwise, and only on the layout without the
        // carousel, the line becomes a sample-topics link.
        if (commonData.hasAnyEntitlement()!!) {
            purchaseRestoreMsgOne.text = resources.getString(R.string.msg_thank)
        } else if (!showCarousel) {
            val termsSpanText = SpannableString(resources.getString(R.string.link_sample_topic))
            try {
                // The link covers characters 22 to 40 of link_sample_topic and, when tapped,
                // closes with the sample-topics result. If the string is shorter than 40
                // characters, setSpan throws and the catch leaves the text unstyled.
                termsSpanText.setSpan(object : URLSpan(resources.getString(R.string.tooltip_purchase_access)) {
                    override fun onClick(widget: View) {
                        super.onClick(widget)
                        finishWithSampleTopics()
                    }
                }, 22, 40, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                termsSpanText.setSpan(UnderlineSpan(), 22, 40, 0)
                termsSpanText.setSpan(ForegroundColorSpan(ContextCompat.getColor(this,
                    R.color.dark_grey)), 22, 40, Spannable.SPAN_INCLUSIVE_INCLUSIVE)
            } catch (e: Exception) {
                e.printStackTrace()
            }

            purchaseRestoreMsgOne.text = termsSpanText
            purchaseRestoreMsgOne.movementMethod = LinkMovementMethod.getInstance()
        }

        val termsSpanText = SpannableString(resources.getString(R.string.link_restore))
        try {
            // Restore link over characters 19 to 35 of link_restore. It needs a network connection
            // and a purchase found by verification. Making the purchase button unclickable before
            // restoring is how onRestoreResult later tells a restore from a purchase.
            termsSpanText.setSpan(object : URLSpan(resources.getString(R.string.link_restore)) {
                override fun onClick(widget: View) {
                    super.onClick(widget)

                    if (ConnectivityUtils.isOnline()) {
                        logClickEvent("Clicked Restore")

                        if (currentPurchase != null) {
                            purchaseNowButton.setClickable(false)
                            BillingManager.restorePurchase(currentProductId)
                        } else {
                            DialogHelper.showAlert(
                                this@PurchaseActivity,
                                resources.getString(R.string.restore_unsuccess_title),
                                resources.getString(R.string.restore_unsuccess_msg))
                        }
                    } else {
                        DialogHelper.showAlert(this@PurchaseActivity,
                            "Alert",
                            this@PurchaseActivity.getString(R.string.message_check_internet))
                    }
                }
            }, 19, 35, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            termsSpanText.setSpan(UnderlineSpan(), 19, 35, 0)
            termsSpanText.setSpan(StyleSpan(Typeface.BOLD), 19, 35, 0)
            termsSpanText.setSpan(ForegroundColorSpan(ContextCompat.getColor(this,
                R.color.light_grey)), 19, 35, Spannable.SPAN_INCLUSIVE_INCLUSIVE)
        } catch (e: Exception) {
            e.printStackTrace()
        }

        restoreText.text = termsSpanText
        restoreText.movementMethod = LinkMovementMethod.getInstance()
        // A transparent highlight keeps the pressed link from drawing a colored background.
        restoreText.setHighlightColor(Color.TRANSPARENT)

        /* carousel view */
        setupCarousel(showCarousel)

        // Records the attempt in preferences and as user type "purchase_attempted", then launches
        // billing for the current edition's product. With no connection it only shows an alert.
        purchaseNowButton.setOnClickListener {
            if (ConnectivityUtils.isOnline()) {
                logClickEvent("Clicked Purchase")
                AppPreferences.setPurchaseAttempted(true)
                trackUserType("purchase_attempted")
                BillingManager
                    .launchPurchase(this, BaseActivity.title.getCurrentEditionInAppProductID())
            } else {
                DialogHelper.showAlert(this, "Alert", getString(R.string.message_check_internet))
            }
        }
    }

    /**
     * Sends the customer id, device id and edition product ids to BillingManager.verifyPurchases,
     * and handles every billing callback in one listener. onPurchaseFinished sets the price text
     * and the current purchase, onPurchaseFailed logs and alerts, and onRestoreResult shows
     * progress or completes the flow.
     */
    private fun launchPurchaseFlow() {
        val billingModel = BillingModel()
        billingModel.userId = AppPreferences.getSkyscapeCustomerId()
        billingModel.deviceId = DeviceUtils.getDeviceId(this)
        billingModel.inAppProductIds = inAppProductIds

        BillingManager.verifyPurchases(billingModel, object : BillingManager.BillingListener {
            override fun onPurchaseFinished(success: Boolean,
                                            billingModel: BillingModel,
                                            errorMessage: String,
                                            action: String,
                                            purchaseState: Int) {
                // Failure codes 1, 2, 4, 6, 7 and 8 show errorMessage, code 3 shows the
                // billing-unavailable dialog, and any other code shows nothing. In every case
                // processing continues with whatever sku details came back.
                if (!success) {
                    when (purchaseState) {
                        1, 2, 4, 6, 7, 8 -> DialogHelper.showAlert(this@PurchaseActivity,
                            "Alert",
                            errorMessage)
                        3 -> showBillingUnavailableDialog()
                    }
                }

                skuDetailsList = billingModel.skuDetails

                try {
                    val skuDetails =
                        BillingUtils.helper.findSkuDetails(currentProductId,
                            billingModel.skuDetails)
                    // If no sku details match currentProductId, the !! throws and the catch skips
                    // both the price text and the purchase selection.
                    currentPrice = skuDetails!!.price

                    var message =
                        resources.getString(R.string.msg_purchase) + " " + currentPrice

                    // Plain text is set first, so the price still shows if the span below fails.
                    purchaseRestoreMsgTwo.text = message
                    //  Tapping the price part of the message shows a tooltip
                    val termsSpanText =
                        SpannableString(resources.getString(R.string.msg_purchase) + " " + currentPrice)

                    try {
                        // The span covers character 18 to the end of the message, so the appended
                        // price falls inside it whenever msg_purchase plus the space is at most 18
                        // characters. Tapping it anchors a tooltip above the text showing
                        // tooltip_purchase_access, with a 400 ms show delay and a 4000 ms close
                        // timeout.
                        termsSpanText.setSpan(object : URLSpan(resources.getString(R.string.tooltip_purchase_access)) {
                            override fun onClick(widget: View) {
                                super.onClick(widget)
                                val toolTipBuilder = Tooltip.Builder(101)
                                toolTipBuilder.anchor(widget, Tooltip.Gravity.TOP)
                                val closePolicy = Tooltip.ClosePolicy()
                                closePolicy.insidePolicy(true, false)
                                closePolicy.outsidePolicy(true, false)
                                toolTipBuilder.closePolicy(closePolicy, 4000L)
                                toolTipBuilder.activateDelay(900L)
                                toolTipBuilder.showDelay(400L)
                                toolTipBuilder.text(resources.getString(R.string.tooltip_purchase_access))
                                toolTipBuilder.maxWidth(600)
                                toolTipBuilder.withStyleId(R.style.ToolTipLayoutDefaultStyle_)
                                toolTipBuilder.withArrow(true)
                                toolTipBuilder.withOverlay(false)
                                toolTipBuilder.build()

                                Tooltip.make(this@PurchaseActivity, toolTipBuilder).show()
                            }
                        }, 18, termsSpanText.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                        termsSpanText.setSpan(ForegroundColorSpan(ContextCompat.getColor(this@PurchaseActivity,
                            R.color.dark_grey)), 18, termsSpanText.length, Spannable.SPAN_INCLUSIVE_INCLUSIVE)
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }

                    purchaseRestoreMsgTwo.text = termsSpanText
                    purchaseRestoreMsgTwo.movementMethod = LinkMovementMethod.getInstance()

                    //  Logic to Get the latest purchase
                    val savePurchasesList = ArrayList<Purchase>()

                    // Looks up an owned purchase for each edition product id and skips editions
                    // without one.
                    val inAppProductIdsCount: Int = inAppProductIds.size
                    for (i in 0 until inAppProductIdsCount) {
                        val purchase = BillingUtils.helper.findPurchase(inAppProductIds[i], billingModel.purchases)
                        if (purchase != null) {
                            savePurchasesList.add(purchase)
                        }
                    }

                    //  Sort to get the latest
                    if (savePurchasesList.size > 1) {
                        // Sorting puts the newest purchase first.
                        savePurchasesList.sortWith(PurchaseTimeComparator.instance)
                    }
                    // With purchases at times 1000 and 2000, PurchaseTimeComparator returns
                    // 2000.compareTo(1000) = 1 for that pair, so the older one sorts after and the
                    // purchase at 2000 is taken here. With no purchase found, index 0 throws and
                    // the catch keeps the previous currentPurchase and product id.
                    currentPurchase = savePurchasesList[0]
                    // The restore link later passes this id to BillingManager.restorePurchase.
                    currentProductId = savePurchasesList[0].products[0]
                } catch (exception: Exception) {
                    exception.printStackTrace()
                }
            }

            override fun onPurchaseFailed(success: Boolean,
                                          errorMessage: String,
                                          purchaseState: Int) {
                // Code 0 is logged as a successful purchase of currentProductId with no dialog.
                // Codes 1, 2, 4, 6, 7 and 8 log a failure and alert the message. Code 3 logs a
                // failure and shows the billing-unavailable dialog, whose Ok finishes the
                // activity. Other codes are ignored.
                when (purchaseState) {
                    0 -> {
                        val attrMap = HashMap<String, String>()
                        attrMap["Purchased Product"] = currentProductId
                        val properties = AnalyticsPayload.fromMap(attrMap)
                        logPurchaseResultEvent(properties, true)
                    }
                    1, 2, 4, 6, 7, 8 -> {
                        val attrMap = HashMap<String, String>()
                        attrMap["Purchased Failed"] = errorMessage
                        val properties = AnalyticsPayload.fromMap(attrMap)
                        logPurchaseResultEvent(properties, false)

                        DialogHelper.showAlert(this@PurchaseActivity, "Alert", errorMessage)
                    }
                    3 -> {
                        val attrMap = HashMap<String, String>()
                        attrMap["Purchased Failed"] = errorMessage
                        val properties = AnalyticsPayload.fromMap(attrMap)
                        logPurchaseResultEvent(properties, false)

                        showBillingUnavailableDialog()
                    }
                }
            }

            override fun onRestoreResult(success: Boolean, inProgress: Boolean, message: String, billingModel: BillingModel) {
                // A success callback only shows the verification progress dialog; only the false
                // branch hides it and completes or reports the flow.
                if (success) {
                    DialogHelper.showProgress(this@PurchaseActivity,
                        resources.getString(R.string.msg_receipt_verify_wait),
                        true)
                } else {
                    DialogHelper.showProgress(this@PurchaseActivity, "", false)

                    // With inProgress set, the button's clickability picks the action. If it is
                    // still clickable, the restore link did not start this, so it is treated as a
                    // purchase and the button is disabled and greyed. If it is unclickable, it is
                    // a restore and the button is enabled again. Both send currentProductId to
                    // finishWithResult.
                    if (inProgress) {
                        var data: String
                        var action: String
                        if (purchaseNowButton.isClickable) {
                            action = "purchase"
                            Toast.makeText(this@PurchaseActivity,
                                resources.getString(R.string.msg_purchase_success),
                                Toast.LENGTH_LONG).show()
                            purchaseNowButton.setClickable(false)
                            purchaseNowButton.setTextColor(ContextCompat.getColor(this@PurchaseActivity,
                                R.color.inapp_btn_lbl_disable))
                            data = currentProductId
                        } else {
                            action = "restore"
                            purchaseNowButton.setClickable(true)
                            Toast.makeText(this@PurchaseActivity,
                                resources.getString(R.string.msg_restore_success),
                                Toast.LENGTH_LONG).show()
                            data = currentProductId
                        }

                        finishWithResult(action, data)

                        // These still run after finishWithResult has called finish, because finish
                        // does not end the current method.
                        trackUserType("purchased")
                        logPurchasedProducts(currentProductId)
                    } else {
                        // Without inProgress, the message is shown in an alert titled with the
                        // app's short name.
                        val alertTitle = resources.getString(R.string.shortName)
                        DialogHelper.showAlert(this@PurchaseActivity, alertTitle, message)
                    }
                }
            }
        })
    }

    /**
     * Toggles between search mode and the purchase view. From the purchase view, it shows the
     * search box and back button and hides the logo, filter controls, messages and buttons. From
     * search mode, it reverses that and, 200 ms later, clears the query and restores the full
     * product list. The query listener is set again on every call, replacing the previous one.
     */
    private fun setupSearch(products : Array<Product>) {
        searchView = findViewById(R.id.carousel_search)!!
        if(searchView.visibility == View.VISIBLE) {
            previousScreenButton.visibility = View.GONE
            searchView.visibility = View.GONE

            titleLogo.visibility = View.VISIBLE
            filterButton.visibility = View.VISIBLE
            filterTextView.visibility = View.VISIBLE
            purchaseRestoreMsgOne.visibility = View.VISIBLE

            purchaseRestoreMsgTwo.visibility = View.VISIBLE
            purchaseNowButton.visibility = View.VISIBLE
            restoreText.visibility = View.VISIBLE

            Handler(Looper.getMainLooper()).postDelayed({
                searchView.setQuery("",false)
                carouselAdapter.setProducts(products )
                carouselAdapter.filter.filter("")

            }, 200)
        } else {
            previousScreenButton.visibility = View.VISIBLE
            searchView.visibility = View.VISIBLE
            searchView.requestFocusFromTouch()
            searchView.queryHint = "Type keyword"

            filterTextView.visibility = View.GONE
            filterButton.visibility = View.GONE
            titleLogo.visibility = View.GONE
            purchaseRestoreMsgOne.visibility = View.GONE

            purchaseRestoreMsgTwo.visibility = View.GONE
            purchaseNowButton.visibility = View.GONE
            restoreText.visibility = View.GONE
        }

        searchView.setOnQueryTextListener(object : SearchView.OnQueryTextListener {
            override fun onQueryTextSubmit(query: String): Boolean {
                return false
            }

            // Each change resets the adapter to the full list before filtering, so shortening the
            // query widens the results again; an empty query also hides the keyboard. Returning
            // false leaves SearchView's default handling in place.
            override fun onQueryTextChange(query: String): Boolean {
                if (TextUtils.isEmpty(query)) {
                    dismissKeyboard()
                }
                carouselAdapter.setProducts(products )
                carouselAdapter.filter.filter(query)
                return false
            }
        })

    }

    /**
     * Builds a non-cancelable dialog whose Ok finishes the activity, and shows it only between
     * onStart and onPause; otherwise nothing appears.
     */
    private fun showBillingUnavailableDialog() {
        val message = getString(R.string.billing_unavailable_message)
        val optionalMessage = "Please make sure you have updated Google Play store, google services and you are logged in with google account in them."

        val dialog = DialogHelper.createMessageDialog(this,
            message,
            optionalMessage,
            "Ok",
            DialogInterface.OnClickListener { dialog, which -> finish() })

        dialog.setCancelable(false)
        if (isActive) {
            dialog.show()
        }
    }

    /**
     * Identifies the stored customer id to AnalyticsManager with a "userType" property set to the
     * given action.
     */
    private fun trackUserType(action: String) {
        val userId = AppPreferences.getSkyscapeCustomerId()
        val attrMap = HashMap<String, String>()
        attrMap["userType"] = action
        val properties = AnalyticsPayload.fromMap(attrMap)
        AnalyticsManager.getInstance(this).identify(applicationContext, userId, properties)
    }

    private fun logPurchasedProducts(action: String) {
        AnalyticsManager.trackEvent("purchasedProducts", action)
    }

    /**
     * Loads the logo keyed by product_key_name, a dot and an edition, so key k and edition e give
     * "k.e". Entitled users with a stored edition get the current edition; otherwise the title's
     * sample is used and the entitlement flag is passed through. With no repository, no title or
     * no bitmap, the existing image stays.
     */
    private fun updateTitleLogo() {
        var productLogo: Bitmap?
        val titleManager: TopicRepository? = getTitleClient()
        val productId = AppPreferences.getProductId()

        val sProduct = resources.getString(R.string.product_key_name)

        if (titleManager != null) {
            val commonData: CommonData = CommonData.getInstance(this)
            val hasEntitlement = commonData.hasAnyEntitlement()!!
            if (hasEntitlement && AppPreferences.getCurrentEdition() != null) {

                productLogo =
                    titleManager.loadLogo(productId, sProduct + "." + AppPreferences.getCurrentEdition(),
                        true)

            } else {

                if (BaseActivity.title == null) {
                    productLogo = null
                } else {
                    productLogo =
                        titleManager.loadLogo(productId,
                            sProduct + "." + BaseActivity.title.getSample(),
                            hasEntitlement)
                }
            }
            if (productLogo != null) {
                titleLogo.setImageBitmap(productLogo)
            }
        }
    }

    /**
     * Returns null until the loader reports initialized, so callers skip repository work until
     * then.
     */
    private fun getTitleClient(): TopicRepository? {
        return if (skyscapeTitleManager.isInitialized()!!) {
            skyscapeTitleManager.getRepository()
        } else {
            null
        }
    }

    /**
     * Binds the views shared by both layouts, then leaves all other setup to the loader's finish
     * callback.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        showCarousel = this.intent.getBooleanExtra("show_carousel", true)
        // The carousel layout is used when the extra is absent, because the default is true.
        setContentView(if (showCarousel) R.layout.activity_purchase_with_carousel else R.layout.activity_purchase_without_carousel)

        closeButton = findViewById(R.id.btn_close)!!
        purchaseRestoreMsgOne = findViewById(R.id.txt_purchase_restore_msg_one)!!
        restoreText = findViewById(R.id.txt_restore)!!
        titleLogo = findViewById(R.id.img_title_logo)!!
        purchaseRestoreMsgTwo = findViewById(R.id.txt_purchase_restore_msg_two)!!
        purchaseNowButton = findViewById(R.id.btn_purchase_now)!!

        skyscapeTitleManager = AnalyticsTracker(applicationContext)
        skyscapeTitleManager.setTitleLoadListener(object : TitleLoadListener {
            override fun onLoadStarted() {}
            override fun onLoadFinished() {
                loadTitleFromManager()
                // Before the book's title is downloaded there is nothing to sell: say so, as the home screen does.
                if (BaseActivity.title == null) {
                    DialogHelper.createMessageDialog(this@PurchaseActivity, getString(R.string.dialog_title_no_internet),
                        getString(R.string.message_connect_internet), "Ok") { _, _ -> finish() }.show()
                    // Returning here keeps the setup steps below from reading the null title.
                    return
                }
                // readPurchaseInfo must come first, because it fills the product id and id list
                // that the restore link and launchPurchaseFlow rely on.
                readPurchaseInfo()
                setupPurchaseViews()
                launchPurchaseFlow()
            }
        })
    }

    override fun onPause() {
        super.onPause()
        isActive = false
    }

    override fun onStart() {
        super.onStart()
        isActive = true
    }
}
