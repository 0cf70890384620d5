package com.evbenex.recorder;

import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.evbenex.recorder.utils.FirebaseUtils;
import com.evbenex.recorder.utils.StringConstants;

/**
 * Launcher screen: three tabs (Home, Movies, Screenshots) in a ViewPager. The int extra
 * "viewpager_position" picks the tab to show.
 */
public class MainActivity extends AppCompatActivity {
    private static final String EXTRA_VIEWPAGER_POSITION = "viewpager_position";

    private ViewPager viewPager;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        FirebaseUtils.logEvents(this, StringConstants.APP_START);

        viewPager = findViewById(R.id.viewpager);
        viewPager.setAdapter(new MainPagerAdapter(getSupportFragmentManager()));
        // All three pages are kept, so Movies and Screenshots stay subscribed to their events.
        viewPager.setOffscreenPageLimit(2);
        // After a recreation the ViewPager restores the tab the user was on.
        if (savedInstanceState == null) {
            selectPage(getIntent());
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        selectPage(intent);
    }

    private void selectPage(Intent intent) {
        viewPager.setCurrentItem(intent.getIntExtra(EXTRA_VIEWPAGER_POSITION, 0));
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // HomeFragment asks for RECORD_AUDIO through the activity, so the answer lands here; its
        // onActivityResult(708) branch goes on to ask for the screen-capture consent.
        for (Fragment fragment : getSupportFragmentManager().getFragments()) {
            if (fragment instanceof HomeFragment) {
                fragment.onActivityResult(requestCode, RESULT_OK, null);
            }
        }
    }

    private class MainPagerAdapter extends FragmentPagerAdapter {

        MainPagerAdapter(FragmentManager fm) {
            super(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        }

        @NonNull
        @Override
        public Fragment getItem(int position) {
            switch (position) {
                case 1:
                    return MoviesFragment.newInstance(1);
                case 2:
                    return ScreenshotsFragment.newInstance(2);
                default:
                    return HomeFragment.newInstance(0);
            }
        }

        @Override
        public int getCount() {
            return 3;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            switch (position) {
                case 1:
                    return getString(R.string.tab_title_movies);
                case 2:
                    return getString(R.string.tab_title_screenshots);
                default:
                    return getString(R.string.tab_title_home);
            }
        }
    }
}
