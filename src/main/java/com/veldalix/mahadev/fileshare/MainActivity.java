/*
 * Main screen that connects the two sides. Starting it launches the receiver service. The user
 * enters the peer's address and picks a file, and the send button starts ClientService, which
 * reads the address and path from statics set here. The device's own WiFi address is shown for the
 * peer to enter. While the screen is in the foreground, a timer refreshes the status line from
 * FileServer.fileDownStatus.
 */
package com.veldalix.mahadev.fileshare;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.text.format.Formatter;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import java.io.File;
import java.util.Timer;
import java.util.TimerTask;

public class MainActivity extends Activity {

    /**
     * Static, so these views are reachable through the class; each onCreate replaces them.
     */
    static TextView t1,textip,textfileselect,filestatus;
    Button buttonsetip;

    /**
     * Created with the activity on the main thread, so runnables posted to it run where views may
     * be changed.
     */
    final Handler handler = new Handler();
    Button selectfile,sendfile;
    EditText editIP;
    File file;
    Timer timer;
    TimerTask timerTask;
    StringBuilder sb;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        t1 = findViewById(R.id.t1);
        textfileselect = findViewById(R.id.textfileselect);
        textip=findViewById(R.id.textip);
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("*/*");
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        editIP=findViewById(R.id.editIP);
        selectfile=findViewById(R.id.buttonselectfile);
        sendfile=findViewById(R.id.buttonsendfile);
        filestatus=findViewById(R.id.filestatus);
        buttonsetip=findViewById(R.id.buttonsetip);


    }


    @Override
    protected void onStart(){
        super.onStart();
        // Runs on every start; the receiver only begins listening if its ports can be bound.
        Intent i = new Intent(this,MyService.class);
        startService(i);
        // Shows the current status at once instead of waiting for the timer's first 3 seconds.
        filestatus.setText(FileServer.fileDownStatus);
           }

    @Override
    protected void onResume(){
        super.onResume();
        setWifi();
        startTimer();
    }

    @Override
    protected void onPause(){
        super.onPause();
        // A cancelled Timer cannot be scheduled again, so startTimer creates a new one on each
        // resume.
        timer.cancel();
    }

    public void setWifi(){
        WifiManager wm = (WifiManager) getSystemService(WIFI_SERVICE);
        if(wm.isWifiEnabled()){
            // getIpAddress returns the address as an int, which formatIpAddress turns into dotted
            // form for the user to give the sender.
            String ip = Formatter.formatIpAddress(wm.getConnectionInfo().getIpAddress());
            textip.setText(ip);
        }
        else textip.setText("start/connect WiFi to PC or Mobile");
    }

    public void setIP(View v){
        String ip;
        ip=editIP.getText().toString();
        if(ip.length()<7){
            editIP.setHint("Enter IP");
            editIP.setFocusable(true);
        }
        else {
            ClientService.ip = editIP.getText().toString().trim();
            buttonsetip.setText("Success");
        }
    }
    public void selectFile(View v){
        sendfile.setBackgroundColor(Color.BLUE);
        Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType("*/*");
        startActivityForResult(intent, 1); // 1 is an int constant
    }
    public void sendFile(View v){

        // ClientService reads filePath and ip when it runs, so both must already have been set
        // through setIP and onActivityResult.
        Intent i = new Intent(this,ClientService.class);
        startService(i);
        sendfile.setBackgroundColor(Color.GREEN);
    }
    @Override
    public void onActivityResult(int requestCode, int resultCode,
                                 Intent resultData) {
        String path;
        String sdcard0Path="/storage/sdcard0/";
        String sdcard1Path="/storage/sdcard1/";
        // The ACTION_OPEN_DOCUMENT intent was sent with the request code 1.
        // If the request code seen here doesn't match, it's the
        // response to some other intent, and the code below shouldn't run at all.
        int colon=1;
        if (requestCode == 1 && resultCode == Activity.RESULT_OK) {
            // The document selected by the user won't be returned in the intent.
            // Instead, a URI to that document will be contained in the return intent
            // provided to this method as a parameter.
            // Pull that URI using resultData.getData().
            Uri uri = null;
            if (resultData != null) {
                uri = resultData.getData();
                uri=uri.normalizeScheme();
                sb=new StringBuilder(uri.getPath());
                // Finds the last colon before the final character of the document path. For
                // "/document/primary:Download/a.txt" that gives "Download/a.txt", which is
                // appended to the sdcard0 root. With no colon, colon stays 1 and the first two
                // characters are dropped.
                for(int i=0;i<sb.length()-1;i++){
                    if(sb.charAt(i)==':') {
                        colon=i;
                        }
                }
                path=sb.substring(colon+1);
                sdcard0Path=sdcard0Path.concat(path);
                ClientService.filePath = sdcard0Path;
                file=new File(sdcard0Path);
                // A missing or empty file under sdcard0 has length 0, so the path is rebuilt under
                // sdcard1 and used without checking.
                if(file.length()!=0) textfileselect.setText(file.getPath());
                else {
                    sdcard1Path=sdcard1Path.concat(path);
                    ClientService.filePath = sdcard1Path;
                    textfileselect.setText(sdcard1Path);
                }
            }
        }
    }

    public void startTimer() {
        //set a new Timer
        timer = new Timer();
        //initialize the TimerTask's job
        initializeTimerTask();
        //schedule the timer, after the first 3000ms the TimerTask will run every 10000ms
        timer.schedule(timerTask, 3000, 10000);
    }
    public void initializeTimerTask() {

        timerTask = new TimerTask() {
            public void run() {
                //use a handler to show the current file status on the UI thread

                handler.post(new Runnable() {
                    public void run() {
                                filestatus.setText(FileServer.fileDownStatus);
                    }
                });
            }
        };
    }
    public void doHelp(View view) {
        final Intent i = new Intent(this, Help.class);
        startActivity(i);
    }

    /**
     * Asks a chooser app to open the Download folder, where FileServer saves received files.
     */
    public void openFiles(View v){
        File file = new File("/storage/sdcard0/Download");
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        Uri data = Uri.fromFile(file);
        intent.setDataAndType(data, "*/*");
        startActivity(Intent.createChooser(intent,"Open folder"));

    }

}
