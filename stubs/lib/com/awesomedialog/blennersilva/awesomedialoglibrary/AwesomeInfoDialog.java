/*
 * Stand-in for the AwesomeDialog library's info dialog (no registry here serves it): an
 * AlertDialog with a coloured header that carries the title and a tinted icon, a message, and a
 * positive and a negative button with their own colours and click handlers.
 */
package com.awesomedialog.blennersilva.awesomedialoglibrary;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.widget.Button;
import android.widget.TextView;

import com.awesomedialog.blennersilva.awesomedialoglibrary.interfaces.Closure;

public class AwesomeInfoDialog {
    private final Context context;
    private String title = "";
    private String message = "";
    private int headerColor;
    private int icon;
    private int iconTint;
    private boolean cancelable = true;
    private String positiveText;
    private String negativeText;
    private int positiveBackground;
    private int negativeBackground;
    private int positiveTextColor;
    private int negativeTextColor;
    private Closure positiveHandler;
    private Closure negativeHandler;

    public AwesomeInfoDialog(Context context) {
        this.context = context;
    }

    public AwesomeInfoDialog setTitle(String title) {
        this.title = title;
        return this;
    }

    public AwesomeInfoDialog setMessage(String message) {
        this.message = message;
        return this;
    }

    public AwesomeInfoDialog setColoredCircle(int colorRes) {
        this.headerColor = colorRes;
        return this;
    }

    public AwesomeInfoDialog setDialogIconAndColor(int iconRes, int tintColorRes) {
        this.icon = iconRes;
        this.iconTint = tintColorRes;
        return this;
    }

    public AwesomeInfoDialog setCancelable(boolean cancelable) {
        this.cancelable = cancelable;
        return this;
    }

    public AwesomeInfoDialog setPositiveButtonText(String text) {
        this.positiveText = text;
        return this;
    }

    public AwesomeInfoDialog setNegativeButtonText(String text) {
        this.negativeText = text;
        return this;
    }

    public AwesomeInfoDialog setPositiveButtonbackgroundColor(int colorRes) {
        this.positiveBackground = colorRes;
        return this;
    }

    public AwesomeInfoDialog setNegativeButtonbackgroundColor(int colorRes) {
        this.negativeBackground = colorRes;
        return this;
    }

    public AwesomeInfoDialog setPositiveButtonTextColor(int colorRes) {
        this.positiveTextColor = colorRes;
        return this;
    }

    public AwesomeInfoDialog setNegativeButtonTextColor(int colorRes) {
        this.negativeTextColor = colorRes;
        return this;
    }

    public AwesomeInfoDialog setPositiveButtonClick(Closure handler) {
        this.positiveHandler = handler;
        return this;
    }

    public AwesomeInfoDialog setNegativeButtonClick(Closure handler) {
        this.negativeHandler = handler;
        return this;
    }

    /** Builds and shows the dialog. */
    public AlertDialog show() {
        TextView header = new TextView(context);
        header.setText(title);
        header.setTextSize(20);
        int pad = (int) (16 * context.getResources().getDisplayMetrics().density);
        header.setPadding(pad, pad, pad, pad);
        header.setCompoundDrawablePadding(pad / 2);
        // The colour fills the title's background here, whereas the library paints it as the
        // circle behind the icon.
        if (headerColor != 0) {
            header.setBackgroundColor(context.getColor(headerColor));
        }
        if (icon != 0) {
            Drawable drawable = context.getDrawable(icon).mutate();
            if (iconTint != 0) {
                drawable.setTint(context.getColor(iconTint));
                header.setTextColor(context.getColor(iconTint));
            }
            header.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
        }
        // A platform AlertDialog with a plain TextView title stands in for the library's own
        // layout, so its buttons close the dialog after running their handler.
        AlertDialog.Builder builder = new AlertDialog.Builder(context)
                .setCustomTitle(header)
                .setMessage(message)
                .setCancelable(cancelable);
        if (positiveText != null) {
            builder.setPositiveButton(positiveText, click(positiveHandler));
        }
        if (negativeText != null) {
            builder.setNegativeButton(negativeText, click(negativeHandler));
        }
        AlertDialog dialog = builder.show();
        paint(dialog.getButton(DialogInterface.BUTTON_POSITIVE), positiveBackground, positiveTextColor);
        paint(dialog.getButton(DialogInterface.BUTTON_NEGATIVE), negativeBackground, negativeTextColor);
        return dialog;
    }

    private static DialogInterface.OnClickListener click(final Closure handler) {
        return (dialog, which) -> {
            if (handler != null) {
                handler.exec();
            }
        };
    }

    private void paint(Button button, int background, int textColor) {
        if (button == null) {
            return;
        }
        if (background != 0) {
            button.setBackgroundColor(context.getColor(background));
        }
        if (textColor != 0) {
            button.setTextColor(context.getColor(textColor));
        }
    }
}
