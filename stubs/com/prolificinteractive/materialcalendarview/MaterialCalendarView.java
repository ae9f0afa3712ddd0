// Stand-in for material-calendarview 2.x (com.prolificinteractive.materialcalendarview), which is
// not served: a month grid (weeks from Sunday) with month paging, a picked day and a minimum day.
package com.prolificinteractive.materialcalendarview;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.threeten.bp.LocalDate;

/**
 * The library pages months by swiping a pager and reports picks to its listeners; this view pages
 * only through its arrow cells and gives the pick only through getSelectedDate.
 */
public class MaterialCalendarView extends LinearLayout {
    private static final String[] WEEK = {"日", "一", "二", "三", "四", "五", "六"};
    private final TextView title;
    private final LinearLayout grid;
    private LocalDate month = LocalDate.now().withDayOfMonth(1);
    private CalendarDay selected;
    private CalendarDay minimum;

    public MaterialCalendarView(Context context) {
        this(context, null);
    }

    public MaterialCalendarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        LinearLayout header = new LinearLayout(context);
        TextView previous = cell("<");
        title = cell("");
        TextView next = cell(">");
        // The previous arrow keeps paging to months before the minimum's month, whereas the
        // library's pager stops at the first month of its date range.
        previous.setOnClickListener(v -> showMonth(month.minusMonths(1)));
        next.setOnClickListener(v -> showMonth(month.plusMonths(1)));
        header.addView(previous, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        header.addView(title, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 5));
        header.addView(next, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        addView(header);
        grid = new LinearLayout(context);
        grid.setOrientation(VERTICAL);
        addView(grid);
        render();
    }

    /** The picked day, or null before one is picked. */
    public CalendarDay getSelectedDate() {
        return selected;
    }

    public State state() {
        return new State();
    }

    public class State {
        public StateBuilder edit() {
            return new StateBuilder();
        }
    }

    public class StateBuilder {
        private CalendarDay min = minimum;

        public StateBuilder setMinimumDate(CalendarDay day) {
            min = day;
            return this;
        }

        /** A picked day before the new minimum is dropped; the grid moves to the minimum's month if it showed an earlier one. */
        public void commit() {
            minimum = min;
            if (minimum != null) {
                if (selected != null && selected.getDate().isBefore(minimum.getDate())) selected = null;
                LocalDate first = minimum.getDate().withDayOfMonth(1);
                if (month.isBefore(first)) month = first;
            }
            render();
        }
    }

    private void showMonth(LocalDate first) {
        month = first;
        render();
    }

    private TextView cell(String text) {
        TextView view = new TextView(getContext());
        view.setText(text);
        view.setGravity(Gravity.CENTER);
        view.setPadding(0, 12, 0, 12);
        return view;
    }

    private void render() {
        title.setText(month.getYear() + "年" + month.getMonthValue() + "月");
        grid.removeAllViews();
        LinearLayout row = null;
        int lead = month.getDayOfWeek().getValue() % 7;
        int cells = lead + month.lengthOfMonth();
        for (int i = 0; i < (cells + 6) / 7 * 7 + 7; i++) {
            if (i % 7 == 0) {
                row = new LinearLayout(getContext());
                grid.addView(row);
            }
            int dayOfMonth = i - 7 - lead + 1;
            TextView view;
            if (i < 7) {
                view = cell(WEEK[i]);
                view.setTextColor(Color.GRAY);
            } else if (dayOfMonth < 1 || dayOfMonth > month.lengthOfMonth()) {
                view = cell("");
            } else {
                CalendarDay day = CalendarDay.from(month.withDayOfMonth(dayOfMonth));
                view = cell(String.valueOf(dayOfMonth));
                boolean enabled = minimum == null || !day.getDate().isBefore(minimum.getDate());
                view.setEnabled(enabled);
                view.setTextColor(day.equals(selected) ? Color.WHITE : enabled ? Color.BLACK : Color.LTGRAY);
                if (day.equals(selected)) view.setBackgroundColor(0xFF3F7FE0);
                if (enabled) view.setOnClickListener(v -> {
                    selected = day;
                    render();
                });
            }
            row.addView(view, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        }
    }
}
