/*
 * One topic entry, shown as a card and passed to the detail screen.
 */
package com.belvodex.tvbox.module.topic.model;

public class TopicItemBean {

    public String id;
    public String img;
    public String name;
    public String score;
    public String intr;
    public int cat;

}
