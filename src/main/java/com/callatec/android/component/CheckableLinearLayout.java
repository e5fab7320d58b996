/*
 * LinearLayout that keeps a checked flag and reports it as the platform state_checked drawable
 * state, so state-based drawables on the layout follow it. setChecked refreshes the drawable state
 * only when the flag actually changes, and toggle flips it through setChecked.
 */
package com.callatec.android.component;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Checkable;
import android.widget.LinearLayout;

public class CheckableLinearLayout extends LinearLayout implements Checkable {
  private static final int[] CHECKED_STATE_SET = new int[] {
        android.R.attr.state_checked
  };

  private boolean checked;

  public CheckableLinearLayout(Context context) {
    super(context);
  }

  public CheckableLinearLayout(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  public CheckableLinearLayout(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
  }

  @Override
  public boolean isChecked() {
    return checked;
  }

  @Override
  protected int[] onCreateDrawableState(final int extraSpace) {
    // One extra slot is requested so there is room to merge state_checked.
    final int[] drawableState = super.onCreateDrawableState(extraSpace + 1);

    if (this.isChecked()) {
      mergeDrawableStates(drawableState, CHECKED_STATE_SET);
    }

    return drawableState;
  }

  @Override
  public void setChecked(final boolean checked) {
    // Setting the same value again skips the drawable refresh.
    if (this.checked != checked) {
      this.checked = checked;
      this.refreshDrawableState();
    }
  }

  @Override
  public void toggle() {
    this.setChecked(!this.isChecked());
  }

}
