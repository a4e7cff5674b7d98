/*
 * Shows the utility menu screen. On creation it sets the layout, initializes the weather SDK for
 * "hanoi", then adds a MenuFragment to the frame container unless one is already there.
 */
package vn.go.fenvibex.activity

import android.os.Bundle
import app.library.core.R
import app.common.WeatherSdk
import app.menu.MenuFragment

class MainActivity : BaseActivity() {
    private fun showUtilityFragment() {
        WeatherSdk.initialize(this, "hanoi")
        // After recreation the fragment manager restores the earlier fragment into this container,
        // so adding again would stack a duplicate; the SDK is still initialized on every call.
        if (supportFragmentManager.findFragmentById(R.id.frameLayout) != null) return
        val transaction = supportFragmentManager.beginTransaction()
        val fragment = MenuFragment.newInstance(null, "Tiện ích")
        transaction.add(R.id.frameLayout, fragment)
        transaction.commit()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        showUtilityFragment()
    }
}
