/*
 * Gathers the app identity strings, the server endpoints and the integer codes that the rest of
 * the app passes around. GetDataFromServer builds its User-Agent from APP_NAME, APP_VERSION and
 * APP_CHANNEL, and url_update and count_url are built by appending paths to server.
 */
package com.quadarex.util;

public class Constant {

    //app相关
    public static final String APP_NAME = "Alilive";
    
    public static final String APP_VERSION = "2.3.3";
    
    public static final String APP_CHANNEL = "AliLive_Normal";

    public static final String MD5_CODE = "YOUR_MD5_CODE";

    public static final String ip_url = "http://iframe.ip138.com/ic.asp";

    public static final String server = "http://www.tvportal.example/";
    
    public static final String url_tv = "http://v.streamsite.example/member/xml.php";
    
    public static final String url_tv_new = "http://zb.tvportal.example/interfacep2p.php";
 
    /**
     * The concatenation happens once when the class loads, so changing server moves both
     * url_update and count_url.
     */
    public static final String url_update = server+"api/versions4.0.php";
    
    public static final String url_vip = "http://qingliuxun.tvportal.example/interface.php?mod=qingliuxun";
        
    /**
     * Code values are not unique: HTTP_REQUEST_EXCEPTION and PLAY_SELECT are both 5, IMAGE_ID and
     * SYN both 9, UNBINDING and REQUEST_TIMELISTS_SUCCESS both 26, BACK_LOADING and
     * REQUEST_TIMELISTS_FAIL both 27, START and DOWNLOAD both 102, and ERROR_NEXT and
     * DOWNLOAD_FINISH both 103. A switch over these codes can therefore name only one of each
     * pair.
     */
    public static final int REQUEST_CHANNELS_SUCCESS = 1;
    
    public static final int REQUEST_CHANNELS_FAIL = 2;
    
    public static final int REQUEST_ERROR = 3;
    
    public static final int IMAGE_ID = 9;
        
    public static final String count_url = server+"api/checkapp.php";
    
    /**
     * 播放相关  
     */
    public static final int PLAY_CHANGE = 6;
    
    public static final int HTTP_REQUEST_EXCEPTION = 5;
    
    public static final int PLAY_NEXT_TV = 4;
    
    public static final int PLAY_SELECT = 5;
    
    public static final int CHANGE_SOURCE = 11;
    
    public static final int CHANGE_COLLECT = 22;
    
    public static final int CHANGE_SIZE = 12;
    
    public static final int PLAY_TYPE = 13;
    
    public static final int XMLFILE_DOWNLOADED = 14;
    
    public static final int FORMAT = 19; 
    
    public static final int SPEED = 15; 
    
    public static final int ERROR_URL = 29;
    
    public static final int RELOAD = 16;
    
    public static final int RELEASE = 17;

    public static final int COLLECT = 21;
    
    public static final int POWER_COLLECT = 23;

    public static final String url_error = "http://v.streamsite.example/member/xmlinfodis.php"; 

    public static final int BACK_LOADING = 27;   
    
    public static final int BACK_WAIT = 28;   
    
    public static final int UNBINDING = 26;
    
    public static final int REQUEST_TIMELISTS_SUCCESS = 26;
    
    public static final int REQUEST_TIMELISTS_FAIL = 27;
    
    public static final int REFRUSH = 24;
    
    public static final int USER_DIALOG = 25;
    
    public static final int HOT_TV = 30;
    
    public static final int REQUEST_TIME = 31; 
    
    public static final int SEND_TIME = 37; 
    
    public static final int DIALOG_DISMISS = 38; 
    
    public static final int SYN = 9;
        
    public static final int TYPE_TIME = 18;

    public static final int RUN = 100;
        
    public static final int DOWN = 101;
    
    public static final int START = 102;
    
    public static final int ERROR_NEXT = 103;
    
    public static final int DOWNLOAD = 102;
    
    public static final int DOWNLOAD_FINISH = 103;
      
    public static final int STATE1 = 111;
    
    public static final int STATE2 = 222;

}
