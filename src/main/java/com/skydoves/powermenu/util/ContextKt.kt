/*
 * Treats a context as finishing only when it is a finishing Activity.
 */
@file:JvmName("a")

package com.skydoves.powermenu.util

import android.app.Activity
import android.content.Context

internal fun Context.isFinishing() = this is Activity && this.isFinishing
