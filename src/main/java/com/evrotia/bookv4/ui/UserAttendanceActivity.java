package com.evrotia.bookv4.ui;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.TextView;

import com.evrotia.bookv4.R;

import java.util.List;

import unnamed.AttendDay;
import unnamed.AttendInfo;
import unnamed.AttendInfoTask;
import unnamed.AttendTipTask;
import unnamed.PrefsUtil;

/**
 * The sign-in screen of the stored ggid: the month, its gift, the tip and the days of the month,
 * a signed day shown selected.
 */
public class UserAttendanceActivity extends BaseActivity {

    private ArrayAdapter<AttendDay> calendarAdapter;

    private final Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // AttendTipTask posts a fresh cached tip and then null: the null is not shown.
            if (msg.what == 1000 && msg.obj != null) {
                showInfo((AttendInfo) msg.obj);
            } else if (msg.what == 1013 && msg.obj != null) {
                ((TextView) findViewById(R.id.tv_tip)).setText((String) msg.obj);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_attendance);
        calendarAdapter = new ArrayAdapter<AttendDay>(this, R.layout.item_attend_day) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                TextView view = (TextView) super.getView(position, convertView, parent);
                AttendDay day = getItem(position);
                // A hidden day gets an empty cell. A shown day's number is its date from the ninth
                // character on, parsed so that "07" reads 7.
                view.setText(day.visiable ? String.valueOf(Integer.parseInt(day.date.substring(8))) : "");
                // Only "1" marks a signed day; null or any other value does not.
                view.setSelected("1".equals(day.is_sign));
                return view;
            }
        };
        ((GridView) findViewById(R.id.gv_calendar)).setAdapter(calendarAdapter);
        new AttendInfoTask(this, handler, false).execute(new String[]{PrefsUtil.getString(this, "ggid")});
        new AttendTipTask(this, handler).execute(new String[0]);
    }

    private void showInfo(AttendInfo info) {
        ((TextView) findViewById(R.id.tv_month)).setText(info.month);
        ((TextView) findViewById(R.id.tv_gift)).setText(info.gift);
        // Cleared first, so a second reply replaces the calendar rather than adding to it.
        calendarAdapter.clear();
        // Blank cells before the first day put each day under its weekday (0 Sunday).
        List<AttendDay> days = info.attendanceCalendars;
        // With the first day on weekday 3, three blank cells come first. An empty month adds none.
        for (int i = days.isEmpty() ? 0 : Integer.parseInt(days.get(0).weekday); i > 0; i--) {
            calendarAdapter.add(new AttendDay());
        }
        calendarAdapter.addAll(days);
    }
}
