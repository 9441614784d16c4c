/*
 * Finishes the current activity's task, or every task of the app and then the current activity's
 * own.
 */
package com.talnora.ralririo

import android.app.Activity
import android.app.ActivityManager
import android.content.Context

class CloseTask(private val activity: Activity) {
  fun closeTask() {
    activity.finishAndRemoveTask()
  }

  fun closeAllTask() {
    val manager = activity.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
    for (task in manager.appTasks) {
      task.finishAndRemoveTask()
    }
    activity.finishAndRemoveTask()
  }
}
