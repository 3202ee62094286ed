/*
 * One entry in a topic's list. When Gson fills a ZhuanTiBean, it creates these objects and sets
 * each public field from the JSON key with the same name.
 */
package com.belvodex.tvbox.module.zhuanti.model;

import java.util.ArrayList;

public class ZhuanTiItemBean {
    
    
    public String cover;
    public String duration;
    public int finish;
    public String id;
    public String score;
    public int serieCount;
    public String title;
    public String upinfo;
    public String word;
    public String year;
    public String ygXstm;
    public String xstmExt;
    public int cat;
    public ArrayList<String> actor;
    public ArrayList<String> catName;
    public ArrayList<String> area;
    public ArrayList<String> director;
    
}
