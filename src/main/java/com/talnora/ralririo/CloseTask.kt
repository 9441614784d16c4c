package com.talnora.ralririo

import android.app.Activity

class CloseTask(private val activity: Activity) {
  fun closeTask() {} // SKELETON
  fun closeAllTask() {}
}
