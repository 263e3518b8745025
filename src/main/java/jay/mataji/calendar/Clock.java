package jay.mataji.calendar;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.widget.CalendarView;

import jay.mataji.calendar.files.JC_VaultActivity;

import unnamed.BaseActivity;

/**
 * Disguised entry screen: a plain calendar that opens the vault only when the saved date is
 * tapped.
 */
public class Clock extends BaseActivity {

    CalendarView calendarView;
    String password;

    @Override
    public void onCreate(Bundle savedInstanceState) {


        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_calender);
        overridePendingTransition(R.anim.slide_in, R.anim.slide_out);

        SharedPreferences pref = getSharedPreferences("PREFS", MODE_PRIVATE);
       // Empty when no date has been confirmed yet. A tapped date always contains slashes, so the
       // vault cannot open until a date is saved.
       password = pref.getString("password", "");

        calendarView = findViewById(R.id.simpleCalendarView);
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
        calendarView.setOnDateChangeListener(new PasswordDateListener());


    }

    // Opens the vault when the selected date matches the saved date password
    class PasswordDateListener implements CalendarView.OnDateChangeListener {

        @Override
        public void onSelectedDayChange(CalendarView view, int year, int month,
                                        int dayOfMonth) {
            // Must be built exactly as confirmdate stores it, or saved passwords stop matching.
            // The month is zero-based, so tapping day 5 of the third month gives "5/2/" followed
            // by the year.
            String date = dayOfMonth + "/" + month + "/" + year;

            if(date.equals(password)) {

                startActivity(new Intent(Clock.this, JC_VaultActivity.class));
                // Finishing drops the calendar from the back stack, so Back from the vault does
                // not return here.
                finish();


            }
        }
    }
}
