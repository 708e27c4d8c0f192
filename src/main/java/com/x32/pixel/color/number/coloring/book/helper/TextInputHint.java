/*
 * Extends TextInputLayout so the floating hint can have its own size. The constructor reads one
 * dimension from the TextInputHint styleable. When an EditText child is added, addView hands it to
 * the layout at that size and then puts the field's own text size back. Other children pass
 * straight through.
 */
package com.x32.pixel.color.number.coloring.book.helper;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.design.widget.TextInputLayout;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.x32.pixel.color.number.coloring.book.R;

public class TextInputHint extends TextInputLayout {
  private int hintSize;

  public TextInputHint(Context context, AttributeSet attrs) {
    super(context, attrs);
    TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.TextInputHint, 0, 0);
    // Index 0 is the first attribute of the styleable; when that attribute is absent, hintSize is
    // 0 px.
    hintSize = a.getDimensionPixelSize(0, 0);
    a.recycle();
  }

  @Override
  public void addView(View child, int index, ViewGroup.LayoutParams params) {
    if (child instanceof EditText) {
      // Add the edit text with the hint size, then restore its own text size
      EditText edit = (EditText) child;
      float originalTextSize = edit.getTextSize();
      edit.setTextSize(TypedValue.COMPLEX_UNIT_PX, hintSize);
      super.addView(child, index, params);
      getEditText().setTextSize(TypedValue.COMPLEX_UNIT_PX, originalTextSize);
      return;
    }
    super.addView(child, index, params);
  }
}
