package com.ralririo.d2m_webview_activity;

import android.app.Activity;

public class ImageActivity extends Activity { // SKELETON
}
