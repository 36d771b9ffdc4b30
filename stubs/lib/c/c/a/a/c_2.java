/*
 * Stand-in for the message dialog library under this name (no registry serves it): an
 * AlertDialog with a coloured header that carries the title and a tinted icon, a message, and a
 * positive and a negative button with their own colours and click handlers.
 */
package c.c.a.a;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.widget.Button;
import android.widget.TextView;

public class c_2 {
    /** A button's click handler. */
    public interface a {
        void a();
    }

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
    private a positiveHandler;
    private a negativeHandler;

    public c_2(Context context) {
        this.context = context;
    }

    public c_2 n(String title) { this.title = title; return this; }

    public c_2 k(String message) { this.message = message; return this; }

    public c_2 h(int colorRes) { this.headerColor = colorRes; return this; }

    public c_2 j(int iconRes, int tintColorRes) { this.icon = iconRes; this.iconTint = tintColorRes; return this; }

    public c_2 g(boolean cancelable) { this.cancelable = cancelable; return this; }

    public c_2 v(String text) { this.positiveText = text; return this; }

    public c_2 r(String text) { this.negativeText = text; return this; }

    public c_2 x(int colorRes) { this.positiveBackground = colorRes; return this; }

    public c_2 t(int colorRes) { this.negativeBackground = colorRes; return this; }

    public c_2 w(int colorRes) { this.positiveTextColor = colorRes; return this; }

    public c_2 s(int colorRes) { this.negativeTextColor = colorRes; return this; }

    public c_2 u(a handler) { this.positiveHandler = handler; return this; }

    public c_2 q(a handler) { this.negativeHandler = handler; return this; }

    /** Builds and shows the dialog. */
    public AlertDialog o() {
        TextView header = new TextView(context);
        header.setText(title);
        header.setTextSize(20);
        int pad = (int) (16 * context.getResources().getDisplayMetrics().density);
        header.setPadding(pad, pad, pad, pad);
        header.setCompoundDrawablePadding(pad / 2);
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

    private static DialogInterface.OnClickListener click(final a handler) {
        return (dialog, which) -> {
            if (handler != null) {
                handler.a();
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
