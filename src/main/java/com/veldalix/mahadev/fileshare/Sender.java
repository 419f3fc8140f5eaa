package com.veldalix.mahadev.fileshare;

import java.io.DataOutputStream;
import java.io.OutputStream;
import java.net.Socket;

class Sender extends Thread {
    @Override
    public void run() {
        try {
            Socket client = new Socket(FileClient.host, 1990);
            OutputStream outToServer = client.getOutputStream();
            DataOutputStream out = new DataOutputStream(outToServer);
            FileClient.name = FileClient.file1.getName();
            String s1 = FileClient.name;
            String s2 = Long.toString(FileClient.file1.length());
            out.writeUTF(s1+","+s2);
            out.close();
            }catch (Exception e){

            }
    }
}
