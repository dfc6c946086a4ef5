/*
 * Shows a placeholder naming the network instead of a real ad; the shown and closed callbacks are
 * cleared on first use, so a repeat without a new show fires nothing.
 */
package stubs.ads;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Stand-in for an ad network's interstitial screen: a plain placeholder with the network's name and
 * a Close button. Closing (button or back) fires the network's closed callback.
 */
public class StubAdActivity extends Activity {
    public static final String NETWORK_EXTRA = "network";
    static Runnable onShown;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setGravity(Gravity.CENTER);
        layout.setBackgroundColor(Color.rgb(40, 40, 90));
        TextView text = new TextView(this);
        text.setText("Ad placeholder: " + getIntent().getStringExtra(NETWORK_EXTRA));
        text.setTextColor(Color.WHITE);
        text.setTextSize(24);
        Button close = new Button(this);
        close.setText("Close");
        close.setOnClickListener(v -> close());
        layout.addView(text);
        layout.addView(close);
        setContentView(layout);
        Runnable shown = onShown;
        onShown = null;
        if (shown != null) shown.run();
    }

    @Override
    public void onBackPressed() {
        close();
    }

    private void close() {
        Runnable closed = StubAds.onClosed;
        StubAds.onClosed = null;
        finish();
        if (closed != null) closed.run();
    }
}
