package jay.mataji.calendar;

import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.widget.CalendarView;
import android.widget.Toast;

import unnamed.BaseActivity;

/**
 * First step of choosing the date password. The date is only passed on here; it is saved after it
 * is picked again on the confirmation screen.
 */
public class SetDate extends BaseActivity {

    CalendarView calendarView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_set_date);
        overridePendingTransition(R.anim.slide_in, R.anim.slide_out);

        calendarView = findViewById(R.id.simpleCalendar);
        // change the color of the focused month's dates
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
            calendarView.setFocusedMonthDateColor(Color.RED);

        // change the color of unfocused month
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
            calendarView.setUnfocusedMonthDateColor(Color.BLUE);

        // change the color of the selected week
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
            calendarView.setSelectedWeekBackgroundColor(Color.RED);

        // change the color of the week separator
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
            calendarView.setWeekSeparatorLineColor(Color.GREEN);

        // listen to date event on calendar view
        calendarView.setOnDateChangeListener(new DateSelectListener());


    }

    // Passes the selected date on to the confirmation screen
    class DateSelectListener implements CalendarView.OnDateChangeListener {

        @Override
        public void onSelectedDayChange(CalendarView view, int year, int month,
                                        int dayOfMonth) {


            // Same day/month/year format as Clock and confirmdate, with a zero-based month, so the
            // same tap gives the same string on every screen.
            String date = dayOfMonth + "/" + month + "/" + year;



            if (date.equals("")) {
                Toast.makeText(getApplicationContext(),
                        "Please Select Date", Toast.LENGTH_SHORT).show();
            } else {


                // Nothing is stored yet; the date travels only as the "date" extra. Finishing
                // keeps Back from reopening this picker.
                startActivity(new Intent(SetDate.this, confirmdate.class).putExtra("date",date));
                finish();


            }
        }
    }

}
