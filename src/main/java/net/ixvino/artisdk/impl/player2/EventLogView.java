/*
 * Shows up to 20 recent messages as white text on black, each prefixed with the local time as
 * HH:mm:ss. The view is wrap-content and offset one pixel from the top left.
 */
package net.ixvino.artisdk.impl.player2;

import android.content.Context;
import android.graphics.Color;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;

import net.ixvino.artisdk.R;

public class EventLogView extends TextView {
    private ArrayList<String> logLines = new ArrayList<>();

    public EventLogView(Context context) {
        super(context);
        init();
    }

    private void init() {
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);

        int margin = 1;
        params.setMargins(margin, margin, 0, 0);

        setId(R.id.event_log);
        setLayoutParams(params);
        setBackgroundColor(Color.BLACK);
        setTextColor(Color.WHITE);
    }

    public void appendLog(String message) {
        // Drops the oldest lines first so at most 20 remain after the add. For example, with 20
        // stored, one is removed before the new line goes in.
        while (logLines.size() >= 20) {
            logLines.remove(0);
        }

        Calendar calendar = Calendar.getInstance();
        // "HH" is the 24-hour field, so 13:05:09 shows as 13:05:09.
        SimpleDateFormat dateFormat = new SimpleDateFormat("HH:mm:ss");
        logLines.add(dateFormat.format(calendar.getTime()) + ": " + message);

        // The text is rebuilt from the list each time, one line per entry with a trailing newline,
        // so dropped lines also leave the view.
        setText("");
        for (int i = 0; i < logLines.size(); i++) {
            setText(getText() + logLines.get(i) + "\n");
        }
    }
}
