// Stand-in for QMUI 1.x (com.qmuiteam.qmui), which is not served for android.support.
package com.qmuiteam.qmui.widget.dialog;

/** A button at the foot of a QMUIDialog. */
public class QMUIDialogAction {
    public interface ActionListener {
        void onClick(QMUIDialog dialog, int index);
    }

    final CharSequence text;
    final ActionListener listener;

    public QMUIDialogAction(CharSequence text, ActionListener listener) {
        this.text = text;
        this.listener = listener;
    }
}
