package com.talnora.ralririo_bluetooth_printer.cpcl;

import android.app.Activity;
import android.os.Bundle;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import butterknife.ButterKnife;

import com.talnora.ralririo_bluetooth_printer.R;

import cpcl.PrinterHelper;

/**
 * Prints the typed text at x, y with the chosen codepage, font, bold and magnification on a label
 * of the given page width and height, through the port that the plug-in opened.
 */
public class AutoTextActivity extends Activity {
  EditText etMessage, edX, edY, edPageHeight, edPageWidth;
  Spinner spinCodepage, spinFont;
  CheckBox cbTextformatBold, cbSetmag;
  Button btnPrint;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_auto_text);
    ButterKnife.bind(this);
  }

  void onViewClicked() {
    String mag = cbSetmag.isChecked() ? "2" : "0";
    PrinterHelper.printAreaSize("0", "200", "200", edPageHeight.getText().toString(), "1");
    PrinterHelper.PageWidth(edPageWidth.getText().toString());
    PrinterHelper.Country(spinCodepage.getSelectedItem().toString());
    PrinterHelper.SetBold(cbTextformatBold.isChecked() ? "1" : "0");
    PrinterHelper.SetMag(mag, mag);
    PrinterHelper.Text("TEXT", spinFont.getSelectedItem().toString(), "0", edX.getText().toString(), edY.getText().toString(), etMessage.getText().toString());
    // Bold and magnification stay set in the printer, so they go back to normal after the text.
    PrinterHelper.SetBold("0");
    PrinterHelper.SetMag("0", "0");
    PrinterHelper.Form();
    // Print answers -1 when no printer is connected.
    Toast.makeText(this, PrinterHelper.Print() > 0 ? "succeed" : "failure", Toast.LENGTH_SHORT).show();
  }
}
