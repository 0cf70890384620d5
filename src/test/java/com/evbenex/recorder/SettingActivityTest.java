/*
 * Opens SettingActivity and checks each of its three list preferences: click the row, pick the
 * third entry in the choice dialog, then check what is stored. The stored value is the entry's
 * index as a string, "2", and the summary shows that entry's text.
 */
package com.evbenex.recorder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;
import androidx.preference.ListPreference;
import androidx.preference.PreferenceFragmentCompat;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** The recorder settings screen: each list stores the chosen entry's index string under its key. */
@RunWith(RobolectricTestRunner.class)
public class SettingActivityTest {

    @Test
    public void eachListStoresTheChosenIndexUnderItsKey() {
        SettingActivity activity = Robolectric.buildActivity(SettingActivity.class).setup().get();
        // The settings fragment sits in settings_container, and its RecyclerView holds one row per
        // preference.
        PreferenceFragmentCompat fragment = (PreferenceFragmentCompat)
                activity.getSupportFragmentManager().findFragmentById(R.id.settings_container);
        RecyclerView rows = fragment.getListView();
        String[] keys = {"key_audio_source", "key_video_encoder", "key_output_format"};
        int[] entries = {R.array.settings_audio_source_entries, R.array.settings_video_encoder_entries,
                R.array.settings_output_format_entries};
        for (int i = 0; i < keys.length; i++) {
            ListPreference list = fragment.findPreference(keys[i]);
            // Rows 0 to 2 must be the three lists in the order of keys, because the row is picked
            // by the same index.
            rows.findViewHolderForAdapterPosition(i).itemView.performClick();
            // Idles so the choice dialog is showing before it is read.
            shadowOf(Looper.getMainLooper()).idle();
            Dialog dialog = ShadowDialog.getLatestDialog();
            ListView items = ((AlertDialog) dialog).getListView();
            // The dialog offers exactly the entries array of that preference.
            assertEquals(activity.getResources().getStringArray(entries[i]).length, items.getCount());
            items.performItemClick(null, 2, 2);
            shadowOf(Looper.getMainLooper()).idle();
            // Picking an item must close the dialog.
            assertFalse(dialog.isShowing());
            assertEquals("2", PreferenceManager.getDefaultSharedPreferences(activity).getString(keys[i], null));
            assertEquals(list.getEntries()[2], list.getSummary());
        }
    }
}
