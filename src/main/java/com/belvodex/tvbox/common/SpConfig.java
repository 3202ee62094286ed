/*
 * Static getters and setters that persist app settings in SharedPreferences, mostly in the private
 * file sp_config opened through the application singleton. Every setter shown calls commit, so it
 * writes synchronously before returning. Getters fall back to a fixed default when a key is
 * absent: an empty string for text, 0 for ints, and "default" for the player CPU type. The voice
 * switch is the only value kept in its own file, named after its key. getUUID creates a random
 * version-4 UUID on its first call and stores it so later calls return the same value. The
 * application instance must already exist before any method is called.
 */
package com.belvodex.tvbox.common;

import android.content.Context;
import android.content.SharedPreferences;

import com.belvodex.tvbox.TvApplication;

import java.security.SecureRandom;
import java.util.UUID;

/**
 * 配置存储
 */
public class SpConfig {

    /**
     * 获取SharedPreferences
     */
    public static SharedPreferences getSP() {
        // Shared by the server time-difference accessors; the other methods open the same
        // sp_config file directly.
        return TvApplication.getInstance().getSharedPreferences("sp_config",
                Context.MODE_PRIVATE);
    }

    /**
     * 配置：保存IMEI号码
     */
    private static final String CONFIG_IMEI = "config_imei";

