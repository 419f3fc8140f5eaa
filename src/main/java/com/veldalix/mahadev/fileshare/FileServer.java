/*
 * Receives files over two ports. A header connection on 1990 carries the name and size, and the
 * next connection on the file port carries the bytes, which are written into the Download folder.
 * One thread repeats that pair forever. The statics it sets (fileName, fileSize and
 * fileDownStatus) are shared with other classes, and MainActivity polls the last one for display.
 */
package com.veldalix.mahadev.fileshare;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;

public class FileServer extends Thread {
    /**
     * Used as the expected byte count until a header has been parsed.
     */
    static long fileSize=10240;
    static String fileDownStatus=" ";
    static String fileName=" ";
    private ServerSocket headerSocket,fileSocket;
    double down;
    String header,s3,s4;

    public FileServer(){}

    FileServer(int port){
        try{
            createfolder();
            headerSocket = new ServerSocket(1990);
            fileSocket=new ServerSocket(port);
        }catch(Exception e){
            e.printStackTrace();
        }
    }
    /**
     * Each pass handles one file, so a header must arrive before the matching file connection is
     * accepted.
     */
    public void run(){
        while(true){
            try{
                receiveHeader();
                Socket clientSock = fileSocket.accept();
                saveFile(clientSock);
            }catch(Exception e){
                e.printStackTrace();
            }
        }
    }

    private void saveFile(Socket clientSock) throws IOException {
        DataInputStream dis = new DataInputStream(clientSock.getInputStream());
        String name = fileName;
        fileDownStatus = "Downloading file: "+name;
        // only the last path segment of the received name is used
        FileOutputStream fos = new FileOutputStream("/storage/sdcard0/Download/"+new File(fileName).getName());
        byte[] buffer = new byte[504800];
        int read=0;
        long totalRead=0,remaining=fileSize;
        // Reads no more than the announced size. For 1,000,000 bytes it asks for 504800, then
        // 495200, then 0; a read of length 0 returns 0 and ends the loop. A sender that closes
        // early leaves remaining above 0.
        while((read = dis.read(buffer, 0, (int)Math.min(buffer.length, remaining))) > 0) {
            totalRead += read;
            remaining -= read;
            fos.write(buffer, 0, read);
        }
        fileDownStatus = (remaining>0 ? "Download incomplete: " : "Saved successfully: ")+name;
        fos.close();
        dis.close();
    }

    public void startFileServer(){
        FileServer fs = new FileServer(1995);
        if(fs.fileSocket!=null) fs.start(); // null when a running receiver holds the ports
    }
    /**
     * Any failure here is swallowed, so fileName and fileSize keep their previous values, or the
     * defaults, for the next file.
     */
    void receiveHeader(){
        try{
            Socket server = headerSocket.accept();
            server.setSoTimeout(900000);
            DataInputStream in = new DataInputStream(server.getInputStream());
            header = in.readUTF();
            String[] parts = header.split(",(?=[^,]*$)"); // the size follows the last comma, the name may hold commas
            fileName  = parts[0];
            fileSize = Long.parseLong(parts[1]);
            in.close();
        }catch(Exception e){

        }
    }
    void createfolder(){
        try{
            File folder =new File("/storage/sdcard0/Download");
            folder.mkdir();
        }catch (Exception e){

        }

    }
}
