package com.talnora.ralririo

import android.app.Activity

class CameraActivity : Activity() // SKELETON
