package com.talnora.ralririo

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.os.Bundle
import android.provider.MediaStore
import java.io.File
import java.io.FileOutputStream

// Takes a picture through the system camera, saves it as a JPEG file in the app's files and
// finishes with its path as extra "picture".
class CameraActivity : Activity() {

  private val REQUEST_CAPTURE = 1

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    startActivityForResult(Intent(MediaStore.ACTION_IMAGE_CAPTURE), REQUEST_CAPTURE)
  }

  override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
    super.onActivityResult(requestCode, resultCode, data)
    val bitmap = data?.extras?.get("data") as Bitmap?
    if (requestCode == REQUEST_CAPTURE && resultCode == RESULT_OK && bitmap != null) {
      val file = File(filesDir, "photo_" + System.currentTimeMillis() + ".jpg")
      FileOutputStream(file).use { bitmap.compress(Bitmap.CompressFormat.JPEG, 90, it) }
      setResult(RESULT_OK, Intent().putExtra("picture", file.path))
    } else {
      setResult(RESULT_CANCELED)
    }
    finish()
  }
}
