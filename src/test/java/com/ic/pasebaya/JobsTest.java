/*
 * Runs each user job end to end under Robolectric. A test builds a screen, clicks real buttons,
 * waits for replies by pumping the main looper, and follows each started intent into the next
 * activity, so the chain of screens is the one a user walks. The helpers build on each other:
 * signIn reaches the home screen, and tap and tapReport move one step. kuning, hijau and lihat
 * then reach a detail or progress screen for a given report id. Assertions check on-screen text,
 * toasts, intents and session prefs.
 */
package com.ic.pasebaya;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.View;
import android.webkit.MimeTypeMap;
import android.widget.Adapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.ic.genasync12.PostResponseAsyncTask;
import com.ic.json.JsonConverter;
import com.ic.pasebaya.services.WebsiteService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * The app's jobs, each from its start, against the stub backend (stubs/run) through the app's own
 * URLs. The seed (stubs/seed.json) gives each test its own reports, so the order does not matter.
 */
@RunWith(RobolectricTestRunner.class)
public class JobsTest {
    /**
     * The account every helper signs in as; the finished-list test expects only this account's
     * reports.
     */
    static final String BUDI = "budi@example.com";

    /** Lets replies arrive on the main looper until the condition holds. */
    static void waitFor(String what, BooleanSupplier done) {
        // Thirty seconds from now in nanoTime units; nanoTime is used because, unlike the wall
        // clock, it never goes backward.
        long deadline = System.nanoTime() + 30_000_000_000L;
        while (!done.getAsBoolean()) {
            if (System.nanoTime() > deadline) fail("timed out waiting for " + what);
            // Idling the main looper runs posted work such as onPostExecute, which is how replies
            // reach the screens under test; the short sleep gives the background thread time
            // between checks.
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    static void waitForToast(String text) {
        // Only the latest toast is compared, so a toast that is replaced by another before a check
        // runs is missed.
        waitFor("toast " + text, () -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    /** Waits for the activity that `from` starts, checks its type and opens it as the system would. */
    static <T extends Activity> T follow(Activity from, Class<T> type) {
        // A one-slot array lets the lambda keep the intent it popped; getNextStartedActivity
        // removes each intent it returns, so the next follow sees the next one.
        Intent[] next = new Intent[1];
        waitFor("a started activity", () -> (next[0] = shadowOf(from).getNextStartedActivity()) != null);
        assertEquals(type.getName(), next[0].getComponent().getClassName());
        // setup drives the screen through create, start, resume and visible, so it has already
        // started its own requests when it is returned.
        return Robolectric.buildActivity(type, next[0]).setup().get();
    }

    static <T extends Activity> T tap(Activity from, int button, Class<T> type) {
        from.findViewById(button).performClick();
        return follow(from, type);
    }

    static List<Integer> reportIds(Activity screen, int list) {
        ListView listView = screen.findViewById(list);
        // The adapter is set only when the list reply arrives, so its presence marks a loaded
        // list.
        waitFor("the list", () -> listView.getAdapter() != null);
        List<Integer> ids = new ArrayList<>();
        for (int i = 0; i < listView.getAdapter().getCount(); i++) {
            ids.add(((KomplainMasalah) listView.getAdapter().getItem(i)).id_km);
        }
        return ids;
    }

    static <T extends Activity> T tapReport(Activity screen, int list, int id, Class<T> type) {
        int position = reportIds(screen, list).indexOf(id);
        ListView listView = screen.findViewById(list);
        // The id must be in the list, since indexOf gives the row position. A freshly built row
        // view is passed as the clicked view so that the screen's own item listener runs.
        listView.performItemClick(listView.getAdapter().getView(position, null, listView), position, position);
        return follow(screen, type);
    }

    static Menu2Activity signIn() {
        LoginActivity login = Robolectric.setupActivity(LoginActivity.class);
        ((EditText) login.findViewById(R.id.etEmail)).setText(BUDI);
        ((EditText) login.findViewById(R.id.etPassword)).setText("rahasia");
        // Both fields are filled, so the click sends the sign-in post, and follow waits for the
        // home screen that the success reply starts.
        return tap(login, R.id.btnLogin, Menu2Activity.class);
    }

    static DetailLaporanKuningActivity kuning(int id) {
        // Home, then the in-progress list, then the detail of the given report.
        return tapReport(tap(signIn(), R.id.btnKuning, ListKuningActivity.class), R.id.listKuning, id, DetailLaporanKuningActivity.class);
    }

    static DetailLaporanHijauActivity hijau(int id) {
        return tapReport(tap(signIn(), R.id.btnHijau, ListHijauActivity.class), R.id.listHijau, id, DetailLaporanHijauActivity.class);
    }

    static LihatLaporanActivity lihat(int id) {
        // Reaches the progress screen through the detail screen's view-updates button, as a user
        // would.
        return tap(kuning(id), R.id.btnLihatUpdate, LihatLaporanActivity.class);
    }

    static String text(Activity screen, int view) {
        return ((TextView) screen.findViewById(view)).getText().toString();
    }

    static void waitForPhoto(ImageView view) {
        waitFor("the photo", () -> view.getDrawable() != null);
    }

    @Test
    public void start() {
        Application app = RuntimeEnvironment.getApplication();
        assertTrue(app instanceof App);
        // The service intent is checked before any screen is built, so it can only come from the
        // application's own start.
        assertEquals(WebsiteService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        // The package's launch intent is used, so the test checks what the manifest declares as
        // the entry screen.
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(LoginActivity.class.getName(), launcher.getComponent().getClassName());
        assertTrue(Robolectric.buildActivity(LoginActivity.class, launcher).setup().get().findViewById(R.id.btnLogin).isShown());
    }

    @Test
    public void signInKeepsTheSession() {
        Menu2Activity home = signIn();
        // The session file name comes from the same string resource the screens use.
        assertEquals(BUDI, home.getSharedPreferences(home.getString(R.string.session), Context.MODE_PRIVATE).getString("email", null));
    }

    @Test
    public void signInRefusesWrongOrEmptyFields() {
        LoginActivity login = Robolectric.setupActivity(LoginActivity.class);
        ((EditText) login.findViewById(R.id.etEmail)).setText(BUDI);
        // The password is still empty, so the toast is shown at once and needs no wait.
        login.findViewById(R.id.btnLogin).performClick();
        assertEquals("Email dan password harus diisi", ShadowToast.getTextOfLatestToast());
        ((EditText) login.findViewById(R.id.etPassword)).setText("salah");
        login.findViewById(R.id.btnLogin).performClick();
        // The wrong password needs the server's reply, so this toast must be awaited.
        waitForToast("Email atau password salah");
        assertNull(shadowOf(login).getNextStartedActivity());
        // A refused sign-in must leave no session behind.
        assertFalse(login.getSharedPreferences(login.getString(R.string.session), Context.MODE_PRIVATE).contains("email"));
    }

    @Test
    public void homeListsNewReportsAndLeadsOn() {
        Menu2Activity home = signIn();
        List<Integer> ids = reportIds(home, R.id.listMenu2);
        assertTrue(ids.contains(2));
        // Report 3 is in progress, so it must not appear among the new ones.
        assertFalse(ids.contains(3));
        tap(home, R.id.btnKuning, ListKuningActivity.class);
        // Both taps start from home; follow pops each started intent in turn, so the second check
        // sees only the second button's intent.
        tap(home, R.id.btnHijau, ListHijauActivity.class);
        assertEquals("Lampu jalan mati", text(tapReport(home, R.id.listMenu2, 2, DetailLaporanActivity.class), R.id.tvDetailJudul));
    }

    @Test
    public void takingAReportMovesItToInProgress() {
        Menu2Activity home = signIn();
        DetailLaporanActivity detail = tapReport(home, R.id.listMenu2, 1, DetailLaporanActivity.class);
        // A second copy of the same detail screen is built before the take, so it can try to take
        // the report after it is gone.
        DetailLaporanActivity sameReport = Robolectric.buildActivity(DetailLaporanActivity.class, detail.getIntent()).setup().get();
        assertEquals("Jalan berlubang", text(detail, R.id.tvDetailJudul));
        waitForPhoto(detail.findViewById(R.id.iv));

        // Taking the report returns to a fresh home screen whose list no longer has it, while the
        // in-progress list now does.
        Menu2Activity back = tap(detail, R.id.btnAmbil, Menu2Activity.class);
        assertFalse(reportIds(back, R.id.listMenu2).contains(1));
        assertTrue(reportIds(tap(back, R.id.btnKuning, ListKuningActivity.class), R.id.listKuning).contains(1));

        // The stale copy tries the same take; the server refuses it, and the screen shows only the
        // failure toast.
        sameReport.findViewById(R.id.btnAmbil).performClick();
        waitForToast("Gagal");
    }

    @Test
    public void inProgressListBindsRowsAndOpensTheirDetail() {
        ListKuningActivity list = tap(signIn(), R.id.btnKuning, ListKuningActivity.class);
        List<Integer> ids = reportIds(list, R.id.listKuning);
        assertTrue(ids.contains(3));
        assertFalse(ids.contains(2));
        ListView listView = list.findViewById(R.id.listKuning);
        // Building the row with no recycled view runs the bindings from scratch, so the text
        // checks see exactly what the dictionary puts in.
        View row = listView.getAdapter().getView(ids.indexOf(3), null, listView);
        assertEquals("Banjir di gang", ((TextView) row.findViewById(R.id.tvJudul)).getText().toString());
        assertEquals("Darurat: Banjir", ((TextView) row.findViewById(R.id.tvKategori)).getText().toString());
        // As these expected strings show, the bound text puts labels in front of the raw fields.
        assertEquals("Waktu: 2026-12-03 06:00", ((TextView) row.findViewById(R.id.tvWaktu)).getText().toString());
        waitForPhoto(row.findViewById(R.id.ivFoto));
        assertEquals("Citra", text(tapReport(list, R.id.listKuning, 3, DetailLaporanKuningActivity.class), R.id.tvDetailNamaPelanggan));
    }

    @Test
    public void finishedListHoldsOnlyThisOfficersReports() {
        ListHijauActivity list = tap(signIn(), R.id.btnHijau, ListHijauActivity.class);
        List<Integer> ids = reportIds(list, R.id.listHijau);
        assertTrue(ids.contains(8));
        // Report 9 belongs to another officer, so it must not be listed.
        assertFalse(ids.contains(9));
        tapReport(list, R.id.listHijau, 8, DetailLaporanHijauActivity.class);
    }

    @Test
    public void finishedDetailShowsTheReport() {
        DetailLaporanHijauActivity detail = hijau(8);
        assertEquals("Trotoar rusak", text(detail, R.id.tvDetailJudul));
        assertEquals("selesai", text(detail, R.id.tvDetailStatus));
        assertEquals("Jl. Basuki Rahmat 8", text(detail, R.id.tvDetailAlamat));
        waitForPhoto(detail.findViewById(R.id.iv));
    }

    @Test
    public void directionsAndPhotoOnEveryDetailScreen() {
        // Registers the png mapping so that the photo intent can carry an image type.
        shadowOf(MimeTypeMap.getSingleton()).addExtensionMimeTypeMapping("png", "image/png");
        Activity[] screens = {
                tapReport(signIn(), R.id.listMenu2, 2, DetailLaporanActivity.class), kuning(3), hijau(8)};
        // The coordinates follow the order of the three screens above: new, in progress, finished.
        String[] places = {"-7.2602,112.7396", "-7.2401,112.778", "-7.268,112.742"};
        for (int i = 0; i < screens.length; i++) {
            screens[i].findViewById(R.id.btnDetailPetunjuk).performClick();
            Intent map = shadowOf(screens[i]).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, map.getAction());
            assertEquals("https://maps.google.com/maps/place/" + places[i], map.getDataString());
            // Tapping the photo starts an intent carrying the photo's URL and MIME type.
            screens[i].findViewById(R.id.iv).performClick();
            Intent photo = shadowOf(screens[i]).getNextStartedActivity();
            assertEquals("https://server.example/ic/pasebaya-android/foto/placeholder.png", photo.getDataString());
            assertEquals("image/png", photo.getType());
        }
    }

    @Test
    public void followingAReportSetsItsButtons() {
        DetailLaporanKuningActivity detail = kuning(3);
        // On opening, the detail screen checks whether this officer already follows the report,
        // and the first time the officer does not.
        waitForToast("Belum Pernah Ikut");
        assertTrue(detail.findViewById(R.id.btnIkut).isEnabled());
        assertFalse(detail.findViewById(R.id.btnUpdate).isEnabled());
        tap(detail, R.id.btnIkut, ListKuningActivity.class);

        // Rebuilt from the same intent, so the following state is read again after the follow.
        DetailLaporanKuningActivity again = Robolectric.buildActivity(DetailLaporanKuningActivity.class, detail.getIntent()).setup().get();
        waitForToast("Sudah Pernah Ikut/Ambil");
        assertFalse(again.findViewById(R.id.btnIkut).isEnabled());
        assertEquals("Sudah Ikut/Ambil", text(again, R.id.btnIkut));
        assertTrue(again.findViewById(R.id.btnUpdate).isEnabled());
        // The view-updates button passes the report id on as a String extra.
        assertEquals("3", tap(again, R.id.btnLihatUpdate, LihatLaporanActivity.class).getIntent().getStringExtra("LihatIdMasalah"));
    }

    @Test
    public void callNeedsANumberAndThePermission() {
        // Report 4 has no phone number, so the call button only shows a toast.
        kuning(4).findViewById(R.id.btnCall).performClick();
        assertEquals("Tidak ada Nomor", ShadowToast.getTextOfLatestToast());

        DetailLaporanKuningActivity detail = kuning(3);
        detail.findViewById(R.id.btnCall).performClick();
        assertEquals(Manifest.permission.CALL_PHONE, shadowOf(detail).getLastRequestedPermission().requestedPermissions[0]);
        // Without the permission the screen asks for it, and Robolectric records that as a started
        // request activity.
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, shadowOf(detail).getNextStartedActivity().getAction());
        // Answers the request as the system would with a denial; the screen then shows a toast and
        // places no call.
        detail.onRequestPermissionsResult(1, new String[]{Manifest.permission.CALL_PHONE}, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals("Permission DENIED", ShadowToast.getTextOfLatestToast());

        // Once the permission is granted, the same button places the call directly.
        shadowOf(detail.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        detail.findViewById(R.id.btnCall).performClick();
        Intent call = shadowOf(detail).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:081234567803", call.getDataString());
    }

    @Test
    public void onlyTheFirstTakerUpdatesAndOnlyOnce() {
        // Report 4 was taken first by someone else, so this officer may not update it.
        kuning(4).findViewById(R.id.btnUpdate).performClick();
        waitForToast("Hanya yang ambil pertama kali");

        // Report 5 already has its one update, so the button is refused and then disabled, and no
        // form opens.
        DetailLaporanKuningActivity updated = kuning(5);
        updated.findViewById(R.id.btnUpdate).performClick();
        waitForToast("Update hanya sekali");
        assertFalse(updated.findViewById(R.id.btnUpdate).isEnabled());
        assertNull(shadowOf(updated).getNextStartedActivity());
    }

    @Test
    public void progressScreenFinishesTheReport() {
        LihatLaporanActivity lihat = lihat(7);
        LihatLaporanActivity sameReport = Robolectric.buildActivity(LihatLaporanActivity.class, lihat.getIntent()).setup().get();
        // The taker's name shows once the reply has arrived.
        waitFor("the taker", () -> text(lihat, R.id.textname).length() > 0);
        // One simulated second lets the countdown run at least one tick.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // Report 7 has no estimate yet, so the timer fields show dashes.
        assertEquals("Belum Ada", text(lihat, R.id.textwaktu));
        assertEquals("-", text(lihat, R.id.txtDay));
        assertEquals("-", text(lihat, R.id.txtSecond));
        Adapter rows = ((ListView) lihat.findViewById(R.id.listLihatLaporan)).getAdapter();
        assertEquals("Ambil", ((Tanggapan) rows.getItem(0)).keterangan);
        // Finishing is enabled only after the screen has loaded, so the test waits instead of
        // clicking at once.
        waitFor("Selesai enabled", () -> lihat.findViewById(R.id.btnSelesai).isEnabled());

        tap(lihat, R.id.btnSelesai, Menu2Activity.class);
        assertEquals("Selesai Sukses", ShadowToast.getTextOfLatestToast());
        // The stale copy tries to finish a report that is already finished, and must fail without
        // leaving the screen.
        sameReport.findViewById(R.id.btnSelesai).performClick();
        waitForToast("Gagal");
        assertNull(shadowOf(sameReport).getNextStartedActivity());
    }

    @Test
    public void countdownPastTheEstimate() {
        LihatLaporanActivity late = lihat(5);
        // Report 5's estimate lies in the past, so one tick replaces the countdown with the
        // overdue message and hides the timer row.
        waitFor("the estimate", () -> text(late, R.id.textwaktu).equals("2020-01-01 08:00"));
        assertEquals("Budi", text(late, R.id.textname));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("Sudah Lebih Dari Estimasi", text(late, R.id.tveventStart));
        assertEquals(View.VISIBLE, late.findViewById(R.id.tveventStart).getVisibility());
        assertEquals(View.GONE, late.findViewById(R.id.LinearLayout1).getVisibility());
    }

    @Test
    public void takerPostsOneUpdateThatCountsDown() {
        DetailLaporanKuningActivity detail = kuning(6);
        UpdateLaporanActivity update = tap(detail, R.id.btnUpdate, UpdateLaporanActivity.class);
        update.findViewById(R.id.btnKirim).performClick();
        assertEquals("Keterangan dan estimasi harus diisi", ShadowToast.getTextOfLatestToast());
        // Empty fields are refused on the spot, with no request and no new screen.
        assertNull(shadowOf(update).getNextStartedActivity());

        // The estimate is 26 hours ahead, so after the first tick the day field shows 01: 26 hours
        // is one full day plus two hours.
        String estimate = new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(System.currentTimeMillis() + 26 * 3600_000L));
        ((EditText) update.findViewById(R.id.etIsi)).setText("Pompa air dipasang");
        ((EditText) update.findViewById(R.id.etWaktu)).setText(estimate);
        LihatLaporanActivity lihat = tap(update, R.id.btnKirim, LihatLaporanActivity.class);
        assertEquals("Update Sukses", ShadowToast.getTextOfLatestToast());
        waitFor("the estimate", () -> text(lihat, R.id.textwaktu).equals(estimate));
        assertEquals("Budi", text(lihat, R.id.textname));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("01", text(lihat, R.id.txtDay));
        waitFor("the update row", () -> ((ListView) lihat.findViewById(R.id.listLihatLaporan)).getAdapter() != null);
        Adapter rows = ((ListView) lihat.findViewById(R.id.listLihatLaporan)).getAdapter();
        // The new note is the last response row, after the row for the take.
        assertEquals("Pompa air dipasang", ((Tanggapan) rows.getItem(rows.getCount() - 1)).keterangan);
        // After the destroy the seconds field is marked; if the countdown were still running, the
        // next ticks would overwrite the mark.
        InstrumentationRegistry.getInstrumentation().callActivityOnDestroy(lihat);
        ((TextView) lihat.findViewById(R.id.txtSecond)).setText("x");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals("closed screen stops its countdown", "x", text(lihat, R.id.txtSecond));

        // The first detail screen is still alive, and a second update from it is refused.
        detail.findViewById(R.id.btnUpdate).performClick();
        waitForToast("Update hanya sekali");
    }

    @Test
    public void failedPostHandsAnEmptyReply() {
        Activity screen = Robolectric.setupActivity(LoginActivity.class);
        String[] reply = new String[1];
        // AsyncResponse has one method, so a lambda serves as the callback. The post to this URL
        // fails to connect, so doInBackground catches the IOException and returns the empty reply.
        new PostResponseAsyncTask(screen, new HashMap<String, String>(), s -> reply[0] = s)
                .execute("https://server.example:9/ic/pasebaya-android/login.php");
        waitFor("the reply", () -> reply[0] != null);
        assertEquals("", reply[0]);
        // The empty reply still converts to an empty list, so list screens survive a failed fetch.
        assertTrue(new JsonConverter<KomplainMasalah>().toArrayList(reply[0], KomplainMasalah.class).isEmpty());
    }
}
