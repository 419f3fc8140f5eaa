/*
 * Background service that starts the file receiver thread, which keeps listening after this
 * handler call returns.
 */
package com.veldalix.mahadev.fileshare;

import android.app.IntentService;
import android.content.Intent;

public class MyService extends IntentService {
    public MyService() {
        super("MyService");
    }
    @Override
    protected void onHandleIntent(Intent intent) {
        FileServer fs = new FileServer();
        fs.startFileServer();
    }
}
