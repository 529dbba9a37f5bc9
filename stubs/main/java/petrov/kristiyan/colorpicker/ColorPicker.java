// Stand-in for petrov.kristiyan's ColorPicker: a small working replacement.
// show() opens a dialog of colour buttons (plain views, in list order, `columns`
// per row, content description = the colour string); tapping one reports its
// position and colour and closes the dialog; cancelling reports onCancel.
package petrov.kristiyan.colorpicker;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.widget.LinearLayout;

import java.util.ArrayList;

/**
 * Builds a fresh dialog on each show() from what the chained setters stored, so they take effect
 * only if called first. Each colour string goes through Color.parseColor, which throws on a string
 * it cannot read, before the dialog opens.
 */
public class ColorPicker {

    private static final int BUTTON_DP = 48;
    private static final int MARGIN_DP = 6;

    private final Activity activity;
    private ArrayList<String> colors = new ArrayList<>();
    private int columns = 5;
    private boolean round;
    private int defaultColor;
    private OnChooseColorListener listener;

    public ColorPicker(Activity activity) {
        this.activity = activity;
    }

    public ColorPicker setDefaultColorButton(int color) {
        defaultColor = color;
        return this;
    }

    public ColorPicker setColors(ArrayList<String> colors) {
        this.colors = colors;
        return this;
    }

    public ColorPicker setColumns(int columns) {
        // Clamped to at least 1 so the i % columns row break in show() never divides by zero.
        this.columns = Math.max(1, columns);
        return this;
    }

    public ColorPicker setRoundColorButton(boolean round) {
        this.round = round;
        return this;
    }

    public ColorPicker setOnChooseColorListener(OnChooseColorListener listener) {
        this.listener = listener;
        return this;
    }

    public void show() {
        Dialog dialog = new Dialog(activity);
        LinearLayout rows = new LinearLayout(activity);
        rows.setOrientation(LinearLayout.VERTICAL);
        int size = dp(BUTTON_DP);
        int margin = dp(MARGIN_DP);
        LinearLayout row = null;
        for (int i = 0; i < colors.size(); i++) {
            if (i % columns == 0) {
                row = new LinearLayout(activity);
                row.setOrientation(LinearLayout.HORIZONTAL);
                rows.addView(row);
            }
            final int position = i;
            final int color = Color.parseColor(colors.get(i));
            GradientDrawable shape = new GradientDrawable();
            shape.setShape(round ? GradientDrawable.OVAL : GradientDrawable.RECTANGLE);
            shape.setColor(color);
            View button = new View(activity);
            button.setBackground(shape);
            button.setContentDescription(colors.get(i));
            button.setSelected(color == defaultColor);
            button.setClickable(true);
            button.setOnClickListener(v -> {
                if (listener != null) {
                    listener.onChooseColor(position, color);
                }
                dialog.dismiss();
            });
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(size, size);
            params.setMargins(margin, margin, margin, margin);
            row.addView(button, params);
        }
        dialog.setContentView(rows);
        dialog.setOnCancelListener(d -> {
            if (listener != null) {
                listener.onCancel();
            }
        });
        dialog.show();
    }

    private int dp(int value) {
        return Math.round(value * activity.getResources().getDisplayMetrics().density);
    }

    public interface OnChooseColorListener {
        void onChooseColor(int position, int color);

        void onCancel();
    }
}
