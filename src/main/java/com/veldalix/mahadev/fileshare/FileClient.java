package com.veldalix.mahadev.fileshare;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.net.Socket;

public class FileClient {
    static String host;
    static String name = " ";
    private Socket s;
    static File file1;
    FileClient(){}
    private FileClient(String host,int port,String file){
        try {
            s = new Socket(host, port);
            sendFile(file1.getName());
        }catch(Exception e){
            e.printStackTrace();
        }
    }
    public void sendFile(String file) throws IOException {
        DataOutputStream dos = new DataOutputStream(s.getOutputStream());
        FileServer.fileDownStatus = "sending file: "+name;
        FileInputStream fis = new FileInputStream(file1.getAbsolutePath());
        byte[] buffer = new byte[100*1024];

        int count;
        while ((count = fis.read(buffer)) > 0) {
            dos.write(buffer, 0, count);
        }
        fis.close();
        dos.close();
        s.close();
        FileServer.fileDownStatus = "sent success: "+name;
    }
    public void startClient(String filePath,String host){
        try {
            file1 = new File(filePath);
            this.host = host;
            Sender sender = new Sender();
            sender.run();
            Thread.sleep(500);
            FileClient fc = new FileClient(host, 1995,"/storage/sdcard0/");
        }catch(Exception e){

        }
    }
}
