/*
 * Background service that, on each start, sends the file at filePath to the address in ip;
 * MainActivity sets both statics beforehand.
 */
package com.veldalix.mahadev.fileshare;

import android.app.IntentService;
import android.content.Intent;

public class ClientService extends IntentService {
    static String filePath,ip;
    public ClientService() {
        super("ClientService");
    }
    @Override
    protected void onHandleIntent(Intent intent) {
        FileClient fc = new FileClient();
        fc.startClient(filePath,ip);
    }
}
