/*
 * End-to-end Robolectric tests of ads in the launched app. They cover interstitials loaded through
 * the waterfall and the fill and show reports sent over the stub server's socket, and showing an
 * ad from a game page. They also cover the spacing and premium rules that stop a show, and the
 * consent and providers dialogs a game opens after an ad. Each test starts from a stubbed server
 * with its socket log cleared and a launched MainActivity.
 */
package com.soltavik.games;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.ViewGroup;
import android.widget.TextView;

import com.rennetec.RenneTec;
import com.rennetec.consent.ui.ConsentDialogFragment;
import com.rennetec.consent.ui.ProvidersDialogFragment;
import com.soltavik.games.activities.GameActivity;
import com.soltavik.games.activities.MainActivity;
import com.soltavik.games.libraries.ads.AdsManagement;
import com.soltavik.games.libraries.inAppBilling.InAppBillingHelper;
import com.soltavik.games.libraries.web.JSMobileInterface;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.atomic.AtomicInteger;

import stubs.ads.StubAdActivity;
import stubs.server.StubServer;

/** Interstitials through the waterfall, the consent dialogs, premium. */
@RunWith(RobolectricTestRunner.class)
public class AdsTest {
    private StubServer stub;
    private MainActivity main;
    /**
     * Counts close callbacks across showAndClose and the checks that follow it.
     */
    private final AtomicInteger closed = new AtomicInteger();

    @Before
    public void setUp() throws Exception {
        stub = AppDriver.stub();
        stub.socketMessages.clear();
        main = AppDriver.launchMain(new Intent());
    }

    private long fillReports() {
        // Tests compare this count before and after a show to see that a new fill report was sent.
        return stub.socketMessages.stream().filter(message -> message.contains("\"fillReport\"")).count();
    }

    /** Shows the loaded ad and closes its placeholder. */
    private void showAndClose() {
        assertTrue(AppDriver.runUntil(RenneTec::isLoaded, 15_000));
        assertTrue(YoobApplication.adsManagement.show(closed::incrementAndGet, true));
        AppDriver.runUntil(() -> shadowOf(main).peekNextStartedActivity() != null, 15_000);
        // The ad opens as the stub ad activity, and pressing back there is what closes it.
        StubAdActivity ad = (StubAdActivity) AppDriver.startNext(main);
        assertTrue(YoobApplication.adsManagement.adOpened);
        ad.onBackPressed();
        AppDriver.runUntil(() -> closed.get() > 0, 2000);
    }

    @Test
    public void waterfallWalksPastTheEmptyPositionsAndItsAdShowsAndCloses() {
        AtomicInteger heard = new AtomicInteger();
        YoobApplication.adsManagement.setAdsManagementCallbacks(heard::incrementAndGet);
        YoobApplication.adsManagement.load();
        assertTrue(AppDriver.runUntil(() -> heard.get() > 0, 15_000));
        assertTrue(AppDriver.runUntil(() -> fillReports() > 0, 15_000));
        String report = stub.socketMessages.stream().filter(message -> message.contains("ironsource")).findFirst().get();
        // Position 0 is reported without fill and position 2 with fill, which shows the waterfall
        // walking past the empty positions.
        assertTrue(report.contains("{\"type\":\"facebook\",\"position\":0,\"fill\":false}"));
        assertTrue(report.contains("{\"type\":\"ironsource\",\"position\":2,\"fill\":true}"));
        assertTrue(stub.socketMessages.stream().anyMatch(message -> message.startsWith("{\"type\":\"tag\"")));

        long reportsBefore = fillReports();
        showAndClose();

        assertEquals(1, closed.get());
        assertFalse(YoobApplication.adsManagement.adOpened);
        // Closing must send a showAd message with the app's API token and the network and position
        // that filled, and a further fill report must follow.
        assertTrue(AppDriver.runUntil(() -> stub.socketMessages.stream().anyMatch(message -> message.startsWith("{\"type\":\"showAd\"")
                && message.contains("\"apiToken\":\"RENNETEC_API_TOKEN\"") && message.contains("\"network\":\"ironsource\",\"waterfallPositionKey\":2")), 5000));
        assertTrue(AppDriver.runUntil(() -> fillReports() > reportsBefore, 15_000));
    }

