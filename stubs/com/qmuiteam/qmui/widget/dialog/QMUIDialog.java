// Stand-in for QMUI 1.x (com.qmuiteam.qmui), which is not served for android.support.
package com.qmuiteam.qmui.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/** A dialog built in code: a title, then a message with buttons or a list of menu rows. */
public class QMUIDialog extends Dialog {
    final LinearLayout body;
    private final TextView titleView;

    public QMUIDialog(Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.WHITE));
        body = new LinearLayout(context);
        body.setOrientation(LinearLayout.VERTICAL);
        // This width and the paddings below are raw pixels, so they do not scale with screen
        // density, unlike the library's dialog sizes, which are set in dp.
        body.setMinimumWidth(720);
        titleView = new TextView(context);
        titleView.setTextSize(18);
        titleView.setTextColor(Color.BLACK);
        titleView.setTypeface(Typeface.DEFAULT_BOLD);
        titleView.setPadding(48, 36, 48, 0);
        titleView.setVisibility(View.GONE);
        body.addView(titleView);
        setContentView(body);
    }

    @Override
    public void setTitle(CharSequence title) {
        titleView.setText(title);
        titleView.setVisibility(title == null || title.length() == 0 ? View.GONE : View.VISIBLE);
    }

    public static class MessageDialogBuilder {
        private final Context context;
        private String title;
        private CharSequence message;
        private final List<QMUIDialogAction> actions = new ArrayList<>();

        public MessageDialogBuilder(Context context) {
            this.context = context;
        }

        public MessageDialogBuilder setTitle(String title) {
            this.title = title;
            return this;
        }

        public MessageDialogBuilder setMessage(CharSequence message) {
            this.message = message;
            return this;
        }

        public MessageDialogBuilder addAction(CharSequence text, QMUIDialogAction.ActionListener listener) {
            actions.add(new QMUIDialogAction(text, listener));
            return this;
        }

        /** Each button calls its listener with the dialog and the button's index; closing is up to the listener. */
        public QMUIDialog create() {
            final QMUIDialog dialog = new QMUIDialog(context);
            dialog.setTitle(title);
            // The message row is added even when no message was set, which leaves an empty padded
            // row; the library leaves out the message view when the message is empty.
            TextView messageView = new TextView(context);
            messageView.setText(message);
            messageView.setTextSize(16);
            messageView.setTextColor(0xFF333333);
            messageView.setPadding(48, 36, 48, 36);
            dialog.body.addView(messageView);
            LinearLayout bar = new LinearLayout(context);
            bar.setGravity(Gravity.END);
            for (int i = 0; i < actions.size(); i++) {
                final QMUIDialogAction action = actions.get(i);
                final int index = i;
                TextView button = new TextView(context);
                button.setText(action.text);
                button.setTextSize(16);
                button.setTextColor(0xFF1E88E5);
                button.setPadding(36, 24, 36, 36);
                button.setOnClickListener(v -> action.listener.onClick(dialog, index));
                bar.addView(button);
            }
            dialog.body.addView(bar);
            return dialog;
        }
    }

    public static class MenuDialogBuilder {
        private final Context context;
        private final List<QMUIDialogMenuItemView> items = new ArrayList<>();
        private final List<DialogInterface.OnClickListener> listeners = new ArrayList<>();

        public MenuDialogBuilder(Context context) {
            this.context = context;
        }

        public MenuDialogBuilder addItem(QMUIDialogMenuItemView item, DialogInterface.OnClickListener listener) {
            items.add(item);
            listeners.add(listener);
            return this;
        }

        /** A tap on a row calls its listener with the dialog and the row's index; closing is up to the listener. */
        public QMUIDialog create() {
            final QMUIDialog dialog = new QMUIDialog(context);
            for (int i = 0; i < items.size(); i++) {
                final int index = i;
                items.get(i).setOnClickListener(v -> listeners.get(index).onClick(dialog, index));
                dialog.body.addView(items.get(i));
            }
            return dialog;
        }
    }
}
