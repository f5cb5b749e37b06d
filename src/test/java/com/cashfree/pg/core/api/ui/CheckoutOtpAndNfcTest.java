/*
 * Robolectric tests of CashfreeWorkflowActivity's bridges between its checkout WebView and the
 * device. An OTP found in an incoming SMS is passed to the page as window.otpReceived, and NFC
 * adapter state and tapped card details are passed through the AndroidNFCInterface bridge. open()
 * stores a checkout config in CFPersistence whose featureConfig flags decide whether these are
 * wired, then builds the activity and finds its WebView. Each outcome is read from the WebView
 * shadow's last evaluated JavaScript. SMS arrive as hand-built PDUs broadcast on the activity, and
 * taps arrive as new intents carrying mock tags whose IsoDep commands are answered by the
 * CardIsoDep shadow from its static SCRIPT queue.
 */
package com.cashfree.pg.core.api.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.nfc.tech.IsoDep;
import android.nfc.tech.TagTechnology;
import android.os.Bundle;
import android.os.Looper;
import android.provider.Telephony;
import android.webkit.WebView;

import com.cashfree.pg.core.R;
import com.cashfree.pg.core.api.CFSession;
import com.cashfree.pg.core.api.persistence.CFPersistence;
import com.cashfree.pg.core.hidden.network.response.models.CheckoutConfigResponse;
import com.cashfree.pg.core.hidden.webcheckout.CFNFCJSInterface;

import java.util.ArrayDeque;
import java.util.Queue;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowIsoDep;

