/*
 * Shows recorded files as list rows with a start time taken from the file name, an end time from
 * the file's last-modified time, and a note stored per file in private preferences. setFiles fills
 * the list, and onCreateViewHolder and onBindViewHolder build and fill each row. The note icon
 * opens a dialog whose confirm button writes the note and rebinds that row. A tap elsewhere on a
 * row goes to the listener set with setListener, if one is set.
 */
package com.lordavia.soundmeter.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.lordavia.mi.soundmeter.R;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class HistoryAdapter extends RecyclerView.Adapter<HistoryAdapter.HistoryViewHolder> {

    /**
     * The adapter owns this list: setFiles replaces its contents but never the list object itself.
     */
    private List<File> files = new ArrayList<>();
    private SharedPreferences notePrefs;
    private SimpleDateFormat dateFormat;
    private Activity activity;
    private OnNoteClickListener listener;

    public HistoryAdapter(Activity activity) {
        notePrefs = activity.getSharedPreferences("PRE_NOTE", Context.MODE_PRIVATE);
        this.activity = activity;
        dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss",Locale.getDefault());
    }

    /**
     * Closes the soft keyboard using the window token of the given view, which both callers pass
     * as the note input.
     */
    private void hideKeyboard(View clickView) {
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(clickView.getWindowToken(), 0);
    }


    private void onCancelClick(EditText inputView, AlertDialog dialog, View v) {
        hideKeyboard(inputView);
        dialog.dismiss();
    }


    private void onConfirmClick(TextView textView, EditText inputView, AlertDialog dialog, String name, int position, View v) {
        // Refuses only when the row has no note yet and the input is empty. If a note already
        // exists, confirming an empty input stores an empty string, which shows as a blank note.
        if (TextUtils.isEmpty(textView.getText()) &&TextUtils.isEmpty(inputView.getText().toString())) {
            Toast.makeText(activity, R.string.input_null, Toast.LENGTH_SHORT).show();
            return;
        }
        hideKeyboard(inputView);
        dialog. dismiss();
        // commit writes synchronously before the row is rebound, so onBindViewHolder reads the new
        // note back from the preferences.
        notePrefs.edit().putString(name, inputView.getText().toString()).commit();
        notifyItemChanged(position);
    }


    private void showNoteDialog(int position, String name, TextView textView) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity, R.style.Sign_In_dialog);
        View view = View.inflate(activity, R.layout.dialog_create_note, null);
        builder.setView(view);
        // Back presses and outside taps don't close the dialog, so only cancel or a valid confirm
        // ends it.
        builder.setCancelable(false);

        AlertDialog dialog = builder.create();
        dialog.getWindow().setBackgroundDrawableResource(R.color.transparent);

        EditText inputView = view.findViewById(R.id.create_note);
        // An existing note is filled into the input and the title switches to the update text;
        // otherwise the layout's default title stays.
        if (!TextUtils.isEmpty(textView.getText())) {
            inputView.setText(textView.getText().toString());
            TextView titleView = view.findViewById(R.id.group_title);
            titleView.setText(R.string.update_note);
        }
        inputView.requestFocus();

        view.findViewById(R.id.create_cancel).setOnClickListener(v -> onCancelClick(inputView, dialog, v));
        view.findViewById(R.id.create_confirm).setOnClickListener(v -> onConfirmClick(textView, inputView, dialog, name, position, v));

        showKeyboard();
        dialog.show();
    }

    private void showKeyboard() {
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            // Toggling hides the keyboard instead if it is already showing.
            imm.toggleSoftInput(InputMethodManager.SHOW_FORCED,
                    0);
        }
    }

    private void onEditClick(int position, String name, HistoryViewHolder holder, View v) {
        showNoteDialog(position, name, holder.noteView);
    }

    private void onNoteClick(HistoryViewHolder holder, String name, View v) {
        if (listener != null) {
            // The position is read at tap time, so it reflects any moves since binding;
            // RecyclerView returns NO_POSITION (-1) when the row has no current position.
            listener.onNoteClick(holder.getAdapterPosition(), name);
        }
    }

    @Override
    public int getItemCount() {
        return files.size();
    }

    @Override
    public void onBindViewHolder(@NonNull HistoryViewHolder holder, int position) {
        File file = files.get(position);
        // Cuts everything from the last dot onward, so 12345.dat gives 12345. That stem must be a
        // millisecond timestamp, because the next line parses it as a long and formats it as the
        // start time; it is also the key for the note.
        String name = file.getName().substring(0, file.getName().lastIndexOf('.'));

        holder.startView.setText(dateFormat.format(Long.parseLong(name)));
        holder.endView.setText(dateFormat.format(file.lastModified()));
        holder.noteView.setText(notePrefs.getString(name, ""));
        holder.noteIcon.setOnClickListener(v -> onEditClick(position, name, holder, v));
        holder.rootView.setOnClickListener(v -> onNoteClick(holder, name, v));
    }




    @NonNull
    @Override
    public HistoryViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(activity).inflate(R.layout.layout_history_item, parent, false);
        return new HistoryViewHolder(view);
    }

    public void setFiles(List<File> fileList) {
        // A null list leaves the adapter empty. Otherwise the elements are copied, so later
        // changes to the caller's list don't show until setFiles is called again.
        if (files.size() > 0)
            files.clear();
        if (fileList != null) {
            files.addAll(fileList);
        }
        notifyDataSetChanged();
    }

    public void setListener(OnNoteClickListener listener) {
        this.listener = listener;
    }

    static class HistoryViewHolder extends RecyclerView.ViewHolder {

        TextView startView;
        TextView endView;
        TextView noteView;
        ImageView noteIcon;
        View rootView;


        public HistoryViewHolder(@NonNull View itemView) {
            super(itemView);

            startView = itemView.findViewById(R.id.tv_start);
            endView = itemView.findViewById(R.id.tv_end);
            noteView = itemView.findViewById(R.id.tv_note);
            noteIcon = itemView.findViewById(R.id.note);
            rootView = itemView;
        }
    }

    public interface OnNoteClickListener{
        void onNoteClick(int position, String name);
    }
}
