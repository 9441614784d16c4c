package com.talnora.ralririo

import android.content.Context
import android.content.pm.PackageManager
import java.security.MessageDigest

class SignCheckUtil(private val context: Context, private val type: String) {

  // The release certificate's fingerprint, as keytool prints it (e.g. "AB:CD:..."); put the
  // release one here.
  private val releaseFingerprint = "YOUR_RELEASE_MD5"

  fun check(): Boolean = fingerprint() == releaseFingerprint

  // The digest named by type of the app's signing certificate, in upper-case hex pairs joined
  // by ':'; null when the package carries no signature.
  private fun fingerprint(): String? {
    val signatures = context.packageManager
        .getPackageInfo(context.packageName, PackageManager.GET_SIGNATURES).signatures
    val cert = signatures?.firstOrNull() ?: return null
    return MessageDigest.getInstance(type).digest(cert.toByteArray())
        .joinToString(":") { String.format("%02X", it) }
  }
}
