/*
 * Lets the user step a sound calibration factor up or down by whole units and save it.
 * onCreateDialog loads the stored value into the field factor. The add and reduce buttons change
 * only that field and its label. The OK button writes the field back to preferences and then calls
 * FactorUpdater.update.
 */
package com.lordavia.soundmeter.view;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import prefs.PreferenceHelper;

import com.lordavia.mi.soundmeter.R;

import calibration.FactorUpdater;

public class CalibrationDialog extends DialogFragment implements View.OnClickListener {
    private TextView factorText;
    private View contentView;
    private Button addButton;
    private Button reduceButton;
    private float factor;

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.dlg_btn_add: {
                //增加因数
                factor++;
                // Positive values get a leading plus sign, while zero and negative values print as
                // Java formats the float: 2.0 shows as +2.0 and -1.0 shows as -1.0.
                if (factor > 0) {
                    factorText.setText("+" + factor);
                } else {
                    factorText.setText(factor + "");
                }
            }
            break;
            case R.id.dlg_btn_reduce: {
                //减少因数
                factor--;
                if (factor > 0) {
                    factorText.setText("+" + factor);
                } else {
                    factorText.setText(factor + "");
                }
            }
            break;
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        // Get the layout inflater
        LayoutInflater inflater = getActivity().getLayoutInflater();
        contentView = inflater.inflate(R.layout.dlg_calibration, null);
        factorText = contentView.findViewById(R.id.dlg_cali_num);
        addButton = contentView.findViewById(R.id.dlg_btn_add);
        reduceButton = contentView.findViewById(R.id.dlg_btn_reduce);
        addButton.setOnClickListener(this);
        reduceButton.setOnClickListener(this);

        // Read again each time the dialog is built, so unsaved steps from an earlier showing are
        // dropped.
        factor = PreferenceHelper.getFloat("factor_sound");
        if (factor > 0) {
            factorText.setText("+" + factor);
        } else {
            factorText.setText(factor + "");
        }
        // Inflate and set the layout for the dialog
        // Pass null as the parent view because its going in the dialog layout
        builder.setView(contentView)
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Saved before FactorUpdater.update is called, so the update sees the new
                        // value if it reads this preference.
                        PreferenceHelper.putFloat("factor_sound", factor);
                        FactorUpdater.update();
                        Toast.makeText(getActivity(), R.string.to_success, Toast.LENGTH_SHORT).show();
                    }
                })
                .setNegativeButton(R.string.cancel, null);
        // The negative button has no listener, so cancel only closes the dialog and the stored
        // factor stays as it was.
        return builder.create();
    }
}
