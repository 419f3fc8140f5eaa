/*
 * Sends the header for FileClient's pending file to port 1990 as one UTF string of name, comma and
 * byte length, such as "a.txt,2048"; any failure is silently ignored.
 */
package com.veldalix.mahadev.fileshare;

import java.io.DataOutputStream;
import java.net.Socket;

class Sender extends Thread {
    @Override
    public void run() {
        try {
            Socket client = new Socket(FileClient.host, 1990);
            DataOutputStream out = new DataOutputStream(client.getOutputStream());
            FileClient.name = FileClient.fileToSend.getName();
            out.writeUTF(FileClient.name+","+FileClient.fileToSend.length());
            out.close();
            }catch (Exception e){

            }
    }
}
