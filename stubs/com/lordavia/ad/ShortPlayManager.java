package com.lordavia.ad;

import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

/**
 * Stand-in for the short-drama content SDK (the content service is not rebuilt): it hands out one
 * plain fragment until {@link #onDestroy()} releases it. A caller (a test) may make the SDK have
 * no content with {@link #setAvailable(boolean)}; getFragment then answers null.
 */
public class ShortPlayManager {
    private static final ShortPlayManager instance = new ShortPlayManager();
    private boolean available = true;
    private Fragment fragment;

    public static ShortPlayManager getInstance() {
        return instance;
    }

    public void setAvailable(boolean available) {
        this.available = available;
    }

    public Fragment getFragment() {
        if (!available) {
            return null;
        }
        if (fragment == null) {
            fragment = new ShortPlayFragment();
        }
        return fragment;
    }

    public void onDestroy() {
        fragment = null;
    }

    /** The short-drama feed's place: a plain page saying what it stands for. */
    public static class ShortPlayFragment extends Fragment {
        @Override
        public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                                 @Nullable Bundle savedInstanceState) {
            TextView text = new TextView(inflater.getContext());
            text.setGravity(Gravity.CENTER);
            text.setText("短剧");
            return text;
        }
    }
}
