/*
 * Shows an exit confirmation sheet at the bottom of the screen, and its buttons depend on whether
 * RatingHelper reports that the user has rated. If not, confirm opens the rating flow, and cancel
 * closes the sheet and finishes the host activity. Once the user has rated, the buttons become
 * exit and cancel, the rating prompt is hidden, and an "exit_menu" ad may be shown. The ad
 * controller created for that ad follows the fragment's pause, resume and destroy. It stays null
 * when no ad is shown, so those calls are skipped.
 */
package com.lordavia.core.component.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.lordavia.ad.AdController;
import com.lordavia.ad.AdControllerFactory;
import com.lordavia.ad.AdManager;
import com.lordavia.ad.strategy.AdStrategy;
import com.lordavia.core.R;

import rating.RatingHelper;

/**
 * 退出确认Dialog,从下往上弹出
 */
@Deprecated
public class BottomExitDialogFragment extends DialogFragment {

    /**
     * Assigned in onViewCreated before loadExitAd reads it, so it is null until the view has been
     * inflated.
     */
    protected ViewGroup adContainer;
    /**
     * Non-null only when loadExitAd decided to show an ad; each lifecycle hook below checks for
     * null before using it.
     */
    private AdController adController;

    @Override
    public void dismiss() {
        // Returns without dismissing while the fragment is in the detached state; the click
        // handlers rely on this and call dismiss unconditionally.
        if (isDetached()) return;
        super.dismiss();
    }

    @Override
    public int getTheme() {
        return R.style.ActionSheetDialogStyle;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        //no title
        if (dialog.getWindow() != null) {
            // Must happen before any content is added to the window, which DialogFragment does
            // later; requestFeature throws once content exists.
            dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        }
        return dialog;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because DialogFragment places the returned view into the dialog
        // itself.
        return LayoutInflater.from(getActivity()).inflate(R.layout.dialog_bottom_exit, container, false);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if(adController != null) {
            adController.destroy();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if(adController != null) {
            adController.pause();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if(adController != null) {
            adController.resume();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        if (dialog != null) {
            Window window = dialog.getWindow();
            if(window != null) {
                // Done in onStart because the dialog's window is available by then; together these
                // give a full-width, content-height sheet pinned to the bottom edge.
                window.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
                window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
            }
        }
    }
    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        setStyle(STYLE_NO_FRAME, R.style.ActionSheetDialogStyle);

        Button sureBt = view.findViewById(R.id.btn_sure);
        Button cancelBt = view.findViewById(R.id.btn_cancel);
        adContainer = view.findViewById(R.id.ad_container);
        // Not rated: confirm means "go rate", and cancel means "leave the app".
        if (!RatingHelper.hasRated(getActivity())) {
            sureBt.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Opens the rating flow before dismissing, so getActivity is still attached
                    // when the helper uses it.
                    RatingHelper.goToRate(getActivity());
                    BottomExitDialogFragment.this.dismiss();
                }
            });
            cancelBt.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Dismisses first and then finishes the activity; getActivity can be null if
                    // the fragment is already gone, hence the check.
                    BottomExitDialogFragment.this.dismiss();
                    Activity activity = getActivity();
                    if (activity != null) {
                        activity.finish();
                    }
                }
            });
        } else {
            // Rated: the same two buttons are relabeled, so confirm now exits the app and cancel
            // only closes the sheet.
            sureBt.setText(R.string.sure_exit_app);
            cancelBt.setText(android.R.string.cancel);
            sureBt.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    BottomExitDialogFragment.this.dismiss();
                    Activity activity = getActivity();
                    if (activity != null) {
                        activity.finish();
                    }
                }
            });
            cancelBt.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    BottomExitDialogFragment.this.dismiss();
                }
            });
            view.findViewById(R.id.rate_prompt_layout).setVisibility(View.GONE);
            // The exit ad is loaded only in the rated branch, so unrated users never get an
            // adController.
            loadExitAd();
        }
    }

    private void loadExitAd() {
        // The strategy may be null or turned off, in which case the container is hidden and no
        // controller is created.
        AdStrategy strategy = AdManager.getInstance().getAdStrategy("exit_menu");
        if (strategy != null && strategy.isShow()) {
            adContainer.setVisibility(View.VISIBLE);
            adController = AdControllerFactory.create(strategy);
            // The controller renders into adContainer, which is made visible first so the ad has
            // space to lay out.
            adController.show(adContainer);
        } else {
            adContainer.setVisibility(View.GONE);
        }
    }

}
