package com.lordavia.commonui.vip.act;

import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

/** Stand-in for the shared UI library's screen (sign-in and billing are not rebuilt): shows its title. */
public class BeComeVipActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView title = new TextView(this);
        title.setText("开通会员");
        setContentView(title);
    }
}
