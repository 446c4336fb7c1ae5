/*
 * Hosts one short-play fragment obtained from ShortPlayManager in R.id.main_frame under the tag
 * "fragment_short_play", with a back button that finishes the activity.
 */
package com.lordavia.soundmeter;

import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.lordavia.ad.ShortPlayManager;
import com.lordavia.mi.soundmeter.R;

public class SmallVideoActivity extends AppCompatActivity {
    private Fragment fragment;
    /**
     * Holds the most recent transaction begun by showFragment.
     */
    FragmentTransaction transaction;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_small_video);
        // Listeners are wired before the fragment is shown, so back still works when loading fails
        // and showFragment returns early.
        setupListeners();
        showFragment();
    }

    private void setupListeners() {
        findViewById(R.id.iv_back).setOnClickListener(this::onBackClick);
    }

    private void onBackClick(View view) {
        finish();
    }

    private void showFragment() {
        transaction = getSupportFragmentManager().beginTransaction();
        // A recreated activity shows the fragment that the fragment manager restored.
        if(fragment==null){
            fragment = getSupportFragmentManager().findFragmentByTag("fragment_short_play");
        }
        if(fragment==null){
            // If the manager has no fragment, a toast is shown and the begun transaction is never
            // committed.
            fragment = ShortPlayManager.getInstance().getFragment();
            if(fragment==null){
                Toast.makeText(this, "短剧加载失败！", Toast.LENGTH_SHORT).show();
                return;
            }
            transaction.add(R.id.main_frame, fragment, "fragment_short_play");
        }else {
            // An existing fragment is shown in case it was left hidden.
            transaction.show(fragment);
        }
        // Allowing state loss keeps the commit from throwing if the activity's state was already
        // saved.
        transaction.commitAllowingStateLoss();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The manager's onDestroy runs after the activity's own teardown, unless the activity is
        // only being recreated.
        if (!isChangingConfigurations()) ShortPlayManager.getInstance().onDestroy();
    }
}
