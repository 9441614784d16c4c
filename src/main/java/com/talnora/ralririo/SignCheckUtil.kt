package com.talnora.ralririo

import android.content.Context

class SignCheckUtil(private val context: Context, private val type: String) {
  fun check(): Boolean = false // SKELETON
}
