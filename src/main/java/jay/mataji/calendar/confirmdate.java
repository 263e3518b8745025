/*
 * Second step of date setup. The user picks the date again, and it is compared with the first
 * pick, which arrives in the "date" intent extra. Both strings use the day/month/year form built
 * the same way in the lock screen. On a match the string is stored as "password" in "PREFS", where
 * the splash and lock screens read it, and the vault opens. On a mismatch a toast appears and the
 * screen stays open for another try.
 */
package jay.mataji.calendar;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.widget.CalendarView;
import android.widget.Toast;

import jay.mataji.calendar.files.JC_VaultActivity;

import unnamed.BaseActivity;

public class confirmdate extends BaseActivity {

    CalendarView calendarView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_confirmdate);

        calendarView = findViewById(R.id.simpleCalenda);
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

        final String date = getIntent().getStringExtra("date");
        // The listener only fires when the selected day changes, so the user has to pick a day to
        // trigger a comparison.
        calendarView.setOnDateChangeListener(new CalendarView.OnDateChangeListener() {

            @Override
            public void onSelectedDayChange(CalendarView view, int year, int month,
                                            int dayOfMonth) {

                // CalendarView reports month zero-based. For example, 5 March 2024 becomes
                // "5/2/2024", which matches the form produced by the first pick and by the lock
                // screen.
                String pass = dayOfMonth + "/" + month + "/" + year;
                if (pass.equals("")) {
                    Toast.makeText(getApplicationContext(),
                            "Please Select Date", Toast.LENGTH_SHORT).show();
                } else {

                    // save the date as password once it is confirmed
                    if(pass.equals(date))
                    {

                    SharedPreferences pfs = getSharedPreferences("PREFS", MODE_PRIVATE);
                    SharedPreferences.Editor editor = pfs.edit();
                    editor.putString("password", pass);
                    // apply updates the in-memory preferences at once and writes to disk in the
                    // background, so the lock screen's later read already sees the new password.
                    editor.apply();

                    startActivity(new Intent(confirmdate.this, JC_VaultActivity.class));
                    // Finishing keeps the back button from returning to this confirmation step.
                    finish();
                    }
                    else
                    {
                        // If the screen was started without a "date" extra, date is null and every
                        // pick lands here.
                        Toast.makeText(confirmdate.this,
                                "Date not match", Toast.LENGTH_SHORT).show();
                    }

                }
            }
        });


    }
}
