// Stand-in for the material widget library's FloatingEditText: an EditText whose validation
// result shows its error text or clears it.
package com.material.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

public class FloatingEditText extends EditText {

    public FloatingEditText(Context context) {
        super(context);
    }

    public FloatingEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setValidateResult(boolean valid, String error) {
        setError(valid ? null : error);
    }
}
