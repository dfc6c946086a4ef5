/*
 * Shows a borderless premium upsell dialog. The upgrade button and the main area both call the
 * caller's onUpgradeClicked and then close the dialog, while the close button only dismisses it.
 * The callbacks object comes in through the constructor and may be null, in which case upgrade
 * taps just close the dialog.
 */
package com.soltavik.games.libraries.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

import com.soltavik.games.R;

public class PremiumDialog extends Dialog {
    private Context context;
    private PremiumDialogCallbacks premiumDialogCallbacks;

    public PremiumDialog(Context context, PremiumDialogCallbacks _premiumDialogCallbacks) {
        super(context);

        this.context = context;
        this.premiumDialogCallbacks = _premiumDialogCallbacks;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // The no-title feature must be requested before setContentView adds the content.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.premium_dialog);

        findViewById(R.id.iv_premium_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onUpgradeClicked();
            }
        });

        // A tap on the main area counts the same as the upgrade button.
        findViewById(R.id.prl_main_premium).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onUpgradeClicked();
            }
        });

        findViewById(R.id.iv_x_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PremiumDialog.this.dismiss();
            }
        });
    }

    /**
     * The callback runs before dismiss, so it sees the dialog still showing.
     */
    private void onUpgradeClicked() {
        if (premiumDialogCallbacks != null) {
            premiumDialogCallbacks.onUpgradeClicked();
        }

        dismiss();
    }

    /**
     * The only hook the opener supplies; it is told of upgrade taps and nothing else.
     */
    public interface PremiumDialogCallbacks {
        void onUpgradeClicked();
    }
}
