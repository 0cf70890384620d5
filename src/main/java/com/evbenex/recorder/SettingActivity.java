package com.evbenex.recorder;

import android.os.Bundle;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.preference.PreferenceFragmentCompat;

/**
 * Recorder settings that FloatingWidgetService reads when a recording starts: audio source, video
 * encoder and output format. Values are saved in the default shared preferences.
 */
public class SettingActivity extends AppCompatActivity {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
        // After a recreation the fragment manager restores the fragment itself.
        if (savedInstanceState == null) {
            getSupportFragmentManager()
                    .beginTransaction()
                    .replace(R.id.settings_container, new SettingsFragment())
                    .commit();
        }
    }

    /**
     * Public and static so the fragment manager can recreate it through its no-argument
     * constructor after a configuration change or process restart.
     */
    public static class SettingsFragment extends PreferenceFragmentCompat {

        @Override
        public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
            // The list keys in this XML, such as key_video_encoder and key_output_format, are the
            // ones the recorder reads when recording starts.
            setPreferencesFromResource(R.xml.recorder_preferences, rootKey);
        }
    }
}