    @Test
    public void gamePageGetsAnAdOnlyOnceItsLoadingScreenIsGone() {
        assertTrue(AppDriver.runUntil(RenneTec::isLoaded, 15_000));
        main.onGameClick(YoobApplication.gamesManager.getBySlug("fashion-show"));
        GameActivity game = (GameActivity) AppDriver.startNext(main);
        WebView page = (WebView) ((ViewGroup) game.findViewById(R.id.game_container)).getChildAt(0);
        WebViewClient client = shadowOf(page).getWebViewClient();

        // The client takes over the showInterstitial URL, but while the loading screen is up no ad
        // activity starts.
        assertTrue(client.shouldOverrideUrlLoading(page, "api://showInterstitial"));
        assertNull(AppDriver.startNext(game));

        // Finishing the page removes the loading screen, and the game-over call from the page's
        // JavaScript then starts the ad activity.
        client.onPageFinished(page, shadowOf(page).getLastLoadedUrl());
        new JSMobileInterface().gameover();
        AppDriver.runUntil(() -> shadowOf(game).peekNextStartedActivity() != null, 15_000);
        assertTrue(AppDriver.startNext(game) instanceof StubAdActivity);
    }

    @Test
    public void noSecondAdWithin25sOfTheLastCloseAndNoneForPremiumUsers() {
        showAndClose();
        AtomicInteger afterAd = new AtomicInteger();
        assertTrue(AppDriver.runUntil(RenneTec::isLoaded, 15_000));

        // Right after the last close a loaded ad still does not show, and the callback runs at
        // once.
        assertFalse(YoobApplication.adsManagement.show(afterAd::incrementAndGet, true));
        assertEquals(1, afterAd.get());

        YoobApplication.preference.putBoolean("IS_USER_PREMIUM", true);
        YoobApplication.preference.commit();
        // A fresh AdsManagement reads the premium flag just committed, so it neither shows an ad
        // nor asks for consent.
        AdsManagement fresh = new AdsManagement(main);
        assertFalse(fresh.show(afterAd::incrementAndGet, true));
        assertEquals(2, afterAd.get());
        assertFalse(fresh.needShowConsent());
    }

    @Test
    public void afterAnAdTheNextGameAsksForConsentAndPayEndsUnpaid() {
        showAndClose();
        YoobApplication.currentGame = YoobApplication.gamesManager.getBySlug("fashion-show");
        main.startActivity(new Intent(main, GameActivity.class));
        // Opening a game after an ad brings up the consent dialog in its first order, with the
        // paying button shown.
        GameActivity game = (GameActivity) AppDriver.startNext(main);
        AppDriver.runUntil(() -> false, 200);

        ConsentDialogFragment consent = (ConsentDialogFragment) game.getSupportFragmentManager().findFragmentByTag("consent_dialog");
        TextView first = consent.getView().findViewById(R.id.first_button);
        TextView third = consent.getView().findViewById(R.id.third_button);
        assertEquals(game.getString(R.string.ok_btn), first.getText().toString());
        assertEquals(game.getString(R.string.pay_btn), third.getText().toString());

        TextView text = consent.getView().findViewById(R.id.text_second);
        ((Spanned) text.getText()).getSpans(0, text.length(), ClickableSpan.class)[0].onClick(text);
        AppDriver.runUntil(() -> false, 500);
        ProvidersDialogFragment providers = (ProvidersDialogFragment) game.getSupportFragmentManager().findFragmentByTag("providers_dialog");
        ViewGroup list = providers.getView().findViewById(R.id.providers);
        assertTrue(AppDriver.runUntil(() -> list.getChildCount() == 3, 5000));
        assertEquals("Ad Network One", ((TextView) list.getChildAt(0)).getText().toString());

        // Pay does not complete a purchase here, so the user stays non-premium.
        third.performClick();
        AppDriver.runUntil(() -> false, 500);
        assertFalse(InAppBillingHelper.isPremiumStatic());
    }
}
