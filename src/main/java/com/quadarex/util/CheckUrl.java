/*
 * Decides how to play a channel from its url list. The first url that contains both
 * "localhost:9006" and "playlink" is posted straight to the handler as message 35, with a bundle
 * holding the url and the title. When no url matches, one UrlCheckThread is started per url, each
 * given this CheckUrl, the url and the channel title. An empty list posts nothing and starts no
 * thread.
 */
package com.quadarex.util;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.quadarex.bean.Channel;

import java.util.ArrayList;

public class CheckUrl{

    Handler handler;
    
    boolean enabled = true;
    
    public CheckUrl(Handler handler) {
        super();
        this.handler = handler;       
    }


    public void UrlRank(Channel channel){
            String alilive=null;
            ArrayList<String> urlList = channel.urlList;
            for(String url:urlList){
                if(url.contains("localhost:9006")&&url.contains("playlink")){
                    alilive = url;
                    break;
                }
            }
            if(alilive != null){
                Bundle bundle = new Bundle();
                bundle.putString("url", alilive);
                bundle.putString("title", channel.title);
                Message m = new Message();
                m.what=35;
                m.setData(bundle);
                handler.sendMessage(m);
            }else{
                for(String url:urlList){
                    UrlCheckThread th = new UrlCheckThread(this,url,channel.title);
                    th.start();
                }
            }
        }
}
