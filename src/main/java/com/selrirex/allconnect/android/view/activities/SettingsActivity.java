/*
 * Binds three preference controls, each saving as soon as it changes, with no save step. The grid
 * checkbox stores layout mode 1 when checked and 0 otherwise. The sort spinner stores its selected
 * position as the sort mode. The tutorial button deletes the SHOULD_SHOW_TUTORIAL key from the
 * application's shared preferences.
 */
package com.selrirex.allconnect.android.view.activities;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.Spinner;
import android.widget.Toast;

import com.selrirex.allconnect.android.AllConnectApplication;
import com.selrirex.streambels.R;

import unnamed.AppUtils;

/**
 * Edits the preferences the app reads: the media layout, the file sort order and whether the
 * tutorial shows again when the home screen resumes.
 */
public class SettingsActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);
        setSupportActionBar((Toolbar) findViewById(R.id.tool_bar));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(R.string.settings_title);

        CheckBox gridLayout = (CheckBox) findViewById(R.id.settings_grid_layout);
        // Checked only when the stored layout mode is exactly 1; any other stored value shows
        // unchecked.
        gridLayout.setChecked(AppUtils.getDefaultLayoutMode(this) == 1);
        gridLayout.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton button, boolean isChecked) {
                AppUtils.saveLayoutPreference(isChecked ? 1 : 0, SettingsActivity.this);
            }
        });

        Spinner sortBy = (Spinner) findViewById(R.id.settings_sort_by);
        ArrayAdapter<CharSequence> sortNames = ArrayAdapter.createFromResource(this, R.array.sort_names, android.R.layout.simple_spinner_item);
        sortNames.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        sortBy.setAdapter(sortNames);
        // The stored sort mode is used as an index into sort_names, so mode values and array order
        // must match. The spinner may report this initial selection to the listener below and save
        // the same value again.
        sortBy.setSelection(AppUtils.getSortMode(this));
        sortBy.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                AppUtils.saveSortMode(position, SettingsActivity.this);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        findViewById(R.id.settings_show_tutorial).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The key is removed rather than set, so whoever reads it gets its own default
                // value.
                AllConnectApplication.getComponent().getSharedPreferences().edit().remove("SHOULD_SHOW_TUTORIAL").apply();
                // The toast only confirms the reset; the screen stays open.
                Toast.makeText(SettingsActivity.this, R.string.tutorial_reset, Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar Up arrow arrives as android.R.id.home and just closes the screen.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
