/*
 * Shows a rate-us prompt whose close button just finishes, while the blue button opens the app's
 * store page through rateUs and then finishes. rateUs is static, so any activity can call it, and
 * it records in YoobApplication's preferences that the user was sent to rate.
 */
package com.soltavik.games.activities;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.soltavik.games.R;
import com.soltavik.games.YoobApplication;
import com.soltavik.games.libraries.ui.Graphics;

public class RateUsActivity extends Activity {

    /**
     * Button height as a fraction of the screen height (7%).
     */
    private static final float BLUE_BUTTON_HEIGHT = 0.07f;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_rate_us);

        TextView blueButton = findViewById(R.id.blue_button);

        final float uiButtonTextSize = 0.4f; // 40% of the button height

        // Text size is 40% of the button height: on a 1920 px screen that is 1920 × 0.07 × 0.4 =
        // 53.76 px, converted to sp because setTextSize(float) takes sp.
        blueButton.setTextSize(Graphics.pixelsToSp(getBaseContext(), YoobApplication.screenHeightPx * BLUE_BUTTON_HEIGHT * uiButtonTextSize));

        findViewById(R.id.x_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        blueButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                rateUs(RateUsActivity.this);
                finish();
            }
        });
    }

    public static void rateUs(Activity activity) {
        try {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse("market://details?id=" + YoobApplication.getContext().getPackageName()));
                    activity.startActivity(intent);

                    YoobApplication.preference.putBoolean(YoobApplication.ALREADY_RATE_US_PREF_KEY, true);
                    YoobApplication.preference.commit();
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
