package com.valnefen.mysasymobile

import android.content.Intent
import android.os.Bundle
import android.widget.Button
import androidx.appcompat.app.AppCompatActivity

/**
 * The welcome shown on the first start, then on to the account. Opened from help ("mode" 1) it
 * only closes.
 */
class WalkthroughWelcomeActivity : AppCompatActivity() {

    companion object {
        const val MODE_FIRST_START = 0
        const val MODE_HELP = 1
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_walkthrough_welcome)
        // Set on opening, so a welcome left with back is not shown again; the next start goes to
        // the login.
        PrefsActivity(this).setWelcomeShownPref(true)

        val mode = intent.getIntExtra("mode", MODE_FIRST_START)

        findViewById<Button>(R.id.buttonWalkthroughLogin).setOnClickListener {
            // When opened from help, it just returns to the screen that opened it.
            if (mode != MODE_HELP) {
                startActivity(Intent(this, AccountActivity::class.java))
            }
            finish()
        }
    }
}
