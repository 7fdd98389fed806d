/*
 * Lets the user pick a slideshow interval with a seek bar and returns it to the fragment that
 * opened this dialog. onCreateDialog builds an AlertDialog around the inflated settings view,
 * binds the widgets and keeps the seconds label in step with the slider. The start button delivers
 * the chosen value to the target fragment's onActivityResult, so a target fragment has to be set
 * before the dialog is shown.
 */
package com.selrirex.allconnect.android.view.dialogs;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import com.selrirex.streambels.R;

/**
 * Dialog which shows slideshow settings in the form of a slider.
 *
 */
public class SlideshowSettingsDialog extends DialogFragment {

    @InjectView(R.id.speed_selector)
    SeekBar intervalSelector;
    @InjectView(R.id.seconds_textview)
    TextView secondsTextView;

    public static Fragment newInstance() {
        return new SlideshowSettingsDialog();
    }

    @Override
    public Dialog onCreateDialog(Bundle bundle) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        LayoutInflater inflater = getActivity().getLayoutInflater();
        // Inflated with no parent because the AlertDialog.Builder hosts the view through setView.
        View view = inflater.inflate(R.layout.dialog_slideshow_settings, null);
        final int minInterval = getResources().getInteger(R.integer.min_slideshow_interval);

        ButterKnife.inject(this, view);

        builder.setView(view);

        // The label starts at the minimum, which matches a slider at progress 0.
        secondsTextView.setText(getResources().getString(R.string.seconds_interval, minInterval));

        intervalSelector.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // The label shows the minimum plus the slider progress; a minimum of 3 with
                // progress 5 reads 8.
                secondsTextView.setText(getResources().getString(R.string.seconds_interval, minInterval + progress));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });

        return builder.create();
    }

    @OnClick(R.id.start_slideshow)
    void onStartClicked() {
        // Ignores a click that arrives after the fragment has left its activity.
        if (getActivity() != null) {
            int selectedInterval = intervalSelector.getProgress();

            Intent intent = new Intent();
            // Sends the slider's progress value under the SLIDESHOW_INTERVAL extra.
            intent.putExtra("SLIDESHOW_INTERVAL", selectedInterval);
            // Calls the target fragment's onActivityResult directly, with RESULT_OK and the
            // request code it was registered with, instead of going through the activity.
            getTargetFragment().onActivityResult(getTargetRequestCode(), Activity.RESULT_OK, intent);

            dismiss();
        }
    }
}
