package com.veldalix.mahadev.fileshare;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.provider.DocumentsContract;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.DataOutputStream;
import java.io.File;
import java.net.InetAddress;
import java.net.Socket;
import java.nio.file.Files;
import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWifiInfo;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * Application context shared by the tests for the package manager and the WiFi system service.
     */
    private final Context app = RuntimeEnvironment.getApplication();

    /**
     * Builds a fresh MainActivity through create, start and resume; each call gives a new
     * instance, while static fields keep what earlier instances set.
     */
    private MainActivity open() {
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /** Taps the button that shows this word, as a user does. */
    private void click(Activity activity, String word) {
        ArrayList<View> found = new ArrayList<>();
        // Collects every view under the window whose text contains the word, ignoring case, so the
        // word must pick out the intended button as the first match; with no match, get(0) throws.
        activity.getWindow().getDecorView().findViewsWithText(found, word, View.FIND_VIEWS_WITH_TEXT);
        found.get(0).performClick();
    }

    /** The document picker's answer, as Android's external-storage documents provider gives it. */
    private void pick(MainActivity activity, String documentId) {
        click(activity, "Select file");
        // The picker request that the tap started; receiving a result on it routes the answer to
        // the activity's result handling with the request code it used.
        Intent request = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, request.getAction());
        shadowOf(activity).receiveResult(request, Activity.RESULT_OK, new Intent().setData(
                DocumentsContract.buildDocumentUri("com.android.externalstorage.documents", documentId)));
    }

    @Test
    public void launcherOpensMainScreenAndStartsReceiver() throws Exception {
        // Checks that the manifest's launcher entry points to MainActivity before the screen is
        // opened.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(MainActivity.class.getName(), launch.getComponent().getClassName());
        MainActivity activity = open();
        assertEquals("Send file", ((TextView) activity.findViewById(R.id.buttonsendfile)).getText().toString());
        // Opening the screen only queues a start request for MyService; the service is not created
        // until runStartedServices runs it.
        assertEquals(MyService.class.getName(), shadowOf(activity).getNextStartedService().getComponent().getClassName());

        // opened again while a receiver holds the ports: no second server thread is left looping on them
        open();
        open();
        StartApp.runStartedServices();
        assertEquals(1, Thread.getAllStackTraces().keySet().stream()
                .filter(t -> t.getClass().getName().equals(FileServer.class.getName())).count());
    }

    @Test
    public void showsWifiIpOrAsksForWifi() throws Exception {
        WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setInetAddress(InetAddress.getByName("10.1.2.3"));
        shadowOf(wifi).setConnectionInfo(info);
        open();
        assertEquals("10.1.2.3", MainActivity.textip.getText().toString());

        // With WiFi turned off, a newly opened screen asks the user to connect instead of showing
        // an address.
        wifi.setWifiEnabled(false);
        open();
        assertEquals("start/connect WiFi to PC or Mobile", MainActivity.textip.getText().toString());
    }

    @Test
    public void setIpKeepsOnlyAnIpLongEnough() {
        MainActivity activity = open();
        // Cleared first, because the field is static and another test may already have set it.
        ClientService.ip = null;
        // A five-character entry is refused: the hint reads Enter IP and no IP is stored.
        activity.editIP.setText("1.2.3");
        click(activity, "Set IP");
        assertEquals("Enter IP", activity.editIP.getHint().toString());
        assertNull(ClientService.ip);

        // Surrounding spaces are trimmed before the IP is stored, and the button text changes to
        // Success.
        activity.editIP.setText(" 127.0.0.1 ");
        click(activity, "Set IP");
        assertEquals("127.0.0.1", ClientService.ip);
        assertEquals("Success", activity.buttonsetip.getText().toString());
    }

    @Test
    public void selectFileKeepsTheSdcardPath() throws Exception {
        // A real file under sdcard0, so the picked document resolves to a path that exists.
        File picked = new File("/storage/sdcard0/Documents/picked.txt");
        picked.getParentFile().mkdirs();
        Files.write(picked.toPath(), "abc".getBytes());
        MainActivity activity = open();
        // The provider's primary id maps to the sdcard0 path when the file exists there; that path
        // is both shown and handed to ClientService.
        pick(activity, "primary:Documents/picked.txt");
        assertEquals(picked.getPath(), MainActivity.textfileselect.getText().toString());
        assertEquals(picked.getPath(), ClientService.filePath);

        // For a file absent from sdcard0, the same form of id is expected to resolve under sdcard1
        // instead.
        pick(activity, "primary:Documents/absent.txt");
        assertEquals("/storage/sdcard1/Documents/absent.txt", MainActivity.textfileselect.getText().toString());
        assertEquals("/storage/sdcard1/Documents/absent.txt", ClientService.filePath);
    }

    /** Sending and receiving: the app sends to its own receiver at 127.0.0.1, as to a second phone. */
    @Test
    public void sentFileIsSavedInDownload() throws Exception {
        // 300 KiB, which is 307200 bytes, filled with a pattern from i times 31, so a dropped or
        // shifted byte breaks the array comparison.
        byte[] bytes = new byte[300 * 1024];
        for (int i = 0; i < bytes.length; i++) bytes[i] = (byte) (i * 31);
        // The comma in the name matters because the hand-written header below joins name and size
        // with a comma, yet the saved file must keep the full name.
        File sent = new File("/storage/sdcard0/Documents/trip,2.bin");
        File saved = new File("/storage/sdcard0/Download/trip,2.bin");
        sent.getParentFile().mkdirs();
        Files.write(sent.toPath(), bytes);
        // Removes a copy left by an earlier run, so the wait below cannot pass on stale data.
        saved.delete();
        MainActivity activity = open();
        activity.editIP.setText("127.0.0.1");
        click(activity, "Set IP");
        pick(activity, "primary:Documents/trip,2.bin");
        click(activity, "Send file");
        // Runs every service the screen has queued, the receiver among them, waiting for each to
        // stop itself.
        StartApp.runStartedServices();

        // Polls every 50 ms for up to 200 rounds, about 10 seconds, until the saved file has the
        // full length.
        for (int i = 0; i < 200 && !(saved.exists() && saved.length() == bytes.length); i++) Thread.sleep(50);
        assertArrayEquals(bytes, Files.readAllBytes(saved.toPath()));
        // Either of two status texts is accepted for the sent file, and a failure reports the
        // actual status.
        assertTrue(FileServer.fileDownStatus, FileServer.fileDownStatus.matches("(Saved successfully|sent success): trip,2.bin"));

        // a sender that stops halfway is not shown as saved
        try (Socket header = new Socket("127.0.0.1", 1990)) {
            // The header on port 1990 announces 1000 bytes for cut.bin as a single writeUTF string
            // of name and size.
            new DataOutputStream(header.getOutputStream()).writeUTF("cut.bin,1000");
        }
        try (Socket data = new Socket("127.0.0.1", 1995)) {
            // Only 10 bytes reach port 1995 before the socket closes, so the stream ends short of
            // the announced 1000.
            data.getOutputStream().write(new byte[10]);
        }
        // Waits up to about 5 seconds for a cut.bin status that no longer starts with Downloading.
        for (int i = 0; i < 100 && !FileServer.fileDownStatus.matches("(?!Downloading).*: cut.bin"); i++) Thread.sleep(50);
        assertEquals("Download incomplete: cut.bin", FileServer.fileDownStatus);
    }

    @Test
    public void fileStatusFollowsTheServer() throws Exception {
        // The status field is static, so a value set before opening is shown as soon as the screen
        // appears.
        FileServer.fileDownStatus = "Saved successfully: old.txt";
        open();
        assertEquals("Saved successfully: old.txt", MainActivity.filestatus.getText().toString());

        FileServer.fileDownStatus = "Downloading file: new.txt";
        // Idling the main looper runs posted UI work, so the new status can reach the text view
        // while this loop polls for up to about 5 seconds.
        for (int i = 0; i < 100 && !MainActivity.filestatus.getText().toString().equals(FileServer.fileDownStatus); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals("Downloading file: new.txt", MainActivity.filestatus.getText().toString());
    }

    @Test
    public void helpButtonOpensHelp() {
        MainActivity activity = open();
        // The Help tap must start the Help activity, which is then built from that very intent.
        click(activity, "Help");
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Help.class.getName(), intent.getComponent().getClassName());
        Help help = Robolectric.buildActivity(Help.class, intent).setup().get();
        // The help layout's first child is the text view, and it must name the Download folder
        // where the send test finds received files.
        TextView text = (TextView) ((ViewGroup) help.findViewById(android.R.id.content)).getChildAt(0);
        assertTrue(text.getText().toString().contains("/storage/sdcard0/Download"));
    }

    @Test
    public void openFilesOffersTheDownloadFolder() {
        MainActivity activity = open();
        click(activity, "Open files");
        // The tap wraps a GET_CONTENT intent for the Download folder in a chooser titled Open
        // folder.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals("Open folder", chooser.getCharSequenceExtra(Intent.EXTRA_TITLE).toString());
        Intent open = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_GET_CONTENT, open.getAction());
        assertEquals("file:///storage/sdcard0/Download", open.getDataString());
    }
}
