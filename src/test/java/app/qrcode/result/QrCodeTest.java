/*
 * Robolectric tests of the QR scanner and the result screens it dispatches to. The first two go
 * through the menu: one feeds a generated QR bitmap to the camera view and follows the phone
 * result to its SMS and dial intents, the other denies the camera twice and expects the
 * app-settings offer. The rest open QrCodeResultFragment directly through result(), which shows
 * the sheet on the activity kept in host and returns the child screen picked for the raw text.
 * Actions are checked through the intents Robolectric records as started, read one at a time with
 * nextStarted.
 */
package app.qrcode.result;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.provider.CalendarContract;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.text.SimpleDateFormat;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.menu.MenuFragment;
import app.menu.UtilHost;
import app.resource.ViewIds;
import vn.galnodex.ntvgo.AppHost;
import vn.go.fenvibex.activity.BaseActivity;
import vn.go.fenvibex.fragment.qrcode.core.ZXingView;

@RunWith(RobolectricTestRunner.class)
public class QrCodeTest {
    @BeforeClass
    public static void server() throws Exception {
        // Called once for the whole class; the menu-based tests need it before startMenu.
        AppHost.server();
    }

    /** A QR code as the camera would see it: black modules on white, with a quiet zone. */
    private static Bitmap qr(String text) throws Exception {
        // Encodes at 240×240; QRCodeWriter's default margin supplies the quiet zone around the
        // modules.
        BitMatrix m = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 240, 240);
        Bitmap b = Bitmap.createBitmap(m.getWidth(), m.getHeight(), Bitmap.Config.ARGB_8888);
        // Pixels are stored row by row at y × width + x, matching the stride passed to setPixels.
        int[] px = new int[m.getWidth() * m.getHeight()];
        for (int y = 0; y < m.getHeight(); y++)
            for (int x = 0; x < m.getWidth(); x++) px[y * m.getWidth() + x] = m.get(x, y) ? Color.BLACK : Color.WHITE;
        b.setPixels(px, 0, m.getWidth(), 0, 0, m.getWidth(), m.getHeight());
        return b;
    }

    /**
     * Throws if the fragment has no view or the id is not a TextView.
     */
    private static String text(Fragment f, int id) {
        return ((TextView) f.requireView().findViewById(id)).getText().toString();
    }

    /**
     * Each call consumes one recorded start, so calls must follow the order the clicks were made
     * in; it returns null when nothing more was started.
     */
    private static Intent nextStarted() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    @Test
    public void aScannedCodeIsDecodedAndItsResultOpensWithItsActions() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Both permissions are granted up front so the scanner opens without asking.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_MEDIA_IMAGES);
        MenuFragment menu = UtilHost.startMenu();
        QrCodeFragmentFactory scanner = UtilHost.open(menu, "qrcode", QrCodeFragmentFactory.class);
        QrScanFragment scan = UtilHost.shown(scanner, QrScanFragment.class);
        ZXingView camera = scan.requireView().findViewById(ViewIds.barcodeView);
        // Waits for the scan fragment to be resumed before feeding it a frame.
        AppHost.idleUntil(scan::isResumed, 5000);

        // The frame is handed over as a ready bitmap, so decoding runs with no camera; a tel:
        // payload must open the phone screen under the scan fragment.
        camera.onPreviewFrame(qr("tel:0912345678"));
        QrCodePhoneFragment phone = UtilHost.shown(scan, QrCodePhoneFragment.class);
        assertEquals("0912345678", text(phone, ViewIds.textPhone));
        assertEquals("tel:0912345678", text(phone, ViewIds.textRawData));

        // SMS starts ACTION_VIEW with an smsto: URI; the next click must start ACTION_DIAL.
        phone.requireView().findViewById(ViewIds.buttonSms).performClick();
        Intent sms = nextStarted();
        assertEquals(Intent.ACTION_VIEW, sms.getAction());
        assertEquals("smsto:0912345678", sms.getDataString());
        phone.requireView().findViewById(ViewIds.buttonCall).performClick();
        assertEquals(Intent.ACTION_DIAL, nextStarted().getAction());
    }

    @Test
    public void withoutTheCameraPermissionItAsksTwiceThenOffersTheAppSettings() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_MEDIA_IMAGES);
        MenuFragment menu = UtilHost.startMenu();
        QrCodeFragmentFactory scanner = UtilHost.open(menu, "qrcode", QrCodeFragmentFactory.class);
        FragmentActivity activity = menu.requireActivity();
        // Answers the camera request twice with every permission denied; after the second answer
        // the scanner must offer the settings dialog.
        for (int i = 0; i < 2; i++) {
            org.robolectric.shadows.ShadowActivity.PermissionsRequest asked = shadowOf(activity).getLastRequestedPermission();
            assertTrue(java.util.Arrays.asList(asked.requestedPermissions).contains(Manifest.permission.CAMERA));
            // An all-denied result array the same length as the request.
            int[] denied = new int[asked.requestedPermissions.length];
            java.util.Arrays.fill(denied, android.content.pm.PackageManager.PERMISSION_DENIED);
            activity.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, denied);
            AppHost.idleUntil(() -> true, 0);
        }
        android.app.Dialog offer = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        assertEquals(activity.getString(app.R.string.msg_accept_permission),
                ((TextView) offer.findViewById(ViewIds.textMessage)).getText().toString());
        // No scan fragment is added while the camera is denied.
        assertEquals(null, UtilHost.find(scanner.getChildFragmentManager(), QrScanFragment.class));
        offer.findViewById(ViewIds.buttonRight).performClick();
        // The right button must open this app's details screen in system settings.
        assertEquals("android.settings.APPLICATION_DETAILS_SETTINGS", shadowOf(activity).getNextStartedActivity().getAction());
    }

    /**
     * JUnit builds a new instance per test, so each test starts with no activity; a test sets it
     * to null to get a fresh one mid-test.
     */
    private FragmentActivity host;

    /** Shows the result sheet for the raw text and waits for the screen it picks. */
    private <T extends Fragment> T result(String raw, Class<T> screen) {
        // The activity is built lazily and reused by later results in the same test.
        if (host == null) host = Robolectric.buildActivity(BaseActivity.class).setup().get();
        QrCodeResultFragment sheet = QrCodeResultFragment.Factory.newInstance(raw, null);
        sheet.show(host.getSupportFragmentManager(), null);
        // Waits until the sheet has a view before looking for the child screen inside it.
        AppHost.idleUntil(() -> sheet.getView() != null, 5000);
        T shown = UtilHost.shown(sheet, screen);
        // Every result screen shows the raw text in textRawData, whatever its type.
        assertEquals(raw, text(shown, ViewIds.textRawData));
        return shown;
    }

    /**
     * Each raw text must reach its own screen; the phone screen is picked both for tel: in the
     * scan test and for TEL: here, and a VCALENDAR body goes to the event screen.
     */
    @Test
    public void resultsAreDispatchedByTheirPrefix() {
        // LinkedHashMap keeps insertion order, so the screens are opened in the order listed.
        Map<String, Class<? extends Fragment>> screens = new LinkedHashMap<>();
        screens.put("Xin chào", QrCodeTextFragment.class);
        screens.put("https://example.vn", WebLinkResultFragment.class);
        screens.put("WIFI:S:Nhà;;", WifiResultFragment.class);
        screens.put("MATMSG:TO:a@b.vn;;", EmailResultFragment.class);
        screens.put("SMSTO:0912:hi", QrCodeSmsFragment.class);
        screens.put("TEL:0912", QrCodePhoneFragment.class);
        screens.put("geo:1,2", QrCodeGeoFragment.class);
        screens.put("BEGIN:VCALENDAR\nEND:VCALENDAR", QrCodeEventFragment.class);
        screens.put("MECARD:N:An;;", VcardResultFragment.class);
        for (Map.Entry<String, Class<? extends Fragment>> e : screens.entrySet()) {
            Fragment shown = result(e.getKey(), e.getValue());
            ((QrCodeResultFragment) shown.requireParentFragment()).dismiss();
            AppHost.idleUntil(() -> host.getSupportFragmentManager().getFragments().isEmpty(), 5000);
        }
    }

    @Test
    public void textIsCopiedAndShared() {
        QrCodeTextFragment text = result("Xin chào", QrCodeTextFragment.class);
        text.requireView().findViewById(ViewIds.buttonCopy).performClick();
        // The clipboard is read from the same activity the copy ran in.
        ClipboardManager clip = (ClipboardManager) host.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("Xin chào", clip.getPrimaryClip().getItemAt(0).getText().toString());
        text.requireView().findViewById(ViewIds.buttonShare).performClick();
        Intent chooser = nextStarted();
        // Share starts a chooser; the text is in the wrapped intent's EXTRA_TEXT.
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals("Xin chào", ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT));
    }

    /** An app on the device that takes the intent, so that the screen's resolveActivity check finds one. */
    private static void installApp(Intent intent) {
        // A package and class name are enough for the package manager shadow to return this entry
        // for the intent.
        android.content.pm.ResolveInfo app = new android.content.pm.ResolveInfo();
        app.activityInfo = new android.content.pm.ActivityInfo();
        app.activityInfo.packageName = "vn.app";
        app.activityInfo.name = "vn.app.Main";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(intent, app);
    }

    @Test
    public void linkWifiMailAndSmsFieldsAreReadAndTheirActionsStart() throws Exception {
        WebLinkResultFragment link = result("https://example.vn/tin", WebLinkResultFragment.class);
        link.requireView().findViewById(ViewIds.buttonOpen).performClick();
        Intent open = nextStarted();
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        assertEquals("https://example.vn/tin", open.getDataString());

        WifiResultFragment wifi = result("WIFI:S:Nhà;T:WPA;P:mk123;H:true;;", WifiResultFragment.class);
        assertEquals("Nhà", text(wifi, ViewIds.textName));
        assertEquals("mk123", text(wifi, ViewIds.textPassword));
        assertEquals("WPA", text(wifi, ViewIds.textType));
        assertEquals(host.getString(app.R.string.hide), text(wifi, ViewIds.textHidden));
        host = null; // a new screen, where the first Wifi result isn't found first
        // The password ab:cd holds a colon and must survive whole, so WIFI fields split on the
        // semicolons, not the colons.
        assertEquals("ab:cd", text(result("WIFI:S:Cafe;T:WPA;P:ab:cd;;", WifiResultFragment.class), ViewIds.textPassword));

        // A mailto: URI with query parameters is read as address, subject and body.
        EmailResultFragment mail = result("mailto:an@vi.vn?subject=Chào&body=Hẹn mai", EmailResultFragment.class);
        assertEquals("an@vi.vn", text(mail, ViewIds.textEmail));
        assertEquals("Chào", text(mail, ViewIds.textSubject));
        assertEquals("Hẹn mai", text(mail, ViewIds.textContent));
        // A handler for SENDTO mailto: is registered before the click so the confirm action finds
        // one.
        installApp(new Intent(Intent.ACTION_SENDTO, android.net.Uri.parse("mailto:")));
        mail.requireView().findViewById(ViewIds.buttonConfirm).performClick();
        Intent send = nextStarted();
        assertEquals(Intent.ACTION_SENDTO, send.getAction());
        assertEquals("mailto:", send.getDataString());
        assertEquals("an@vi.vn", send.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        assertEquals("Chào", send.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals("Hẹn mai", send.getStringExtra(Intent.EXTRA_TEXT));

        // Only the colon after the number splits it from the message, so "Xin chào: bạn" stays
        // whole.
        QrCodeSmsFragment sms = result("SMSTO:0912345678:Xin chào: bạn", QrCodeSmsFragment.class);
        assertEquals("0912345678", text(sms, ViewIds.textPhone));
        assertEquals("Xin chào: bạn", text(sms, ViewIds.textContent));
        sms.requireView().findViewById(ViewIds.buttonSms).performClick();
        Intent sent = nextStarted();
        assertEquals("smsto:0912345678", sent.getDataString());
        assertEquals("Xin chào: bạn", sent.getStringExtra("sms_body"));
    }

    @Test
    public void geoEventAndContactFieldsAreReadAndTheirActionsStart() throws Exception {
        QrCodeGeoFragment geo = result("geo:21.0285,105.8542?q=Hồ Gươm", QrCodeGeoFragment.class);
        assertEquals("21.0285", text(geo, ViewIds.textLatitude));
        assertEquals("105.8542", text(geo, ViewIds.textLongitude));
        // The part after ? is shown as the parameter text.
        assertEquals("q=Hồ Gươm", text(geo, ViewIds.textParam));
        // Handlers are registered for both the map and navigation intents, bound to the Maps
        // package, so both buttons can resolve.
        installApp(new Intent(Intent.ACTION_VIEW, android.net.Uri.parse("geo:21.0285,105.8542?q=Hồ Gươm")).setPackage("com.google.android.apps.maps"));
        installApp(new Intent(Intent.ACTION_VIEW, android.net.Uri.parse("google.navigation:q=21.0285,105.8542")).setPackage("com.google.android.apps.maps"));
        geo.requireView().findViewById(ViewIds.buttonMap).performClick();
        Intent map = nextStarted();
        assertEquals("geo:21.0285,105.8542?q=Hồ Gươm", map.getDataString());
        assertEquals("com.google.android.apps.maps", map.getPackage());
        geo.requireView().findViewById(ViewIds.buttonDirections).performClick();
        // Directions uses a google.navigation: URI built from the latitude and longitude.
        assertEquals("google.navigation:q=21.0285,105.8542", nextStarted().getDataString());

        // DTSTART is date-only while DTEND has a time; the start text must be ten characters, the
        // dd/MM/yyyy form parsed below.
        QrCodeEventFragment event = result("BEGIN:VEVENT\nSUMMARY:Họp lớp\nLOCATION:Hà Nội\nDTSTART:20241225\nDTEND:20241225T100000Z\nEND:VEVENT",
                QrCodeEventFragment.class);
        assertEquals("Họp lớp", text(event, ViewIds.textTitle));
        String start = text(event, ViewIds.textDateStart);
        assertEquals(10, start.length());
        event.requireView().findViewById(ViewIds.buttonConfirm).performClick(); // asks for the calendar first, then adds once allowed
        // Grants whatever was requested, then answers with a zero-filled array, and zero is
        // PERMISSION_GRANTED.
        org.robolectric.shadows.ShadowActivity.PermissionsRequest asked = shadowOf(host).getLastRequestedPermission();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(asked.requestedPermissions);
        host.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[asked.requestedPermissions.length]);
        Intent insert = nextStarted();
        assertEquals(Intent.ACTION_INSERT, insert.getAction());
        // The begin time must be local midnight of the shown start date, e.g. 25/12/2024 00:00 in
        // the default zone.
        assertEquals(new SimpleDateFormat("dd/MM/yyyy HH:mm", Locale.getDefault()).parse(start + " 00:00").getTime(),
                insert.getLongExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, 0));
        assertEquals("Hà Nội", insert.getStringExtra(CalendarContract.Events.EVENT_LOCATION));

        VcardResultFragment card = result("BEGIN:VCARD\nVERSION:3.0\nFN:Nguyễn Văn An\nEMAIL:an@vi.vn\n"
                + "ADR;TYPE=HOME:;;12 Tràng Tiền;Hà Nội\nEND:VCARD", VcardResultFragment.class);
        assertEquals("Nguyễn Văn An", text(card, ViewIds.textName));
        assertEquals("an@vi.vn", text(card, ViewIds.textEmail));
        // The ADR parts are joined with ", " and the empty leading parts dropped.
        assertEquals("12 Tràng Tiền, Hà Nội", text(card, ViewIds.textAddress));

        // a date-only birthday keeps its calendar day west of GMT
        java.util.TimeZone zone = java.util.TimeZone.getDefault();
        // New York is behind GMT, so a birthday taken as UTC midnight would fall on 14/05 there;
        // the default zone is restored in finally whatever the outcome.
        java.util.TimeZone.setDefault(java.util.TimeZone.getTimeZone("America/New_York"));
        try {
            // A fresh activity, as for the second Wifi result, so the screen found is the new one.
            host = null;
            VcardResultFragment born = result("BEGIN:VCARD\nVERSION:3.0\nFN:An\nBDAY:19900515\nEND:VCARD", VcardResultFragment.class);
            assertEquals("15/05/1990", text(born, ViewIds.textBirthday));
        } finally {
            java.util.TimeZone.setDefault(zone);
        }
    }

}
