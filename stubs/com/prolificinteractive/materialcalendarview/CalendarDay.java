// Stand-in for material-calendarview 2.x (com.prolificinteractive.materialcalendarview), which is
// not served.
package com.prolificinteractive.materialcalendarview;

import org.threeten.bp.LocalDate;

/** A day; months run 1-12. */
public final class CalendarDay {
    private final LocalDate date;

    private CalendarDay(LocalDate date) {
        this.date = date;
    }

    public static CalendarDay from(int year, int month, int day) {
        return new CalendarDay(LocalDate.of(year, month, day));
    }

    /**
     * Package-private here, whereas the library's from(LocalDate) is public and returns null for a
     * null date.
     */
    static CalendarDay from(LocalDate date) {
        return new CalendarDay(date);
    }

    public int getYear() {
        return date.getYear();
    }

    public int getMonth() {
        return date.getMonthValue();
    }

    public int getDay() {
        return date.getDayOfMonth();
    }

    public LocalDate getDate() {
        return date;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof CalendarDay && date.equals(((CalendarDay) o).date);
    }

    @Override
    public int hashCode() {
        return date.hashCode();
    }
}
