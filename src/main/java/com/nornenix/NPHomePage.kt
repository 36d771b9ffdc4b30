/*
 * Entry screen of the NP part: it shows its layout and makes each of its three buttons open one
 * screen.
 */
package com.nornenix

import android.content.Intent
import android.os.Bundle
import android.view.View

class NPHomePage : MainActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.np_home_page)
        open(R.id.btn_np_aeps, NPAeps::class.java)
        open(R.id.btn_np_adharpay, NPAdharpay::class.java)
        open(R.id.btn_np_selfbank, NPSelfBank::class.java)
    }

    /**
     * Binds a click on the view with this id to an explicit start of the given activity.
     */
    private fun open(button: Int, screen: Class<*>) {
        findViewById<View>(button).setOnClickListener { startActivity(Intent(this, screen)) }
    }
}
