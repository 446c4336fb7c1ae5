/*
 * setStats and setDecibels prepare text into two fields, which are copied into the views only in
 * onCreate. Both setters must therefore run before the dialog is first shown, because later calls
 * never reach the views.
 */
package dialogs;

import android.content.Context;
import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatDialog;

import com.lordavia.mi.soundmeter.R;
import com.lordavia.soundmeter.model.Decibel;

import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;

/** A record's report: max, min, average, start and end time, then every reading (time and dB). */
public class ReportDialog extends AppCompatDialog {
    private String stats = "";
    private String readings = "";

    public ReportDialog(Context context) {
        super(context, R.style.Sign_In_dialog);
    }

    public void setStats(String max, String min, String avg, String startTime, String endTime) {
        Context c = getContext();
        // Each stat takes one line of label, colon and value; the end-time line has no trailing
        // break.
        stats = c.getString(R.string.max) + "：" + max + "\n"
                + c.getString(R.string.min) + "：" + min + "\n"
                + c.getString(R.string.avg) + "：" + avg + "\n"
                + c.getString(R.string.start_time) + "：" + startTime + "\n"
                + c.getString(R.string.end_time) + "：" + endTime;
    }

    /** Only builds the readings' text, so it may run off the UI thread. */
    public void setDecibels(List<Decibel> decibels) {
        // A new formatter on every call, since SimpleDateFormat keeps internal state and this may
        // run off the UI thread.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
        StringBuilder text = new StringBuilder();
        for (Decibel decibel : decibels) {
            // A reading of 65.27 dB becomes its date-time, four spaces and "65.3 dB"; Locale.US
            // keeps the decimal separator a dot.
            text.append(format.format(decibel.time)).append("    ")
                    .append(String.format(Locale.US, "%.1f", decibel.db)).append(" dB\n");
        }
        readings = text.toString();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_report);
        ((TextView) findViewById(R.id.tv_report_stats)).setText(stats);
        ((TextView) findViewById(R.id.tv_report_readings)).setText(readings);
        findViewById(R.id.btn_report_close).setOnClickListener(v -> dismiss());
    }
}
