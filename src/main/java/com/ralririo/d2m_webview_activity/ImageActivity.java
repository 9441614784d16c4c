/*
 * Shows each URL of the "imageUrl" extra as an image, stacked vertically in a scrolling list. One
 * ImageView per URL is added in order before any download finishes.
 */
package com.ralririo.d2m_webview_activity;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.Log;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import java.io.InputStream;
import java.net.URL;

/** 图片预览：逐张显示 "imageUrl" 里的图片。 */
public class ImageActivity extends Activity {
  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    LinearLayout images = new LinearLayout(this);
    images.setOrientation(LinearLayout.VERTICAL);
    ScrollView scrollView = new ScrollView(this);
    scrollView.addView(images);
    setContentView(scrollView);
    for (String imageUrl : getIntent().getStringArrayListExtra("imageUrl")) {
      ImageView imageView = new ImageView(this);
      imageView.setAdjustViewBounds(true);
      images.addView(imageView);
      load(imageUrl, imageView);
    }
  }

  private void load(final String imageUrl, final ImageView imageView) {
    // Each image downloads on its own thread, since network access on the main thread is refused;
    // the view is touched only back on the UI thread.
    new Thread(new Runnable() {
      @Override
      public void run() {
        try (InputStream is = new URL(imageUrl).openStream()) {
          final Bitmap bitmap = BitmapFactory.decodeStream(is);
          runOnUiThread(new Runnable() {
            @Override
            public void run() {
              imageView.setImageBitmap(bitmap);
            }
          });
        } catch (Exception e) {
          // A failed download is only logged, and its view stays empty.
          Log.i("ImageActivity", "error!!" + e);
        }
      }
    }).start();
  }
}
