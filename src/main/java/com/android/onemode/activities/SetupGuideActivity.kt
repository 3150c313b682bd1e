package com.android.onemode.activities

import android.content.Intent
import android.os.Bundle
import android.widget.Button
import androidx.appcompat.app.AppCompatActivity
import com.android.onemode.R

/** Tells how to prepare the device; its button asks MainActivity to start discovery. */
class SetupGuideActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_setup_guide)
        findViewById<Button>(R.id.start_discovery_button).setOnClickListener {
            setResult(RESULT_OK, Intent().putExtra("setup_guide_start_discovery", true))
            finish()
        }
    }
}
