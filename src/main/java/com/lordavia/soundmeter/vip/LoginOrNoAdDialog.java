/*
 * Shows a non-cancelable dialog in one of two modes, chosen by whether a SharedPreferences was
 * passed in. With prefs it prompts the user to log in and limits itself to once per day after the
 * first app launch; without prefs it offers a VIP purchase to remove ads and shows on every call.
 * Callers construct it and call showIfDue, which goes through showNow to add the fragment.
 * onCreateView inflates the layout once and bindViews fills it in; onStart sizes the window and
 * registers the layout listener, and onGlobalLayout then moves the close button if it sits too
 * low. Closing by the button dismisses the dialog and requests an interstitial ad from AdManager.
 */
package com.lordavia.soundmeter.vip;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StyleRes;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import display.DensityUtils;

import com.lordavia.commonui.account.act.EmailLoginActivity;
import com.lordavia.commonui.account.act.LoginActivity;
import com.lordavia.commonui.vip.act.BeComeVipActivity;
import com.lordavia.mi.soundmeter.R;

import account.AccountManager;

import com.lordavia.ad.AdManager;

import z6.VipManager;

/**
 * Acts as its own global layout listener so the close button's position can be checked once the
 * dialog has been laid out.
 */
public class LoginOrNoAdDialog extends DialogFragment implements ViewTreeObserver.OnGlobalLayoutListener {
    private View rootView;
    @Nullable
    private SharedPreferences prefs;
    /**
     * Held from construction and used instead of getActivity() to start activities and read
     * display metrics.
     */
    private Context context;
    private ImageButton closeButton;

    public LoginOrNoAdDialog(Context context, @Nullable SharedPreferences prefs) {
        this.context = context;
        this.prefs = prefs;
        // Back press and outside touches do not dismiss, so the close button or the main button is
        // the only way out.
        this.setCancelable(false);
    }


    //绑定控件
    private void bindViews() {
        TextView login = rootView.findViewById(R.id.login);
        ImageView vipImage = rootView.findViewById(R.id.iv_title_image);
        TextView textTitle = rootView.findViewById(R.id.tv_login_title);
        TextView textDescription = rootView.findViewById(R.id.tv_description);
        TextView textService = rootView.findViewById(R.id.tv_service);
        closeButton = rootView.findViewById(R.id.close);

        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Every close through this button also triggers the interstitial request for the
                // hosting activity.
                dismiss();
                AdManager.getInstance().showAd(getActivity(), "ENTRY_AD_INTERSTITIAL", null);
            }
        });

        //设置内容
        if (prefs != null) {
            vipImage.setImageResource(R.drawable.vip_login_image);
            textTitle.setText(R.string.login_title);
            textDescription.setText(R.string.login_not);
            login.setText(R.string.login_go);
            textService.setText(R.string.login_after);

            // 设置点击事件
            login.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //区分账户类型登录
                    if (AccountManager.getInstance().isEmailAccount()) {
                        // The login screen is chosen by the account type that AccountManager
                        // reports, and the dialog is dismissed once it has been started.
                        context.startActivity(new Intent(context, EmailLoginActivity.class));
                    } else {
                        context.startActivity(new Intent(context, LoginActivity.class));
                    }
                    dismiss();
                }
            });
        } else {
            vipImage.setImageResource(R.drawable.vip_no_ad);
            textTitle.setText(R.string.vip_no_ad);
            textDescription.setText(R.string.vip_unlocking);
            login.setText(R.string.vip_buy);
            textService.setText(R.string.vip_service);

            //设置登录点击事件
            login.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                    // The dialog is already dismissed at this point, so when canOpenVip is false
                    // it simply closes without opening the purchase screen.
                    if (!VipManager.getInstance().canOpenVip(context)) {
                        return;
                    }
                    context.startActivity(new Intent(context, BeComeVipActivity.class));
                }
            });
        }

    }

    public void showIfDue(FragmentManager fragmentManager) {
        if (prefs != null) {
            // A default of 0 makes the first check measure from the epoch, so the elapsed-time
            // condition passes.
            long lastShowTime = prefs.getLong("KEY_DIALOG_LOGIN_LAST_TIME", 0);
            boolean isFirstOpen = prefs.getBoolean("KEY_IS_FIRST_OPEN_APP", true);
            // 1*24*60*60*1000 = 86,400,000 ms, which fits in an int. If the dialog was last shown
            // at time T, a call at T+23h is skipped and one at T+24h shows it. The first-open flag
            // defaults to true and is never written here, so nothing is shown until it has been
            // stored as false.
            if (!isFirstOpen && System.currentTimeMillis() - lastShowTime >= 1 * 24 * 60 * 60 * 1000) {
                // The timestamp is saved before showing, so a second call on the same day is
                // skipped.
                prefs.edit().putLong("KEY_DIALOG_LOGIN_LAST_TIME", System.currentTimeMillis()).apply();
                showNow(fragmentManager, null);
            }
        } else {
            // There is no throttling in VIP mode.
            showNow(fragmentManager, null);
        }

    }

    //初始化视图
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // rootView is cached, so a recreated view reuses the same tree and bindViews attaches
        // listeners only once.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.dialog_login, null);
            bindViews();
        }


        return rootView;
    }


    //计算关闭按钮的位置
    @Override
    public void onGlobalLayout() {
        int bottomY = context.getResources().getDisplayMetrics().heightPixels;
        // The Y position is compared to the screen height in pixels. If the button lies within 53
        // dp of the bottom, its margins are zeroed to pull it back into view.
        if (closeButton.getY() >= bottomY - DensityUtils.dpToPx(context, 53F)) {
            ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) closeButton.getLayoutParams();
            params.setMargins(0, 0, 0, 0);
            closeButton.setLayoutParams(params);
        }
        // The listener is removed after the first pass, so the check runs once per onStart.
        closeButton.getViewTreeObserver().removeOnGlobalLayoutListener(this);
    }


    @Override
    public void onStart() {
        super.onStart();
        Window window = getDialog().getWindow();
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        // The window is given wrap width and full height, and its decor background is made
        // transparent so only the layout's own drawing shows.
        layoutParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
        layoutParams.height = WindowManager.LayoutParams.MATCH_PARENT;
        window.setAttributes(layoutParams);
        getDialog().getWindow().getDecorView().setBackground(new ColorDrawable(Color.TRANSPARENT));
        // This is safe to do here because closeButton is bound in onCreateView, which runs before
        // onStart.
        closeButton.getViewTreeObserver().addOnGlobalLayoutListener(this);
    }

    @Override
    public void setStyle(int style, @StyleRes int theme) {
        // The theme argument is ignored, so Sign_In_dialog is always applied.
        super.setStyle(style, R.style.Sign_In_dialog);
    }

    @Override
    public void showNow(@NonNull FragmentManager manager, @Nullable String tag) {
        // The add is committed asynchronously with state loss allowed, instead of being executed
        // at once, so it does not throw after state has been saved.
        FragmentTransaction transaction = manager.beginTransaction();
        transaction.add(this, tag);
        transaction.commitAllowingStateLoss();
    }


}
