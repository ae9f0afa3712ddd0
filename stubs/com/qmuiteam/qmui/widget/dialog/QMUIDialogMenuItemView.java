// Stand-in for QMUI 1.x (com.qmuiteam.qmui), which is not served for android.support.
package com.qmuiteam.qmui.widget.dialog;

import android.content.Context;
import android.widget.FrameLayout;
import android.widget.TextView;

/** A row of a menu dialog. */
public class QMUIDialogMenuItemView extends FrameLayout {
    public QMUIDialogMenuItemView(Context context) {
        super(context);
    }

    public static class TextItemView extends QMUIDialogMenuItemView {
        private final TextView textView;

        public TextItemView(Context context) {
            super(context);
            textView = new TextView(context);
            textView.setTextSize(16);
            textView.setTextColor(0xFF333333);
            textView.setPadding(48, 36, 48, 36);
            addView(textView);
        }

        public CharSequence getText() {
            return textView.getText();
        }

        public void setText(CharSequence text) {
            textView.setText(text);
        }
    }
}
