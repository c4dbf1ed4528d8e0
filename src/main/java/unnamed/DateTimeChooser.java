/*
 * Opens a time picker or a date picker for a form input, seeded from the given value read in UTC.
 * The user's choice goes back through Listener as a number in the same unit as the value. show
 * builds the dialog, keeps it in dialog and shows it at once, and min and max bound only the
 * picker for full dates.
 */
package unnamed;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.widget.DatePicker;
import android.widget.TimePicker;

import java.util.Calendar;
import java.util.TimeZone;

/**
 * The picker for date and time inputs. Types follow the engine's text input types: 12 is a time
 * (value in ms since midnight), 11 a month (value in months since January 1970), every other type
 * a date (value in ms since the epoch, UTC). A NaN value starts at today.
 */
public final class DateTimeChooser {

    public interface Listener {
        void onDateSelected(double value);
    }

    public static final int TYPE_MONTH = 11;
    public static final int TYPE_TIME = 12;

    public final Activity activity;
    public final Listener listener;
    public Dialog dialog;

    public DateTimeChooser(Activity activity, Listener listener) {
        this.activity = activity;
        this.listener = listener;
    }

    public void show(final int type, double min, double max, double step, double value) {
        // A UTC calendar splits a ms value into fields without a local time zone shift; when the
        // value is NaN it holds the current moment.
        final Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        if (!Double.isNaN(value)) {
            if (type == TYPE_MONTH) {
                calendar.clear();
                // The cast binds before the division, so the fraction is dropped first; for
                // example 25 gives year 1970 + 2 = 1972 and month 1, which is February because
                // Calendar months start at 0, and -1 rolls leniently to December 1969.
                calendar.set(1970 + (int) value / 12, (int) value % 12, 1);
            } else {
                // A time value is ms since midnight, so as an instant it lands on the epoch's
                // first day, and only its hour and minute are read below.
                calendar.setTimeInMillis((long) value);
            }
        }
        if (type == TYPE_TIME) {
            // The last argument selects the 24-hour view.
            dialog = new TimePickerDialog(activity, new TimePickerDialog.OnTimeSetListener() {
                @Override
                public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                    // For example 13:05 gives (13 * 60 + 5) * 60000 = 47,100,000 ms.
                    listener.onDateSelected((hourOfDay * 60 + minute) * 60000.0);
                }
            }, calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE), true);
        } else {
            DatePickerDialog datePicker = new DatePickerDialog(activity,
                    new DatePickerDialog.OnDateSetListener() {
                        @Override
                        public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                            if (type == TYPE_MONTH) {
                                // This inverts the seeding above: February 1972 gives (1972 -
                                // 1970) * 12 + 1 = 25.
                                listener.onDateSelected((year - 1970) * 12 + month);
                                return;
                            }
                            // A fresh, cleared UTC calendar makes the result that day's UTC
                            // midnight, with no time carried over from the seed or the clock.
                            Calendar picked = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
                            picked.clear();
                            picked.set(year, month, dayOfMonth);
                            listener.onDateSelected(picked.getTimeInMillis());
                        }
                    }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
                    calendar.get(Calendar.DAY_OF_MONTH));
            // Month inputs and inverted ranges get no bounds; min and max are read as ms since the
            // epoch and truncated by the cast.
            if (type != TYPE_MONTH && min <= max) {
                if (!Double.isNaN(min)) {
                    datePicker.getDatePicker().setMinDate((long) min);
                }
                if (!Double.isNaN(max)) {
                    datePicker.getDatePicker().setMaxDate((long) max);
                }
            }
            dialog = datePicker;
        }
        // dialog keeps the new instance and replaces any earlier one.
        dialog.show();
    }
}
