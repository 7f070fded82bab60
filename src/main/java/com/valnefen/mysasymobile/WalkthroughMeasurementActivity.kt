package com.valnefen.mysasymobile

import android.os.Bundle
import android.widget.Button
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.valnefen.mysasymobile.model.RepositoryManager

/**
 * How to measure. Once shown, the measurement screen does not open it again until the app starts
 * again; "don't show again" stores that it never should.
 */
class WalkthroughMeasurementActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_walkthrough_measurement)

        // Cleared on opening, so leaving with back also counts as shown.
        MainActivity.showMeasurementWalkthrough = false

        findViewById<Button>(R.id.buttonContinue).setOnClickListener {
            finish()
        }

        findViewById<TextView>(R.id.textHide).setOnClickListener {
            // Saved at once, so the choice outlasts a restart. The continue button stores nothing.
            RepositoryManager.instance.skipMeasurementWalkthrough = true
            RepositoryManager.instance.save(this)
            finish()
        }
    }
}
