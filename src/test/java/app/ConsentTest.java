/*
 * Walks consent through SwsdkHelper and SwsdkAPI. Outside the EEA, consent completes without a
 * form. In debug mode it is treated as inside the EEA, so TCF values are stored and the
 * privacy-options form opens, and a reset clears them again. Each result arrives as a native
 * callback, awaited by name. The last test shows that neither an unstarted SDK nor one with the
 * helper disabled answers.
 */
package app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.drasano.SwsdkHelper;
import com.drasano.swsdkapi.SwsdkAPI;

import org.junit.Test;

/** Consent through SWUMPConsentHelper and the UMP consent module. */
public class ConsentTest extends AppTest {
    @Test
    public void consentOutsideTheEeaNeedsNoForm() throws Exception {
        startSdk();
        SwsdkHelper.gatherConsent(false);
        awaitNative("nativeOnSwsdkUMPConsentCompleted");
        assertTrue(SwsdkAPI.canRequestAds());
        assertFalse(SwsdkAPI.isPrivacyOptionsRequired());
        // Outside the EEA only gdprApplies 0 is stored, and ads may be requested without any form.
        assertEquals("{\"IABTCF_gdprApplies\":\"0\"}", SwsdkHelper.retrieveAllTCStringFromLocalStorage());

        SwsdkHelper.triggerPrivacyOptionsForm();
        // With no form required, the privacy-options request fails with the code and message
        // shown.
        assertEquals("nativeOnSwsdkUMPPrivacyOptionsRequestFailed(3, Privacy options form is not required.)",
                awaitNative("nativeOnSwsdkUMPPrivacyOptionsRequestFailed"));
    }

    @Test
    public void consentInTheEeaIsGatheredAndReset() throws Exception {
        startSdk();
        // Debug mode is switched on first, then debugConsent gathers consent for that test device;
        // gdprApplies 1 below shows it was treated as inside the EEA.
        SwsdkAPI.toggleConsentDebug(true);
        SwsdkHelper.debugConsent("hashed-device", true);
        awaitNative("nativeOnSwsdkUMPConsentCompleted");
        assertTrue(SwsdkAPI.canRequestAds());
        assertTrue(SwsdkAPI.isPrivacyOptionsRequired());
        String tcf = SwsdkHelper.retrieveAllTCStringFromLocalStorage();
        assertTrue(tcf, tcf.contains("\"IABTCF_gdprApplies\":\"1\"") && tcf.contains("\"IABTCF_CmpSdkID\":\"300\""));
        SwsdkHelper.triggerPrivacyOptionsForm();
        awaitNative("nativeOnSwsdkUMPPrivacyOptionsCompleted");

        // The reset takes effect at once, with no callback to wait for: ad permission is gone and
        // no TCF values are left.
        SwsdkAPI.debugResetConsent();
        assertFalse(SwsdkAPI.canRequestAds());
        assertEquals("{}", SwsdkHelper.retrieveAllTCStringFromLocalStorage());
        assertTrue(logs("SWUMPConsentHelper").contains("resetConsent"));
    }

    @Test
    public void disabledOrUnstartedHelperAnswersNothing() throws Exception {
        // Before startSdk the helper is not set up, so gathering sends nothing back.
        SwsdkHelper.gatherConsent(false);
        settle();
        assertFalse(SwsdkAPI.canRequestAds());
        initSdkWith("\"enable_consenthelper\": false");
        startSdk();
        SwsdkHelper.gatherConsent(false);
        settle();
        assertFalse(SwsdkAPI.canRequestAds());
        // A disabled helper returns an empty string, unlike the {} of a started helper with
        // nothing stored.
        assertEquals("", SwsdkHelper.retrieveAllTCStringFromLocalStorage());
        assertEquals(0, natives("nativeOnSwsdkUMPConsentCompleted").size());
    }
}
