/*
 * Shows the result of one scanned barcode and offers one action for it. onCreate reads the Barcode
 * parcelable from the launching intent and branches on its valueFormat to set the icon, prompt
 * text and button labels. For most formats it also prepares actionIntent ahead of time. The search
 * button's listener then launches that intent, or builds the action at click time for email, URL,
 * Wi-Fi and geo codes. Leaving the screen goes back to BarcodeCaptureActivity, after an
 * interstitial ad if one has loaded, and only once the camera permission check passes.
 */
package com.talvoro.barcodescanner_barcodereader;

import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Contacts;
import android.provider.ContactsContract;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.vision.barcode.Barcode;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Locale;

import mehdi.sakout.fancybuttons.FancyButton;

public class FinalResult extends AppCompatActivity {
    private static final int CAMERA_PERMISSION = 124;
    String logTag = "Debug home";
    ImageView statusImage;
    /**
     * Intent the search button launches. It is set per format in onCreate and replaced at click
     * time for URL and geo codes. onBackPressed, the ad listener and the permission callback
     * overwrite it with the intent that returns to the scanner.
     */
    Intent actionIntent;
    String barcodeValue;
    /**
     * Text the copy button puts on the clipboard. It is set only for product, text, ISBN and URL
     * codes, which are the formats that leave the copy button visible, and stays null otherwise.
     */
    String resultContent;
    TextView barcodeValueText;
    InterstitialAd interstitialAd;
    FancyButton copyButton,searchButton;
    /**
     * Kept as a field so onDestroy can dismiss the Wi-Fi connecting dialog if the activity ends
     * before the 3000 ms timer fires.
     */
    ProgressDialog connectingDialog;

