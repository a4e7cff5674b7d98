/*
 * Open base class for the app's activities; it adds nothing to AppCompatActivity.
 */
package vn.go.fenvibex.activity

import androidx.appcompat.app.AppCompatActivity

open class BaseActivity : AppCompatActivity()
