/*
 * Tests the consent controller on a Robolectric FragmentActivity. They check when the dialog
 * becomes needed once consent info has loaded, and how its buttons are ordered and what each click
 * stores. show() asks the controller to show the dialog with no listener, lets the loopers run,
 * and fetches the fragment by its tag.
 */
package com.rennetec.consent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.TextView;

import com.google.ads.consent.ConsentInformation;
import com.google.ads.consent.ConsentStatus;
import com.rennetec.R;
import com.rennetec.consent.ui.ConsentDialogFragment;
import com.soltavik.games.AppDriver;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** When the consent dialog shows, and the order of its buttons. */
@RunWith(RobolectricTestRunner.class)
public class ConsentControllerTest {
    private FragmentActivity activity;
    private ConsentController controller;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        controller = new ConsentController(activity, new ConsentStorage(activity));
    }

    private ConsentDialogFragment show() {
        assertTrue(controller.showConsent(activity, null, false, null));
        // The short run lets the fragment be added before it is looked up by tag.
        AppDriver.runUntil(() -> false, 100);
        return (ConsentDialogFragment) activity.getSupportFragmentManager().findFragmentByTag("consent_dialog");
    }

    private static String text(ConsentDialogFragment dialog, int id) {
        return ((TextView) dialog.getView().findViewById(id)).getText().toString();
    }

    @Test
    public void notShownUntilTheConsentInfoHasLoaded() {
        // Right after construction the consent info has not loaded, so no dialog is needed. After
        // 100 ms of looper time the user counts as in the EEA and the dialog is needed.
        assertFalse(controller.needShowConsent());
        AppDriver.runUntil(() -> false, 100);
        assertTrue(controller.isEeaUser());
        assertTrue(controller.needShowConsent());
    }

    @Test
    public void declinedConsentAlternatesTheOrderAndHidesPayWithoutListener() {
        AppDriver.runUntil(() -> false, 100);
        ConsentDialogFragment first = show();
        assertEquals(activity.getString(R.string.ok_btn), text(first, R.id.first_button));
        // With a null listener passed to showConsent, the third, paying button is hidden.
        assertEquals(View.GONE, first.getView().findViewById(R.id.third_button).getVisibility());

        // In this first order second_button declines, which stores NON_PERSONALIZED and still
        // leaves consent needed.
        first.getView().findViewById(R.id.second_button).performClick();
        AppDriver.runUntil(() -> false, 100);
        assertEquals(ConsentStatus.NON_PERSONALIZED, ConsentInformation.getInstance(activity).getConsentStatus());
        assertTrue(controller.needShowConsent());

        ConsentDialogFragment second = show();
        // After a decline the order flips. first_button now reads no, and second_button gives
        // PERSONALIZED, which ends the need for the dialog.
        assertEquals(activity.getString(R.string.no_btn), text(second, R.id.first_button));
        second.getView().findViewById(R.id.second_button).performClick();
        AppDriver.runUntil(() -> false, 100);

        assertEquals(ConsentStatus.PERSONALIZED, ConsentInformation.getInstance(activity).getConsentStatus());
        assertFalse(controller.needShowConsent());
    }
}