    /**
     * This has a side effect. On API 23+ without CAMERA it prompts the user (CAMERA_REQUEST) and
     * returns false, so callers should stop and wait for the permission result.
     */
    public boolean isCameraPermissionGranted() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (checkSelfPermission(android.Manifest.permission.CAMERA)
                    == PackageManager.PERMISSION_GRANTED) {
                Log.v(logTag,"Permission is granted2");
                return true;
            } else {
                Log.v(logTag,"Permission is revoked2");
                // The user's answer arrives in onRequestPermissionsResult under CAMERA_REQUEST,
                // which starts the scanner whether or not access was granted.
                ActivityCompat.requestPermissions(this, new String[]{android.Manifest.permission.CAMERA}, CAMERA_REQUEST);
                return false;
            }
        }
        else { //permission is automatically granted on sdk<23 upon installation
            Log.v(logTag,"Permission is granted2");
            return true;
        }
    }
    @Override
    public void onBackPressed() {
        // If no interstitial has loaded, this goes straight back to the scanner. If one has, it
        // falls through to show it, and onAdClosed does the navigation.
        if(interstitialAd.isLoaded()==false) {
            actionIntent = new Intent(this, BarcodeCaptureActivity.class);
            // When the permission prompt was just raised, the back press ends here, and
            // onRequestPermissionsResult starts the scanner after the user answers.
            if (!isCameraPermissionGranted())
                return;
            if(!interstitialAd.isLoaded()){
                // Launches the scanner and closes this screen, so it does not stay behind the
                // scanner in the back stack.
                startActivity(actionIntent);
                finish();
                // Passing 0, 0 removes the transition animation for this switch.
                overridePendingTransition(0, 0);
                return;
            }
            else{
                System.out.println("asd 7");
            }
        }
        // Reached when an interstitial was already loaded, or became loaded during the checks
        // above. Closing it runs onAdClosed.
        interstitialAd.show();
    }

    /**
     * As a final field with a constant initializer it is a compile-time constant, which lets it
     * serve as a switch case label in onRequestPermissionsResult.
     */
    private final int CAMERA_REQUEST = 124;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_result);

        barcodeValueText = findViewById(R.id.barcode_value);
        statusImage = findViewById(R.id.status_message);
        copyButton = findViewById(R.id.copycode);
        searchButton = findViewById(R.id.searchCode);
        // Read from the launching intent under the key "Barcode". It is null when that extra is
        // absent, which selects the error branch at the end. It is final so the search button's
        // listener can capture it.
        final Barcode barcode = getIntent().getParcelableExtra("Barcode");

        if (barcode != null){
            // displayValue is the readable form of the code. It is shown for product, text, ISBN
            // and URL codes, used as their search query, and parsed as the link for URLs.
            barcodeValue = barcode.displayValue;
            //Handling contact data
            if (barcode.valueFormat == Barcode.CONTACT_INFO){
                String formattedName = barcode.contactInfo.name.formattedName;
                // Only the first phone entry, if any, goes into the insert intent.
                String number = barcode.contactInfo.phones.length > 0 ? barcode.contactInfo.phones[0].number : "";

                statusImage.setImageDrawable(getResources().getDrawable(R.drawable.ic_contacts_black_24dp));
                // ACTION_INSERT with NAME and PHONE extras opens a contacts editor prefilled with
                // the scanned name and the first number.
                actionIntent = new Intent(Intent.ACTION_INSERT, Contacts.People.CONTENT_URI);
                actionIntent.putExtra(ContactsContract.Intents.Insert.NAME, formattedName);
                actionIntent.putExtra(ContactsContract.Intents.Insert.PHONE, number);
                barcodeValueText.setText("Do you Want to save Contact Number?\n"+number);
                searchButton.setText("Save Contact");
                copyButton.setVisibility(View.GONE);
            }
            else if (barcode.valueFormat == Barcode.EMAIL){
                String send = barcode.email.address;
                String body = barcode.email.body;
                String subject = barcode.email.subject;

                // Uri.fromParts encodes the address into a mailto: URI, so ACTION_SENDTO is
                // matched by email apps. Subject and body travel as extras.
                actionIntent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts(
                        "mailto",send, null));
                actionIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
                actionIntent.putExtra(Intent.EXTRA_TEXT, body);
                statusImage.setImageDrawable(getResources().getDrawable(R.drawable.ic_email_black_24dp));
                barcodeValueText.setText("Do you Want to send email to?\n"+send);
                searchButton.setText("Send Email");
                copyButton.setVisibility(View.GONE);
            }
            else if (barcode.valueFormat == Barcode.GEO){
                // No intent is prepared for geo codes here. The click listener builds the geo: URI
                // when the button is pressed.
                double lat = barcode.geoPoint.lat;
                double lng = barcode.geoPoint.lng;
                barcodeValueText.setText("Go to this location on Map?\nLat: "+lat+"  |  Lng: "+lng);
                searchButton.setText("Open Map");
                copyButton.setVisibility(View.GONE);
            }
            else if (barcode.valueFormat == Barcode.PRODUCT){
                try {
                    // URLEncoder turns spaces into + and escapes reserved characters, so "ab 12&"
                    // becomes "ab+12%26" and stays a single query after #q=. The catch exists only
                    // because the exception is checked; every Java platform must support UTF-8.
                    Uri uri = Uri.parse("http://www.google.com/#q=" + URLEncoder.encode(barcodeValue, "UTF-8"));
                    actionIntent = new Intent(Intent.ACTION_VIEW, uri);
                    barcodeValueText.setText("This is your Product Number\n" + barcodeValue);
                    searchButton.setText("Search Product");
                    copyButton.setVisibility(View.VISIBLE);
                    statusImage.setImageDrawable(getResources().getDrawable(R.drawable.ic_add_shopping_cart_black_24dp));
                    resultContent = barcodeValue;
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            }
            else if (barcode.valueFormat == Barcode.TEXT){
                try {
                    Uri uri = Uri.parse("http://www.google.com/#q=" + URLEncoder.encode(barcodeValue, "UTF-8"));
                    actionIntent = new Intent(Intent.ACTION_VIEW, uri);
                    barcodeValueText.setText("This is your Qr Code Text\n" + barcodeValue);
                    searchButton.setText("Search Text");
                    copyButton.setVisibility(View.VISIBLE);
                    statusImage.setImageDrawable(getResources().getDrawable(R.drawable.ic_text_fields_black_24dp));
                    resultContent = barcodeValue;
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            }
            // This starts a second if chain. A barcode has a single valueFormat, so at most one
            // branch across both chains sets up the screen.
            if (barcode.valueFormat == Barcode.ISBN){
                try {
                    Uri uri = Uri.parse("http://www.google.com/#q=" + URLEncoder.encode(barcodeValue, "UTF-8"));
                    actionIntent = new Intent(Intent.ACTION_VIEW, uri);
                    barcodeValueText.setText("This is your ISBN\n" + barcodeValue);
                    searchButton.setText("Search ISBN");
                    copyButton.setVisibility(View.VISIBLE);
                    resultContent = barcodeValue;
                    statusImage.setImageDrawable(getResources().getDrawable(R.drawable.ic_book_black_24dp));
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            }
            else if (barcode.valueFormat == Barcode.PHONE){
                String number = barcode.phone.number;
                // ACTION_DIAL only fills the dialer with the number, such as tel:5551234. It needs
                // no call permission, and the user still places the call.
                actionIntent = new Intent(Intent.ACTION_DIAL);
                actionIntent.setData(Uri.parse("tel:"+number));
                barcodeValueText.setText("Do you want to make a call at?\n"+number);
                searchButton.setText("Call");
                statusImage.setImageDrawable(getResources().getDrawable(R.drawable.ic_call_black_24dp));
                copyButton.setVisibility(View.GONE);
            }
            else if (barcode.valueFormat == Barcode.SMS){
                String message = barcode.sms.message;
                String phoneNum = barcode.sms.phoneNumber;
                System.out.println("Phone: "+phoneNum+" / Message: "+message);
                Uri smsUri = Uri.parse("smsto:"+phoneNum);
                // An smsto: URI with ACTION_SENDTO targets messaging apps, and sms_body is the
                // extra they read for the prefilled text.
                actionIntent = new Intent(android.content.Intent.ACTION_SENDTO, smsUri);
                actionIntent.putExtra("sms_body", message);
                statusImage.setImageDrawable(getResources().getDrawable(R.drawable.ic_sms_black_24dp));
                barcodeValueText.setText("Do you want to send SMS to?\n"+phoneNum);
                searchButton.setText("Send SMS");
                copyButton.setVisibility(View.GONE);
            }
            else if (barcode.valueFormat == Barcode.URL){
                // actionIntent is not set for URLs here. The click listener parses barcodeValue
                // into a VIEW intent, so an unusable link only shows up on click.
                barcodeValueText.setText("Do you want to Open this URL?\n"+barcodeValue);
                searchButton.setText("Open");
                copyButton.setVisibility(View.VISIBLE);
                resultContent = barcodeValue;
                statusImage.setImageDrawable(getResources().getDrawable(R.drawable.ic_web_black_24dp));
            }
            else if (barcode.valueFormat == Barcode.WIFI){
                String ssid = barcode.wifi.ssid;
                String password = barcode.wifi.password;
                // The application context is used for WifiManager, so the service reference is not
                // tied to this activity's lifetime.
                WifiManager wifi = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
                // Wi-Fi is switched on as soon as a Wi-Fi code is shown, before the user presses
                // Connect. The SSID and password are read again in the click listener.
                if (wifi.isWifiEnabled() == false)
                {
                    wifi.setWifiEnabled(true);
                }
                barcodeValueText.setText("Do you want to connect with this WIFI SSID?\nSSID: "+ssid);
                searchButton.setText("Connect");
                statusImage.setImageDrawable(getResources().getDrawable(R.drawable.ic_wifi_black_24dp));
                copyButton.setVisibility(View.GONE);
            }
        }
        else{
            // With no barcode, the action buttons are hidden but keep their layout space
            // (INVISIBLE). The listeners below are still attached.
            Toast.makeText(FinalResult.this, "Could Not Process QR/Bar Code.", Toast.LENGTH_SHORT).show();
            searchButton.setVisibility(View.INVISIBLE);
            copyButton.setVisibility(View.INVISIBLE);
            statusImage.setImageDrawable(getResources().getDrawable(R.drawable.ic_map_black_24dp));
        }

        copyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
                // The label is the description the system keeps with the clip. Only resultContent
                // is the copied text.
                ClipData clip = ClipData.newPlainText("Qr/BarCode Content", resultContent);
                clipboard.setPrimaryClip(clip);
                Toast.makeText(FinalResult.this,"Copied to Clipboard!",Toast.LENGTH_SHORT).show();
            }
        });
        searchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Formats that need work at click time get their own branch. All others launch the
                // actionIntent prepared in onCreate, if their format has one.
                if (barcode.valueFormat == Barcode.EMAIL){
                    // createChooser makes the user pick an app each time instead of using a saved
                    // default.
                    startActivity(Intent.createChooser(actionIntent, "Send email..."));
                }
                else if (barcode.valueFormat == Barcode.URL){
                    try {
                        // If no installed app can view the parsed link, startActivity throws
                        // ActivityNotFoundException. The catch below handles it and the screen
                        // stays open.
                        actionIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(barcodeValue));
                        barcodeValueText.setText("Go to this URL?\n"+barcodeValue);
                        searchButton.setText("Open Web");
                        startActivity(actionIntent);
                        finish();
                    }catch (ActivityNotFoundException e){
                        Toast.makeText(FinalResult.this,
                                "No application can handle this request"
                                        + " Please install a webbrowser",  Toast.LENGTH_LONG).show();
                        e.printStackTrace();
                    }
                }
                else if (barcode.valueFormat == Barcode.WIFI){
                    String ssid = barcode.wifi.ssid;
                    String password = barcode.wifi.password;

                    WifiConfiguration wc = new WifiConfiguration();
                    // WifiConfiguration takes a plain-text SSID and WPA key wrapped in double
                    // quotes, so MyNet becomes "MyNet".
                    wc.SSID = String.format("\"%s\"", ssid);
                    // A null or empty password is configured as an open network. Any other
                    // password is set as a WPA pre-shared key.
                    if (password == null || password.isEmpty())
                        wc.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
                    else
                        wc.preSharedKey = String.format("\"%s\"", password);

                    WifiManager wifi = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
                    // addNetwork returns the id of the saved network, or -1 if the system could
                    // not add it.
                    int netId = wifi.addNetwork(wc);
                    wifi.disconnect();
                    // Passing true to enableNetwork disables the other configured networks so the
                    // device attempts this one. The disconnect before and the reconnect after
                    // start a fresh association.
                    wifi.enableNetwork(netId, true);
                    wifi.reconnect();
                    // The dialog is stored in the field so onDestroy can dismiss it. The final
                    // local lets the Runnable reach the same dialog.
                    final ProgressDialog dialog = connectingDialog = ProgressDialog.show(FinalResult.this, "", "Connecting...", true);
                    dialog.show();
                    // The dialog closes after a fixed 3000 ms, whatever the connection outcome, or
                    // in onDestroy if the screen goes first.
                    new Handler().postDelayed(new Runnable() {
                        public void run() {
                            dialog.dismiss();
                        }
                    }, 3000);
                }
                else if (barcode.valueFormat == Barcode.GEO){
                    double lat = barcode.geoPoint.lat;
                    double lng = barcode.geoPoint.lng;
                    // Locale.ENGLISH keeps the decimal point a dot. %f prints six decimals, so
                    // 52.5 and 13.4 give geo:52.500000,13.400000, whereas a comma locale would
                    // produce commas that clash with the lat,lng separator.
                    String uri = String.format(Locale.ENGLISH, "geo:%f,%f", lat, lng);
                    actionIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
                    startActivity(actionIntent);
                }
                else if (actionIntent != null)
                    startActivity(actionIntent);
            }
        });
        // The banner ad in the layout is loaded once, each time onCreate runs.
        AdView adView = this.findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);


        // One interstitial is created per activity instance and starts loading at the end of
        // onCreate. onBackPressed only shows it once isLoaded reports true.
        interstitialAd = new InterstitialAd(getApplicationContext());
        interstitialAd.setAdUnitId(this.getString(R.string.splash));
        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                // Runs after the user dismisses the interstitial. It closes this screen and opens
                // the scanner if camera access is already held. Otherwise the prompt just raised
                // leads to onRequestPermissionsResult, which opens the scanner.
                finish();
                if (isCameraPermissionGranted())
                {
                    actionIntent = new Intent(FinalResult.this, BarcodeCaptureActivity.class);
                    startActivity(actionIntent);
                    finish();
                    overridePendingTransition(0, 0);
                }
                overridePendingTransition(0, 0);
                // An interstitial can be shown only once, so a fresh one is requested after each
                // close.
                requestNewInterstitial();
            }
        });
        requestNewInterstitial();
    }


    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        // Both outcomes start the scanner. A grant also finishes this screen, while a denial shows
        // a toast and leaves this screen in the back stack.
        switch (requestCode) {
            case CAMERA_REQUEST: {
                Intent intent;
                // An empty grantResults array means the request was interrupted, and it is handled
                // like a denial.
                if(grantResults.length>0&&grantResults[0]==PackageManager.PERMISSION_GRANTED)
                {

                    intent = new Intent(FinalResult.this, BarcodeCaptureActivity.class);
                    finish();
                }
                else{
                    Toast.makeText(this, "Please grant camera permission to use the QR Scanner App", Toast.LENGTH_LONG).show();
                    intent = new Intent(FinalResult.this, BarcodeCaptureActivity.class);
                }
                startActivity(intent);
                break;
            }
        }
    }


    @Override
    protected void onDestroy() {
        // Dismissing here keeps the Wi-Fi dialog from outliving its window when the activity ends
        // within the 3000 ms delay.
        if (connectingDialog != null)
            connectingDialog.dismiss();
        super.onDestroy();
    }

    /**
     * Called at the end of onCreate and again from onAdClosed, so a new ad starts loading after
     * each one is shown.
     */
    public void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice("SEE_YOUR_LOGCAT_TO_GET_YOUR_DEVICE_ID")
                .build();

        interstitialAd.loadAd(adRequest);
    }


}