/** The checkout screen reading OTPs from SMS and card details from NFC for its page. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = CheckoutOtpAndNfcTest.CardIsoDep.class)
public class CheckoutOtpAndNfcTest {

    /**
     * Turns on both nfcCardReadEnabled and autoOTPRead.webEnabled; a config of "{}" leaves both
     * off.
     */
    private static final String FLAGS_ON =
            "{\"featureConfig\":{\"cfFeatures\":{\"nfcCardReadEnabled\":true,\"autoOTPRead\":{\"webEnabled\":true}}}}";
    private static final String VISA_AID = "A0000000031010";

    /**
     * Kept so tests can deliver tap intents and pause the activity.
     */
    private ActivityController<CashfreeWorkflowActivity> controller;
    private WebView webView;

    @Test
    public void otpOfSmsReachesPageWhileItListens() throws Exception {
        open(FLAGS_ON);
        CFJSOTPInterface otpBridge = otpBridge();

        // The receiver must be started before an SMS is broadcast for its code to reach the page.
        otpBridge.startOTPReceiver();
        receiveSms("Your OTP is 482913");
        assertEquals("window.otpReceived('482913')", lastJs());

        receiveSms("OTP for your txn on card XX7712 at Lotus Mart is 559031. Do not share.");
        assertEquals("window.otpReceived('559031')", lastJs());  // not the masked card's digits

        receiveSms("Your order has been placed");
        // A message with no code evaluates no new script, so the last one is still the previous
        // OTP.
        assertEquals("window.otpReceived('559031')", lastJs());

        otpBridge.stopOTPReceiver();
        receiveSms("Your OTP is 111111");
        // After stopOTPReceiver an SMS with a code no longer reaches the page.
        assertEquals("window.otpReceived('559031')", lastJs());
    }

    @Test
    public void nothingListensWhenFlagsAreOff() throws Exception {
        open("{}");

        // With the flags off, no NFC bridge is added and no activity is registered for foreground
        // dispatch.
        assertNull(shadowOf(webView).getJavascriptInterface("AndroidNFCInterface"));
        assertNull(shadowOf(NfcAdapter.getDefaultAdapter(controller.get())).getEnabledActivity());
        // Captured before the SMS, possibly null, so the check holds whatever the page ran
        // earlier.
        String before = lastJs();
        otpBridge().startOTPReceiver();
        receiveSms("Your OTP is 482913");
        assertEquals(before, lastJs());
    }

    @Test
    public void pageLearnsNfcStateAndItsChanges() throws Exception {
        open(FLAGS_ON);
        NfcAdapter adapter = NfcAdapter.getDefaultAdapter(controller.get());
        // With the flags on, the activity registers itself for NFC foreground dispatch once
        // resumed.
        assertSame(controller.get(), shadowOf(adapter).getEnabledActivity());
        CFNFCJSInterface nfcBridge =
                (CFNFCJSInterface) shadowOf(webView).getJavascriptInterface("AndroidNFCInterface");

        assertTrue(nfcBridge.isNFCAvailable());
        assertFalse(nfcBridge.isNFCEnabled());
        shadowOf(adapter).setEnabled(true);
        assertTrue(nfcBridge.isNFCEnabled());

        // The listener must be registered before the state broadcast is sent.
        nfcBridge.registerNFCBroadcastListener();
        controller.get().sendBroadcast(new Intent(NfcAdapter.ACTION_ADAPTER_STATE_CHANGED)
                .putExtra(NfcAdapter.EXTRA_ADAPTER_STATE, NfcAdapter.STATE_OFF));
        // Runs the receiver queued on the main looper before the script is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("window.updateNFCEnabled(false)", lastJs());

        controller.pause();
        // Pausing the activity unregisters it from foreground dispatch.
        assertSame(controller.get(), shadowOf(adapter).getDisabledActivity());
    }

    @Test
    public void tappedPaymentCardFillsPage() throws Exception {
        open(FLAGS_ON);
        // The four responses are answered in this order to the card reader's commands; each ends
        // with the 9000 success status word.
        CardIsoDep.SCRIPT.add(hex(tlv("6F", tlv("84", "325041592E5359532E4444463031"),
                tlv("A5", tlv("BF0C", tlv("61", tlv("4F", VISA_AID))))) + "9000"));  // SELECT PPSE
        CardIsoDep.SCRIPT.add(hex(tlv("6F", tlv("84", VISA_AID)) + "9000"));             // SELECT AID
        CardIsoDep.SCRIPT.add(hex(tlv("80", "0000", "08010100") + "9000"));              // GPO: AFL SFI 1, record 1
        CardIsoDep.SCRIPT.add(hex(tlv("70", tlv("57", "4111111111111111D28122010000000000000F")) + "9000"));

        tap(TagTechnology.ISO_DEP);

        assertEquals("window.showNFCDetails('4111111111111111','12/28')", lastJs());
    }

    @Test
    public void tagsThatAreNotPaymentCardsAreIgnored() throws Exception {
        open(FLAGS_ON);

        tap(TagTechnology.NFC_A);
        tap(TagTechnology.ISO_DEP);  // every command answered 6A82 (file not found)

        // String.valueOf turns a null last script into "null", so the check also passes when no
        // script ran.
        assertFalse(String.valueOf(lastJs()).contains("showNFCDetails"));
    }

    private void open(String config) throws Exception {
        CFPersistence persistence = CFPersistence.getInstance();
        persistence.setEnvironment(CFSession.Environment.SANDBOX);
        persistence.setPaymentSessionID("session_test");
        persistence.setCheckoutConfigResponse(CheckoutConfigResponse.GET(new JSONObject(config)));
        // SCRIPT is static and shared by all tests, so it is emptied before each activity is
        // built.
        CardIsoDep.SCRIPT.clear();
        // Declaring the NFC feature makes NfcAdapter.getDefaultAdapter return an adapter for the
        // activity.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .setSystemFeature(PackageManager.FEATURE_NFC, true);
        controller = Robolectric.buildActivity(CashfreeWorkflowActivity.class).setup();
        webView = controller.get().findViewById(R.id.cf_web_checkout_web_view);
    }

    private CFJSOTPInterface otpBridge() {
        return (CFJSOTPInterface) shadowOf(webView).getJavascriptInterface("AndroidOTPInterface");
    }

    private String lastJs() {
        return shadowOf(webView).getLastEvaluatedJavascript();
    }

    private void tap(int tech) {
        // A mock tag with one technology and one empty extras bundle, one per technology.
        Tag tag = Tag.createMockTag(new byte[]{1, 2, 3, 4}, new int[]{tech}, new Bundle[]{new Bundle()}, 0L);
        // newIntent delivers the tag to the running activity the way a foreground-dispatch
        // discovery would.
        controller.newIntent(new Intent(NfcAdapter.ACTION_TECH_DISCOVERED).putExtra(NfcAdapter.EXTRA_TAG, tag));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void receiveSms(String text) {
        // The pdus and format extras are read from the SMS broadcast; 3gpp matches how
        // smsDeliverPdu builds the message.
        controller.get().sendBroadcast(new Intent(Telephony.Sms.Intents.SMS_RECEIVED_ACTION)
                .putExtra("pdus", new Object[]{smsDeliverPdu(text)})
                .putExtra("format", "3gpp"));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** SMS-DELIVER from +15551234567, GSM 7-bit text, as a 3GPP TS 23.040 PDU. */
    private static byte[] smsDeliverPdu(String text) {
        // Packs each character's value as a 7-bit septet, for a total of ceil(7n/8) bytes; an
        // 18-character text takes (126 + 7) / 8 = 16 bytes.
        byte[] packed = new byte[(text.length() * 7 + 7) / 8];
        for (int i = 0; i < text.length(); i++) {
            int bit = i * 7;
            packed[bit / 8] |= (byte) (text.charAt(i) << (bit % 8));
            // A septet starting at bit offset 2 to 7 runs past its byte, so its high bits go into
            // the next one; for i = 1, bit 7 of byte 0 holds the low bit and byte 1 gets the rest
            // via the shift by 1.
            if (bit % 8 > 1) {
                packed[bit / 8 + 1] |= (byte) (text.charAt(i) >> (8 - bit % 8));
            }
        }
        // no SMSC, SMS-DELIVER, originator, PID, DCS, timestamp, user data length
        String header = "00" + "04" + "0B915155214365F7" + "00" + "00" + "42105121030000"
                + String.format("%02X", text.length());
        byte[] head = hex(header);
        byte[] pdu = new byte[head.length + packed.length];
        System.arraycopy(head, 0, pdu, 0, head.length);
        System.arraycopy(packed, 0, pdu, head.length, packed.length);
        return pdu;
    }

    /**
     * Builds a BER-TLV hex string with one length byte equal to half the hex characters; tlv("84",
     * VISA_AID) gives "84" + "07" + the 14-character AID.
     */
    private static String tlv(String tag, String... values) {
        String value = String.join("", values);
        return tag + String.format("%02X", value.length() / 2) + value;
    }

    /**
     * Reads two hex digits per byte in either case; values above 7F become negative bytes through
     * the cast.
     */
    private static byte[] hex(String hex) {
        byte[] bytes = new byte[hex.length() / 2];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
        }
        return bytes;
    }

    /** The card in the field: answers the script, then 6A82 (file not found) to anything else. */
    @Implements(IsoDep.class)
    public static class CardIsoDep extends ShadowIsoDep {
        /**
         * Static because Robolectric creates the shadow itself on each tap; tests fill it before
         * tapping.
         */
        static final Queue<byte[]> SCRIPT = new ArrayDeque<>();

        @Implementation
        @Override
        protected void __constructor__(Tag tag) {
            // Scripted responses are answered first, in insertion order.
            setTransceiveResponseQueue(SCRIPT);
            setTransceiveResponse(hex("6A82"));
        }
    }
}
