/*
 * Shows the end-user license agreement in a dialog that the user cannot cancel, and records
 * whether the user accepts it. When the view is created, it loads the copy saved in the book
 * directory only if that copy exists and the device is offline. Otherwise it downloads the license
 * on the IO dispatcher, overwrites the saved file and loads the result on the main thread. Accept
 * stores true and dismisses the dialog, while decline stores false and offers to end the process.
 * On dismissal, a stored acceptance leads to a sample-content message whose button opens
 * HomeActivity.
 */
package com.telbeza.lonestar.fragments

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.util.DisplayMetrics
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.webkit.WebView
import android.widget.Button
import android.widget.ProgressBar
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import com.telbeza.Lonestar.pcgastro.R
import com.telbeza.lonestar.activities.HomeActivity
import com.telbeza.lonestar.binding.EndUserLicenseBinding
import com.telbeza.lonestar.storage.files.BookStorage
import com.telbeza.lonestar.storage.files.FileUtils
import com.telbeza.lonestar.utils.DialogHelper
import com.telbeza.lonestar.utils.NetworkUtils
import com.telbeza.lonestar.utils.AppPreferences
import java.io.File
import java.io.FileOutputStream
import java.io.InputStream
import java.net.URL
import java.net.URLConnection
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class EndUserLicenseFragment : DialogFragment() {

    private lateinit var btnAccept: Button
    private lateinit var btnDecline: Button
    /**
     * Non-null only between onCreateView and onDestroyView. getBinding() throws if it is called
     * outside that window.
     */
    private var binding: EndUserLicenseBinding? = null
    lateinit var wvLicenseBody: WebView
    lateinit var loadingLicense: ProgressBar
    /**
     * Both onAttach overloads assign this, so it is set before onViewCreated, the download and
     * onDismiss read it.
     */
    lateinit var mContext: Context

    private fun getBinding(): EndUserLicenseBinding = binding!!

    @Suppress("DEPRECATION")
    override fun onAttach(activity: Activity) {
        super.onAttach(activity)
        mContext = activity
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        mContext = context
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // With cancelling disabled, back presses and outside touches do nothing, so the buttons
        // are the only way to close the dialog.
        isCancelable = false
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        binding = EndUserLicenseBinding.inflate(inflater, container, false)
        return getBinding().root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        binding = null
    }

    /**
     * Shows the stored license when offline; otherwise downloads the current copy.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        wvLicenseBody = getBinding().licenseBody
            wvLicenseBody.setLayerType(View.LAYER_TYPE_HARDWARE, null)
            wvLicenseBody.settings.allowFileAccess = true
            btnAccept = getBinding().btnAccept
            btnDecline = getBinding().btnDecline
            loadingLicense = getBinding().loadingLicense

        val path = "file://" + BookStorage.getBookDirectory(mContext) + File.separator + "lonestar_licenseagreement.htm"

        // When online, the license is always downloaded again even if a copy exists. When no copy
        // exists, it is downloaded regardless of network state.
        if (FileUtils.fileExists(path)) {
            if (!NetworkUtils.isOnline(mContext)) {
                wvLicenseBody.loadUrl(path)
            } else {
                downloadLicense()
            }

        } else {
            downloadLicense()
        }

        btnAccept.setOnClickListener {
            // The flag is stored before dismiss() because onDismiss reads it to decide whether to
            // continue to HomeActivity.
            AppPreferences.setEulaAccepted(true)
            dismiss()
        }

        btnDecline.setOnClickListener {
            AppPreferences.setEulaAccepted(false)
            // "Yes" closes only this confirmation and leaves the license dialog open. "No" stores
            // false again and terminates the process with System.exit(0).
            DialogHelper.createConfirmDialog(
                activity, "", "Please accept License Agreement.", "Yes",
                DialogInterface.OnClickListener { di, _ -> di.dismiss() }, "No",
                DialogInterface.OnClickListener { _, _ ->
                    AppPreferences.setEulaAccepted(false)
                    System.exit(0)
                }
            ).show()
        }
    }

    override fun onDismiss(dialog: DialogInterface) {
        // This runs for every dismissal, so a declined license shows nothing further. The
        // message's button starts HomeActivity and then calls dismiss() on this fragment.
        if (AppPreferences.isEulaAccepted()) {
            DialogHelper.createMessageDialog(mContext, "Try-Before-you-Buy",
                "The App includes sample content: \n\n\u2714\uFE0E Open Table of Contents \n\u2714\uFE0E View Free Topics \n\nIn-app purchase is required to unlock all Topics.",
                "Got It!", { _, _ ->
                    val intent = Intent(mContext, HomeActivity::class.java)
                    mContext.startActivity(intent)
                    dismiss()
                }).show()
        }
    }

    private fun downloadLicense() {
        // The coroutine runs on Main, so showLoading and displayLicense can touch views directly.
        // The blocking network and file work happens inside downloadLicenseFile, which switches to
        // IO.
        GlobalScope.launch(Dispatchers.Main) {
            showLoading()
            val result = downloadLicenseFile()
            displayLicense(result)
        }
    }

    private fun displayLicense(absolutePath: String?) {
        // A null value is how downloadLicenseFile reports that the download threw.
        if (absolutePath != null) {
            loadingLicense.visibility = View.GONE
            wvLicenseBody.loadUrl(absolutePath)
        } else {
            showConnectionError()
        }
    }

    private fun showLoading() {
        loadingLicense.visibility = View.VISIBLE
    }

    override fun onResume() {
        super.onResume()
        // Sizing is done here because the dialog's window exists by the time the fragment resumes.
        sizeDialogToScreen()
    }

    /**
     * Resize the width/height to match the screen size. Use a small margin to
     * make it clear that it is a dialog.
     */
    @Suppress("DEPRECATION")
    private fun sizeDialogToScreen() {
        var height: Int
        var width: Int

        val outMetrics = DisplayMetrics()
        // API 30 and later read real metrics from the activity's display. Older versions use the
        // window manager's default display.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            activity?.display?.getRealMetrics(outMetrics)
        } else {
            activity?.windowManager?.defaultDisplay?.getMetrics(outMetrics)
        }

        height = outMetrics.heightPixels
        width = outMetrics.widthPixels

        val margin = 64
        // The height loses 164 px and the width loses 64 px. For example, a 1080x1920 screen gives
        // a 1016x1756 dialog.
        height -= margin + 100
        width -= (margin)
        dialog?.window?.apply {
            setLayout(width, height)
        }

        // Center everything.
        dialog?.window?.setGravity(Gravity.CENTER)
    }

    private fun showConnectionError() {
        try {
            // Any exception while building or showing the alert is swallowed, so the dialog simply
            // stays on the loading state.
            val appName = activity?.resources?.getString(R.string.shortName)
            val builder = AlertDialog.Builder(mContext)
            builder.setTitle(appName)
                .setMessage("Please check your internet connection and launch app again!")
                .setPositiveButton("OK", DialogInterface.OnClickListener { dialog, which ->
                    dialog.cancel()
                    // Pressing OK cancels the alert and finishes the host activity.
                    activity?.finish()
                }).show()
            return
        } catch (e: Exception) {
            return
        }
    }

    suspend fun downloadLicenseFile(): String? {
        return withContext(Dispatchers.IO) {
            // The path ends with the separator so the file name can be appended directly.
            val outputPath = BookStorage.getBookDirectory(mContext) + File.separator
            var stream: InputStream? = null
            var outputStream: FileOutputStream? = null

            try {
                val url =
                    URL("https://cdn.publisher.example/images/LoneStar/license_agreement/lonestar_licenseagreement.htm")
                val connection: URLConnection = url.openConnection()
                connection.connect()

                stream = connection.inputStream
                val totalBytes = connection.contentLength

                val file = File(outputPath + "lonestar_licenseagreement.htm")
                // The file is deleted and recreated so that the FileOutputStream, opened in append
                // mode, starts from an empty file.
                if (file.exists()) {
                    file.delete()
                }
                file.createNewFile()
                outputStream = FileOutputStream(
                    outputPath + "lonestar_licenseagreement.htm", true
                )

                val buffer = ByteArray(1024)
                var lastReadCount: Int = 0
                var progress: Int
                var percentComplete: Int = 0
                var currentBytes = 0

                // The loop stops once contentLength bytes have arrived or the stream ends. If the
                // server reports no length (-1, e.g. a chunked reply), it reads until the stream
                // ends.
                while ((totalBytes < 0 || currentBytes < totalBytes) && lastReadCount != -1) {

                    // read returns -1 at end of stream. That value skips the write and ends the
                    // loop through lastReadCount.
                    lastReadCount = stream.read(buffer)

                    if (lastReadCount > -1) {
                        outputStream.write(buffer, 0, lastReadCount)
                        currentBytes += lastReadCount

                        // Integer percent of the reported length. For example, 512 of 2048 bytes
                        // gives 51200 / 2048 = 25.
                        progress = (currentBytes * 100) / totalBytes

                        // Only increases are kept, so percentComplete holds the highest percentage
                        // seen.
                        if (progress > percentComplete) {
                            percentComplete = progress
                        }
                    }
                }

                // The output is flushed and closed before the stream, so the file is complete when
                // its path is returned.
                outputStream.flush()
                outputStream.close()
                stream.close()
            } catch (e: Exception) {
                e.printStackTrace()
                // Each close is wrapped separately, so a failure closing one stream does not
                // prevent closing the other.
                runCatching { outputStream?.close() }
                runCatching { stream?.close() }
                return@withContext null
            }

            "file://" + BookStorage.getBookDirectory(mContext) + File.separator + "lonestar_licenseagreement.htm"
        }
    }

    @Suppress("DEPRECATION")
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState)
        val window = dialog.window
        // requestFeature must run before the dialog's content is set. Here it removes the title
        // bar so only the inflated layout shows.
        window?.requestFeature(Window.FEATURE_NO_TITLE)
        return dialog
    }

}
