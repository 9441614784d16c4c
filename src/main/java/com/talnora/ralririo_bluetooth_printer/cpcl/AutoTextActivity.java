package com.talnora.ralririo_bluetooth_printer.cpcl;

import android.app.Activity;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;

public class AutoTextActivity extends Activity { // SKELETON
  EditText etMessage, edX, edY, edPageHeight, edPageWidth;
  Spinner spinCodepage, spinFont;
  CheckBox cbTextformatBold, cbSetmag;
  Button btnPrint;

  void onViewClicked() {
  }
}
