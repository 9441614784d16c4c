/*
 * Wires an AutoTextActivity's layout views into its fields and sends print-button clicks to its
 * onViewClicked method, then undoes that wiring on unbind. The constructor looks up each view by
 * ID under the source view and stores it on the target, keeping the button so its listener can be
 * removed later. unbind may run only once per binding; a second call throws because the target
 * reference has been cleared.
 */
package com.talnora.ralririo_bluetooth_printer.cpcl;

import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.talnora.ralririo_bluetooth_printer.R;

public class AutoTextActivity_ViewBinding implements Unbinder {
  private AutoTextActivity target;

  private View btnView;

  public AutoTextActivity_ViewBinding(AutoTextActivity target) {
    // Uses the window's decor view as the lookup root, so the activity's content view must be set
    // before this runs or the required lookups throw.
    this(target, target.getWindow().getDecorView());
  }

  public AutoTextActivity_ViewBinding(final AutoTextActivity target, View source) {
    this.target = target;

    target.etMessage = Utils.findRequiredViewAsType(source, R.id.et_message, "field 'etMessage'", EditText.class);
    target.spinCodepage = Utils.findRequiredViewAsType(source, R.id.spin_codepage, "field 'spinCodepage'", Spinner.class);
    target.edX = Utils.findRequiredViewAsType(source, R.id.ed_x, "field 'edX'", EditText.class);
    target.edY = Utils.findRequiredViewAsType(source, R.id.ed_y, "field 'edY'", EditText.class);
    target.spinFont = Utils.findRequiredViewAsType(source, R.id.spin_font, "field 'spinFont'", Spinner.class);
    target.cbTextformatBold = Utils.findRequiredViewAsType(source, R.id.cb_textformat_bold, "field 'cbTextformatBold'", CheckBox.class);
    target.cbSetmag = Utils.findRequiredViewAsType(source, R.id.cb_setmag, "field 'cbSetmag'", CheckBox.class);
    View view;
    // Fetched as a plain View first because the same view is both cast into btnPrint and kept in
    // btnView for listener removal in unbind.
    view = Utils.findRequiredView(source, R.id.btn_print, "field 'btnPrint' and method 'onViewClicked'");
    target.btnPrint = Utils.castView(view, R.id.btn_print, "field 'btnPrint'", Button.class);
    btnView = view;
    // The debouncing listener ignores further clicks until the current one has been handled on the
    // main thread, so a quick double tap triggers one print.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onViewClicked();
      }
    });
    target.edPageHeight = Utils.findRequiredViewAsType(source, R.id.ed_page_height, "field 'edPageHeight'", EditText.class);
    target.edPageWidth = Utils.findRequiredViewAsType(source, R.id.ed_page_width, "field 'edPageWidth'", EditText.class);
  }

  @Override
  public void unbind() {
    AutoTextActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Cleared before the fields are nulled so that the check above rejects any later call.
    this.target = null;

    target.etMessage = null;
    target.spinCodepage = null;
    target.edX = null;
    target.edY = null;
    target.spinFont = null;
    target.cbTextformatBold = null;
    target.cbSetmag = null;
    target.btnPrint = null;
    target.edPageHeight = null;
    target.edPageWidth = null;

    // Detaching the listener stops the anonymous class, which holds the activity, from being kept
    // alive through the button.
    btnView.setOnClickListener(null);
    btnView = null;
  }
}
