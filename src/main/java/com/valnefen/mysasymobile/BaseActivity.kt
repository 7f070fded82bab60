package com.valnefen.mysasymobile

import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import com.valnefen.mysasymobile.model.api.ApiManagerProgressListener

/**
 * Base of the app's activities: the progress listener they pass to ApiManager, showing a
 * non-cancelable progress dialog while a request runs.
 */
open class BaseActivity : AppCompatActivity(), ApiManagerProgressListener {

    private var progressDialog: AlertDialog? = null

    /**
     * A null text id shows the common loading text. A dialog still open is replaced.
     */
    override fun showProgressBar(textResId: Int?) {
        // Closes any dialog still open first. Replacing the reference alone would leave that
        // dialog on screen with nothing to dismiss it.
        hideProgressBar()

        val view = layoutInflater.inflate(R.layout.dialog_progress, null)
        view.findViewById<TextView>(R.id.textMessage).text = getString(textResId ?: R.string.commonLoading)

        // Not cancelable: back does not close it, only hideProgressBar does.
        progressDialog = AlertDialog.Builder(this, R.style.DialogTheme)
            .setView(view)
            .setCancelable(false)
            .show()
    }

    override fun hideProgressBar() {
        progressDialog?.dismiss()
        progressDialog = null
    }
}
