/*
 * Sends one file to a receiver over two connections. startClient stores the file and host in
 * statics, and Sender sends the name-and-size header to port 1990. The raw bytes then go to port
 * 1995, and closing the socket marks the end of the file. Progress text is written to
 * FileServer.fileDownStatus.
 */
package com.veldalix.mahadev.fileshare;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.net.Socket;

public class FileClient {
    static String host;
    static String name = " ";
    private Socket socket;
    static File fileToSend;
    FileClient(){}
    private FileClient(String host,int port,String file){
        try {
            socket = new Socket(host, port);
            sendFile(fileToSend.getName());
        }catch(Exception e){
            e.printStackTrace();
        }
    }
    public void sendFile(String file) throws IOException {
        DataOutputStream dos = new DataOutputStream(socket.getOutputStream());
        FileServer.fileDownStatus = "sending file: "+name;
        FileInputStream fis = new FileInputStream(fileToSend.getAbsolutePath());
        byte[] buffer = new byte[100*1024];

        int count;
        while ((count = fis.read(buffer)) > 0) {
            dos.write(buffer, 0, count);
        }
        fis.close();
        dos.close();
        socket.close();
        FileServer.fileDownStatus = "sent success: "+name;
    }
    public void startClient(String filePath,String host){
        try {
            fileToSend = new File(filePath);
            FileClient.host = host;
            // run() is called directly, so the header is sent on this thread and finishes before
            // the pause and the file connection.
            new Sender().run();
            Thread.sleep(500);
            new FileClient(host, 1995,"/storage/sdcard0/");
        }catch(Exception e){

        }
    }
}
