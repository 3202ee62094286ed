/*
 * Serializable settings holder with plain getters and setters for a skip flag, the key-sound
 * switch, a video quality value and a video level; no value is checked or limited here.
 */
package com.belvodex.tvbox.model;

import java.io.Serializable;

/**
 * 设置
 */
public class SettingInfo extends BaseData implements Serializable {
    /**
     * Pinned so Java serialization does not derive its own ID from the class shape; changing it
     * makes instances serialized earlier fail to load.
     */
    private static final long serialVersionUID = -7533600263876011471L;
    private boolean mIsJumpOver;
    private boolean mIsKeySound;// 按键音开关
    private int mVideoQuality;// 画质
    private int mVideoLevel;

    public int getVideoLevel() {
        return mVideoLevel;
    }

    public void setVideoLevel(int level) {
        this.mVideoLevel = level;
    }

    public int getVideoQuality() {
        return mVideoQuality;
    }

    public void setVideoQuality(int quality) {
        this.mVideoQuality = quality;
    }

    public boolean isJumpOver() {
        return mIsJumpOver;
    }

    public void setIsJumpOver(boolean jump) {
        this.mIsJumpOver = jump;
    }

    public boolean isKeySound() {
        return mIsKeySound;
    }

    public void setIsKeySound(boolean keySound) {
        this.mIsKeySound = keySound;
    }

    @Override
    public boolean realEquals(Object o) {
        return false;
    }

}
