/*
 * A bare wrapper around the one TopicBean found under data.
 */
package com.belvodex.tvbox.module.topic.model;

/**
 * Reply of the topic request: the topic under "data".
 */
public class TopicData {

    private TopicBean data;

    public TopicBean getData() {
        return data;
    }
}
