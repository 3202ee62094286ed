/*
 * Downloads one XML file in the background with AsyncTask. doInBackground calls downloadXml, which
 * fetches url and writes the body to qipotv/7pop2p.xml or qipotv/7potv.xml under the app's files
 * directory, chosen by isP2p. chmodPath gives a newly made directory mode 755. The task always
 * yields null, so callers can learn of success only by checking the file.
 */
package com.quadarex.util;

import android.content.Context;
import android.os.AsyncTask;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public class XmlFileDownloadThread extends AsyncTask{
    
    private String dirPath = null;

    private boolean isP2p;
    
    private String url = null;
    
    private Context context;
    
    /**
     * Set only once the target name is chosen. A failure before that point, such as a failed
     * connection, leaves an existing file untouched, while a later IOException deletes the file.
     */
    private File xmlFile = null;

    public XmlFileDownloadThread(String url, boolean isP2p,Context context) {
        this.url = url;
        this.isP2p = isP2p;
        this.context = context;
    }
    
    /**
     * Runs "chmod 755 <path>" as a separate process. Returns true only for exit code 0, and false
     * on any exception. Runtime.exec splits the command on whitespace, so the path must not
     * contain spaces.
     */
    public static boolean chmodPath(String path) {
		String command = "chmod 755"+" "+path;
		Process process = null;
		try {
			process = Runtime.getRuntime().exec(command);
			int exitCode = process.waitFor();
			if(exitCode==0){
				return true;
			}else{
				return false;
			}
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
    }

    private Void downloadXml(){
        HttpURLConnection connection = null;
        try {
            String appDir = context.getFilesDir().toString()+"/";
            dirPath = appDir+"qipotv";
            URL theUrl = new URL(url);
            connection = (HttpURLConnection) theUrl.openConnection();
            connection.connect();
            InputStream inputStream = connection.getInputStream();
            File appDirectory = new File(dirPath);
            //if the dir isn't exist,make it
            if(!appDirectory.exists()){
                appDirectory.mkdir();
                chmodPath(appDirectory.getAbsolutePath());
            }
            if(isP2p){
                xmlFile = new File(dirPath,"7pop2p.xml");
            }else{
                xmlFile = new File(dirPath,"7potv.xml");
            }
            //create xmlFile 
            xmlFile.createNewFile();
            FileOutputStream outputStream = new FileOutputStream(xmlFile);
            byte[] buffer = new byte[1024];
            int readCount =1;
            // read returns -1 at the end of the stream, which ends the loop; each chunk of up to
            // 1024 bytes is written exactly as read.
            while ((readCount=inputStream.read(buffer))>0) {
                outputStream.write(buffer, 0,readCount);
            }
            outputStream.close();
            inputStream.close();
        }catch (MalformedURLException e) {
            e.printStackTrace();
        }catch (IOException e) {
            if(xmlFile !=null && xmlFile.exists()){
                xmlFile.delete();
            }
            e.printStackTrace();
        }finally{
            if(connection != null){
                connection.disconnect();
            }
        }
        return null;
    }
    
    @Override
    protected Object doInBackground(Object... params) {
        return downloadXml();
    }

}