    public static void setIMEI(String str) {
        SharedPreferences sp = TvApplication.getInstance().getSharedPreferences(
                "sp_config", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString(CONFIG_IMEI, str);
        // commit blocks until the value is written and returns a success flag, which is ignored
        // here and in the other setters.
        editor.commit();
    }

    public static String getIMEI() {
        SharedPreferences sp = TvApplication.getInstance().getSharedPreferences(
                "sp_config", Context.MODE_PRIVATE);
        // Returns an empty string when no IMEI has been saved.
        return sp.getString(CONFIG_IMEI, "");
    }

    /**
     * 配置：保存MAC号码
     */
    private static final String CONFIG_MAC = "config_mac";

    public static void setMAC(String str) {
        SharedPreferences sp = TvApplication.getInstance().getSharedPreferences(
                "sp_config", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString(CONFIG_MAC, str);
        editor.commit();
    }

    public static String getMAC() {
        SharedPreferences sp = TvApplication.getInstance().getSharedPreferences(
                "sp_config", Context.MODE_PRIVATE);
        return sp.getString(CONFIG_MAC, "");
    }

    /**
     * 配置：保存屏幕比例
     */
    private static final String CONFIG_PROPORTION = "config_proportion";

    public static void setPlayProportion(int position) {
        SharedPreferences sp = TvApplication.getInstance().getSharedPreferences(
                "sp_config", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putInt(CONFIG_PROPORTION, position);
        editor.commit();
    }

    public static int getPlayProportion() {
        SharedPreferences sp = TvApplication.getInstance().getSharedPreferences(
                "sp_config", Context.MODE_PRIVATE);
        // Returns 0 when no proportion has been saved.
        return sp.getInt(CONFIG_PROPORTION, 0);
    }


    private static final String CONFIG_VOICE_SWITCH = "config_voice_switch";

    // 声音开关单独存放在以键名命名的配置文件中
    public static void setVoiceSwitch(int position) {
        // Opens a separate preferences file named config_voice_switch, so this value is not
        // visible through getSP().
        SharedPreferences sp = TvApplication.getInstance().getSharedPreferences(
                CONFIG_VOICE_SWITCH, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putInt(CONFIG_VOICE_SWITCH, position);
        editor.commit();
    }

    public static int getVoiceSwitch() {
        SharedPreferences sp = TvApplication.getInstance().getSharedPreferences(
                CONFIG_VOICE_SWITCH, Context.MODE_PRIVATE);

        // Reads from that same separate file and returns 0 when the switch was never set.
        return sp.getInt(CONFIG_VOICE_SWITCH, 0);
    }

    /**
     * 配置：存储splash图片地址
     */
    private static final String CONFIG_SPLASH_IMAGE_URL = "config_splash_image_url";

    public static void setSplashData(String str) {
        SharedPreferences sp = TvApplication.getInstance().getSharedPreferences(
                "sp_config", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString(CONFIG_SPLASH_IMAGE_URL, str);
        editor.commit();
    }

    public static String getSplashData() {
        SharedPreferences sp = TvApplication.getInstance().getSharedPreferences(
                "sp_config", Context.MODE_PRIVATE);
        return sp.getString(CONFIG_SPLASH_IMAGE_URL, "");
    }

    /**
     * 配置：存储服务器版本号
     */
    private static final String CONFIG_SERVER_VERSION = "config_server_version";

    public static void setServerVersion(String str) {
        SharedPreferences sp = TvApplication.getInstance().getSharedPreferences(
                "sp_config", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString(CONFIG_SERVER_VERSION, str);
        editor.commit();
    }

    public static String getServerVersion() {
        SharedPreferences sp = TvApplication.getInstance().getSharedPreferences(
                "sp_config", Context.MODE_PRIVATE);
        return sp.getString(CONFIG_SERVER_VERSION, "");
    }

    /**
     * 配置：保存稍后更新的时间
     */
    private static final String CONFIG_LATER_UPDATE_TIME = "config_later_update_time";

    public static void setLaterUpdateTime(String str) {
        SharedPreferences sp = TvApplication.getInstance().getSharedPreferences(
                "sp_config", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString(CONFIG_LATER_UPDATE_TIME, str);
        editor.commit();
    }

    public static String getLaterUpdateTime() {
        SharedPreferences sp = TvApplication.getInstance().getSharedPreferences(
                "sp_config", Context.MODE_PRIVATE);
        return sp.getString(CONFIG_LATER_UPDATE_TIME, "");
    }

    /**
     * 配置：保存本地子渠道号
     */
    private static final String SUB_CHANNEL = "sub_channel";

    public static void setSubChannel(String str) {
        SharedPreferences sp = TvApplication.getInstance().getSharedPreferences(
                "sp_config", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString(SUB_CHANNEL, str);
        editor.commit();
    }

    public static String getSubChannel() {
        SharedPreferences sp = TvApplication.getInstance().getSharedPreferences(
                "sp_config", Context.MODE_PRIVATE);
        return sp.getString(SUB_CHANNEL, "");
    }

    /**
     * 取UUID，首次调用时生成并保存
     */
    public static String getUUID() {
        SharedPreferences sp = TvApplication.getInstance().getSharedPreferences(
                "sp_config", Context.MODE_PRIVATE);

        // Uses null as the default so a missing entry can be detected; an empty stored string is
        // treated the same way and replaced.
        String uuid = sp.getString("sp_uuid", null);
        if (uuid == null || uuid.length() == 0) {
            uuid = randomUUID();
            SharedPreferences.Editor editor = sp.edit();
            editor.putString("sp_uuid", uuid);
            // Persisting the new value makes each later call return this UUID until the
            // preferences are cleared.
            editor.commit();
        }

        return uuid;
    }

    private static String randomUUID() {
        // Fills 16 random bytes (128 bits) from a cryptographic generator.
        SecureRandom ng = new SecureRandom();

        byte[] randomBytes = new byte[16];
        ng.nextBytes(randomBytes);
        // Together with the next line, this forces the high nibble of byte 6 to 4, so a byte 0xAB
        // becomes 0x0B and then 0x4B, which marks version 4.
        randomBytes[6] &= 0x0f; /* clear version */
        randomBytes[6] |= 0x40; /* set to version 4 */
        // Together with the next line, this forces the top two bits of byte 8 to binary 10, so a
        // byte 0xFF becomes 0x3F and then 0xBF.
        randomBytes[8] &= 0x3f; /* clear variant */
        randomBytes[8] |= 0x80; /* set to IETF variant */
        long msb = 0;
        long lsb = 0;
        assert randomBytes.length == 16 : "data must be 16 bytes in length";
        // Packs bytes 0–7 big-endian into the high 64 bits; the mask 0xff stops sign extension, so
        // byte -1 adds 255 instead of setting every upper bit.
        for (int i = 0; i < 8; i++)
            msb = (msb << 8) | (randomBytes[i] & 0xff);
        // Packs bytes 8–15 the same way into the low 64 bits.
        for (int i = 8; i < 16; i++)
            lsb = (lsb << 8) | (randomBytes[i] & 0xff);

        // Formats the value as the 36-character hyphenated hex form in 8-4-4-4-12 groups.
        return new UUID(msb, lsb).toString();
    }

    /**
     * 配置：保存播放器使用的CPU类型
     */
    private static final String CONFIG_PLAY_CPU = "config_play_cpu";

    public static void setPlayCpuType(String str) {
        SharedPreferences sp = TvApplication.getInstance().getSharedPreferences(
                "sp_config", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString(CONFIG_PLAY_CPU, str);
        editor.commit();
    }

    public static String getPlayCpuType() {
        SharedPreferences sp = TvApplication.getInstance().getSharedPreferences(
                "sp_config", Context.MODE_PRIVATE);
        // Returns the literal "default" when no CPU type has been saved, instead of an empty
        // string.
        return sp.getString(CONFIG_PLAY_CPU, "default");
    }

    private static final String SP_UMENG_SWITCH = "sp_umeng_switch";

    public static void saveUmengSwitch(int value) {
        SharedPreferences sp = TvApplication.getInstance().getSharedPreferences(
                "sp_config", Context.MODE_PRIVATE);
        // Stores the value in sp_config using a chained edit and commit.
        sp.edit().putInt(SP_UMENG_SWITCH, value).commit();
    }

    /**
     * Package-private key, shared by the two time-difference accessors below.
     */
    static final String KEY_SERVER_DIFF_TIME = "key_server_diff_time";

    public static void saveServerDiffTime(int diffTime) {
        // Stores the difference as an int; getServerDiffTime returns 0 until a value has been
        // saved.
        getSP().edit().putInt(KEY_SERVER_DIFF_TIME, diffTime).commit();
    }


    public static int getServerDiffTime() {
        return getSP().getInt(KEY_SERVER_DIFF_TIME, 0);
    }

}
