/*
 * Drives FinalResult under Robolectric one barcode format at a time. created() builds the screen
 * from an intent carrying the Barcode extra, shown() reads its message, and pressAction() clicks
 * the action button and returns the intent it started, or null. Each format test checks the
 * heading and value shown, the intent or Wi-Fi change the action causes, and whether the copy
 * button is offered. The Back tests use the InterstitialAd in stubs, whose load finishes only when
 * the main looper runs, and Robolectric's permission shadows for the CAMERA request FinalResult
 * makes before reopening the scanner.
 */
package com.talvoro.barcodescanner_barcodereader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.provider.ContactsContract;
import android.view.View;
import android.widget.TextView;

import com.google.android.gms.vision.barcode.Barcode;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class FinalResultTest {
    /**
     * Each created() call replaces it, so it always drives the most recent screen;
     * backWithTheAdLoaded uses it to advance the lifecycle.
     */
    private ActivityController<FinalResult> controller;

    /**
     * Sets rawValue and displayValue to the same string and leaves every per-format field null, so
     * tests fill email, geoPoint, wifi and so on themselves; BarcodeCaptureActivityTest and
     * StartApp reuse it.
     */
    static Barcode barcode(int valueFormat, String value) {
        Barcode barcode = new Barcode();
        barcode.valueFormat = valueFormat;
        barcode.rawValue = barcode.displayValue = value;
        return barcode;
    }

    @Before
    public void grantCamera() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
    }

    /** The result screen as the scanner opens it; created only, so its interstitial is still loading. */
    private FinalResult created(Barcode barcode) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FinalResult.class);
        // A null barcode leaves the extra out entirely, which is the case
        // missingBarcodeIsReportedAndHidesTheButtons covers.
        if (barcode != null)
            intent.putExtra("Barcode", barcode);
        controller = Robolectric.buildActivity(FinalResult.class, intent);
        return controller.create().get();
    }

    static String shown(Activity screen) {
        // The screen puts the heading and the value in this one TextView, separated by a newline.
        return ((TextView) screen.findViewById(R.id.barcode_value)).getText().toString();
    }

    private static Intent pressAction(Activity screen) {
        screen.findViewById(R.id.searchCode).performClick();
        // Robolectric removes the intent as it returns it, so each started activity is seen once
        // and a click that starts nothing gives null.
        return shadowOf(screen).getNextStartedActivity();
    }

    private static Barcode contact(Barcode.Phone... phones) {
        Barcode barcode = barcode(Barcode.CONTACT_INFO, "MECARD:...");
        // The first PersonName argument is what the test later expects as the insert NAME; phones
        // go in the fourth ContactInfo slot, and every other field is null.
        barcode.contactInfo = new Barcode.ContactInfo(new Barcode.PersonName("Ada Lovelace", null, null, "Ada", null, "Lovelace", null),
                null, null, phones, null, null, null);
        return barcode;
    }

    /** Presses Connect, checks the network was enabled over the others, and returns it. */
    private static WifiConfiguration connect(Activity screen) {
        screen.findViewById(R.id.searchCode).performClick();
        WifiManager wifi = (WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE);
        // The Boolean half of the recorded pair is enableNetwork's disableOthers flag, so this
        // asserts the other networks were disabled.
        assertTrue(shadowOf(wifi).getLastEnabledNetwork().second);
        // The Integer half is the network ID that FinalResult's addNetwork returned; looking it up
        // yields the configuration it added.
        return shadowOf(wifi).getWifiConfiguration(shadowOf(wifi).getLastEnabledNetwork().first);
    }

    private static void assertStartedScanner(Activity screen) {
        // Compares class names because the started intent names the scanner's component rather
        // than holding an instance.
        assertEquals(BarcodeCaptureActivity.class.getName(),
                shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void contactOffersToSaveTheFirstPhone() {
        // With two phones, only the first (555-1) is shown and put in the insert intent; 555-2 is
        // ignored.
        FinalResult screen = created(contact(new Barcode.Phone(0, "555-1"), new Barcode.Phone(0, "555-2")));
        assertEquals("Do you Want to save Contact Number?\n555-1", shown(screen));
        // Contacts get no copy button; it is GONE, so it takes no space in the layout.
        assertEquals(View.GONE, screen.findViewById(R.id.copycode).getVisibility());
        Intent insert = pressAction(screen);
        assertEquals(Intent.ACTION_INSERT, insert.getAction());
        assertEquals("Ada Lovelace", insert.getStringExtra(ContactsContract.Intents.Insert.NAME));
        assertEquals("555-1", insert.getStringExtra(ContactsContract.Intents.Insert.PHONE));
    }

    @Test
    public void contactWithoutPhoneOpensAndOffersToSaveTheName() {
        // A contact with no phone still produces an insert intent, carrying only the name.
        Intent insert = pressAction(created(contact()));
        assertEquals("Ada Lovelace", insert.getStringExtra(ContactsContract.Intents.Insert.NAME));
    }

    @Test
    public void emailOpensAChooserAroundTheMail() {
        Barcode barcode = barcode(Barcode.EMAIL, "MATMSG:...");
        barcode.email = new Barcode.Email(0, "ada@example.com", "Hello", "Body text");
        FinalResult screen = created(barcode);
        assertEquals("Do you Want to send email to?\nada@example.com", shown(screen));
        Intent chooser = pressAction(screen);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        // The address is percent-encoded in the mailto URI, so "@" appears as %40.
        assertEquals("mailto:ada%40example.com", mail.getData().toString());
        assertEquals("Hello", mail.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals("Body text", mail.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void geoOpensTheMapWithDotDecimalsInAnyLocale() {
        Locale before = Locale.getDefault();
        // French formatting uses a decimal comma; switching the default locale proves the map URI
        // still uses dots, and the finally block restores it for later tests.
        Locale.setDefault(Locale.FRANCE);
        try {
            Barcode barcode = barcode(Barcode.GEO, "geo:48.5,2.25");
            barcode.geoPoint = new Barcode.GeoPoint(48.5, 2.25);
            FinalResult screen = created(barcode);
            // The text shows the doubles as Java prints them (48.5), while the URI below uses six
            // decimals: 48.5 becomes 48.500000 and 2.25 becomes 2.250000.
            assertEquals("Go to this location on Map?\nLat: 48.5  |  Lng: 2.25", shown(screen));
            Intent map = pressAction(screen);
            assertEquals(Intent.ACTION_VIEW, map.getAction());
            assertEquals("geo:48.500000,2.250000", map.getData().toString());
        } finally {
            Locale.setDefault(before);
        }
    }

    @Test
    public void productTextAndIsbnSearchTheEncodedValueAndCopyIt() {
        int[] formats = {Barcode.PRODUCT, Barcode.TEXT, Barcode.ISBN};
        String[] headings = {"This is your Product Number\n", "This is your Qr Code Text\n", "This is your ISBN\n"};
        for (int i = 0; i < formats.length; i++) {
            // The value holds a space and an ampersand so the search URL's form encoding is
            // visible: "a b&c" becomes "a+b%26c".
            FinalResult screen = created(barcode(formats[i], "a b&c"));
            assertEquals(headings[i] + "a b&c", shown(screen));
            Intent search = pressAction(screen);
            assertEquals(Intent.ACTION_VIEW, search.getAction());
            assertEquals("http://www.google.com/#q=a+b%26c", search.getData().toString());
            screen.findViewById(R.id.copycode).performClick();
            ClipboardManager clipboard = (ClipboardManager) screen.getSystemService(Context.CLIPBOARD_SERVICE);
            // The clipboard receives the value unencoded, unlike the search URL.
            assertEquals("a b&c", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
            assertEquals("Copied to Clipboard!", ShadowToast.getTextOfLatestToast());
        }
    }

    @Test
    public void phoneDialsTheNumber() {
        Barcode barcode = barcode(Barcode.PHONE, "tel:555-1");
        barcode.phone = new Barcode.Phone(0, "555-1");
        FinalResult screen = created(barcode);
        assertEquals("Do you want to make a call at?\n555-1", shown(screen));
        Intent dial = pressAction(screen);
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:555-1", dial.getData().toString());
    }

    @Test
    public void smsOpensTheMessageToTheNumber() {
        Barcode barcode = barcode(Barcode.SMS, "smsto:555-1:Hi");
        // The message is the first argument and the number the second; the number goes into the
        // smsto URI and the message into sms_body.
        barcode.sms = new Barcode.Sms("Hi there", "555-1");
        FinalResult screen = created(barcode);
        assertEquals("Do you want to send SMS to?\n555-1", shown(screen));
        Intent sms = pressAction(screen);
        assertEquals(Intent.ACTION_SENDTO, sms.getAction());
        assertEquals("smsto:555-1", sms.getData().toString());
        assertEquals("Hi there", sms.getStringExtra("sms_body"));
    }

    @Test
    public void urlOpensTheValueAndClosesTheScreen() {
        FinalResult screen = created(barcode(Barcode.URL, "https://example.com/a?b=c"));
        assertEquals("Do you want to Open this URL?\nhttps://example.com/a?b=c", shown(screen));
        Intent view = pressAction(screen);
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        // The URL is opened unchanged, query string included, and the screen then finishes.
        assertEquals("https://example.com/a?b=c", view.getData().toString());
        assertTrue(screen.isFinishing());
    }

    @Test
    public void wifiIsSwitchedOnAndConnectAddsAndEnablesTheNetwork() {
        WifiManager wifi = (WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE);
        // Wi-Fi is switched off first, so the check below proves that creating the screen alone
        // turns it on.
        wifi.setWifiEnabled(false);
        Barcode barcode = barcode(Barcode.WIFI, "WIFI:S:Home;P:secret;;");
        barcode.wifi = new Barcode.WiFi("Home", "secret", Barcode.WiFi.WPA);
        FinalResult screen = created(barcode);
        assertTrue(wifi.isWifiEnabled());
        assertEquals("Do you want to connect with this WIFI SSID?\nSSID: Home", shown(screen));
        WifiConfiguration added = connect(screen);
        // WifiConfiguration wants an ASCII SSID and key wrapped in double quotes, so Home must
        // arrive as "Home".
        assertEquals("\"Home\"", added.SSID);
        assertEquals("\"secret\"", added.preSharedKey);
    }

    @Test
    public void connectToAnOpenWifiSetsNoKey() {
        Barcode barcode = barcode(Barcode.WIFI, "WIFI:T:nopass;S:Cafe;;");
        // An open network has no password, so the password is null.
        barcode.wifi = new Barcode.WiFi("Cafe", null, Barcode.WiFi.OPEN);
        WifiConfiguration added = connect(created(barcode));
        // For an open network the key management is NONE and no pre-shared key is set.
        assertTrue(added.allowedKeyManagement.get(WifiConfiguration.KeyMgmt.NONE));
        assertNull(added.preSharedKey);
    }

    @Test
    public void unhandledFormatStartsNothingAndOffersNoCopy() {
        // A calendar event gets no action: the click starts nothing and no copy button is shown.
        FinalResult screen = created(barcode(Barcode.CALENDAR_EVENT, "BEGIN:VEVENT"));
        assertNull(pressAction(screen));
        assertEquals(View.GONE, screen.findViewById(R.id.copycode).getVisibility());
    }

    @Test
    public void missingBarcodeIsReportedAndHidesTheButtons() {
        FinalResult screen = created(null);
        assertEquals("Could Not Process QR/Bar Code.", ShadowToast.getTextOfLatestToast());
        // Both buttons become INVISIBLE rather than GONE, so they keep their space in the layout
        // while they cannot be pressed.
        assertEquals(View.INVISIBLE, screen.findViewById(R.id.searchCode).getVisibility());
        assertEquals(View.INVISIBLE, screen.findViewById(R.id.copycode).getVisibility());
    }

    @Test
    public void backBeforeTheAdLoadsOpensTheScanner() {
        FinalResult screen = created(barcode(Barcode.TEXT, "x"));
        // The ad has not loaded yet, so Back starts the scanner at once and finishes the screen.
        screen.onBackPressed();
        assertStartedScanner(screen);
        assertTrue(screen.isFinishing());
    }

    @Test
    public void backWithTheAdLoadedShowsItThenOpensTheScanner() {
        FinalResult screen = created(barcode(Barcode.TEXT, "x"));
        // After this lifecycle advance the test expects the interstitial to count as loaded, so
        // Back shows it.
        controller.start().resume().visible();
        screen.onBackPressed();
        // show() only posts the close event, so nothing has started until the main looper runs.
        assertNull(shadowOf(screen).getNextStartedActivity());
        // Running the looper delivers onAdClosed, which is what starts the scanner.
        shadowOf(Looper.getMainLooper()).idle();
        assertStartedScanner(screen);
        assertTrue(screen.isFinishing());
    }

    /** Back without CAMERA asks for it and starts nothing; then the user answers that very request. */
    private FinalResult answerCameraAfterBack(int answer) {
        FinalResult screen = created(barcode(Barcode.TEXT, "x"));
        // Revokes the CAMERA permission granted in grantCamera, so Back has to ask for it.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.CAMERA);
        screen.onBackPressed();
        // Robolectric records the permission request as a started activity; the following null
        // shows the scanner was not started alongside it.
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, shadowOf(screen).getNextStartedActivity().getAction());
        assertNull(shadowOf(screen).getNextStartedActivity());
        ShadowActivity.PermissionsRequest request = shadowOf(screen).getLastRequestedPermission();
        assertEquals(Manifest.permission.CAMERA, request.requestedPermissions[0]);
        // Answers with the request code and permission FinalResult used, so its own handler treats
        // this as the reply to its CAMERA request.
        screen.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{answer});
        return screen;
    }

    @Test
    public void grantingCameraAfterBackOpensTheScannerAndClosesTheScreen() {
        FinalResult screen = answerCameraAfterBack(PackageManager.PERMISSION_GRANTED);
        assertStartedScanner(screen);
        assertTrue(screen.isFinishing());
    }

    @Test
    public void denyingCameraAfterBackWarnsAndOpensTheScannerOverTheScreen() {
        FinalResult screen = answerCameraAfterBack(PackageManager.PERMISSION_DENIED);
        assertEquals("Please grant camera permission to use the QR Scanner App", ShadowToast.getTextOfLatestToast());
        assertStartedScanner(screen);
        // After a denial a warning appears and the scanner still opens, but this screen is not
        // finished and stays beneath it.
        assertFalse(screen.isFinishing());
    }
}
