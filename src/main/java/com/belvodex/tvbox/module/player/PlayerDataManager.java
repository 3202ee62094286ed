/*
 * Resolves the real play URL for a PlayInfo through chained asynchronous HTTP GETs, then reports
 * to the IPlayerDataListener. requestPlayData picks a path by the selected source and category: a
 * yunpan site goes to getYunPanVideo, categories "2" and "4" first fetch episode data, and others
 * go straight to getPlayCrackInfo. requestVarietyPlayData first fetches the whole episode list and
 * matches the current description. The context, PlayInfo and listener live in fields of a lazily
 * created singleton, so a new request replaces them for callbacks still pending, and every failure
 * path ends in setError(404, play_fail).
 */
package com.belvodex.tvbox.module.player;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.belvodex.tvbox.R;
import com.belvodex.tvbox.base.HttpParser;
import com.belvodex.tvbox.common.ApiConfig;
import com.belvodex.tvbox.model.DetailVideoSource;
import com.belvodex.tvbox.model.PlayData;
import com.belvodex.tvbox.model.PlayDataDetail;
import com.belvodex.tvbox.model.PlayInfo;
import com.belvodex.tvbox.model.Variety;
import com.belvodex.tvbox.model.VarietyList;
import com.belvodex.tvbox.model.VarietyListItem;
import com.belvodex.tvbox.model.YunPanVideo;

import org.seldefen.lib.HttpUtils;
import org.seldefen.lib.http.ResponseInfo;
import org.seldefen.lib.http.callback.RequestCallBack;
import org.seldefen.lib.http.client.HttpRequest;
import org.seldefen.lib.http.exception.HttpException;

/**
 * 播放器数据管理类
 */
public class PlayerDataManager {
    private static final String TAG = "PlayerDataManager";
    private IPlayerDataListener iPlayerDataListener = null;
    /**
     * Lazily created without synchronization; cleanPlayDataManager drops it so the next
     * getInstance builds a fresh one.
     */
    private static PlayerDataManager instance = null;
    private Context mContext;
    private PlayInfo mPlayInfo;

    public static PlayerDataManager getInstance() {
        if (instance == null) {
            instance = new PlayerDataManager();
        }
        return instance;
    }

    /**
     * Only clears the static reference; this object's fields and any pending callbacks stay live.
     */
    public void cleanPlayDataManager() {
        instance = null;
    }

    /**
     * 这里的playInfo即为全局变量，直接引用地址过来
     */
    public void requestPlayData(Context context, final PlayInfo playInfo, IPlayerDataListener iPlayerDataListener) {
        // The PlayInfo is kept by reference and mutated in place (xstm, quality, desc, title, real
        // URL), so the caller's object carries the results.
        mContext = context;
        mPlayInfo = playInfo;
        this.iPlayerDataListener = iPlayerDataListener;
        getDataByCate();
    }

    public void requestVarietyPlayData(Context context, PlayInfo playInfo, IPlayerDataListener iPlayerDataListener) {
        mContext = context;
        mPlayInfo = playInfo;
        this.iPlayerDataListener = iPlayerDataListener;
        getAllVarietyData();
    }

    public void setiPlayerDataListener(IPlayerDataListener iPlayerDataListener) {
        this.iPlayerDataListener = iPlayerDataListener;
    }

    /**
     * 获得综艺的所有集数
     */
    private void getAllVarietyData() {
        // With a null mPlayInfo nothing is reported, so the listener gets neither data nor an
        // error.
        if (mPlayInfo == null)
            return;
        String site = "";
        // Source fields are copied only when sourcePostion is below the list size; otherwise site
        // stays empty in the request.
        if ((mPlayInfo.getSourceList() != null) && (mPlayInfo.getSourceList().size() > mPlayInfo.getSourcePostion())) {
            site = mPlayInfo.getSourceList().get(mPlayInfo.getSourcePostion()).getSite();
            // For category "3" the source's xstm is not copied here; it is still replaced once an
            // episode is chosen below.
            if (!"3".equals(mPlayInfo.getCate())) {
                mPlayInfo.setXstm(mPlayInfo.getSourceList().get(mPlayInfo.getSourcePostion()).getXstm());
            }
            mPlayInfo.setQulity(mPlayInfo.getSourceList().get(mPlayInfo.getSourcePostion()).getQkey());
        }
        HttpUtils httpUtils = new HttpUtils();
        httpUtils.configCurrentHttpCacheExpiry(0); // 不进行缓存
        StringBuilder sb = new StringBuilder();
        // Requests the episode list with fixed from and count values; site is empty when no valid
        // source was selected.
        sb.append("http://api.media-host.example/tvbox/getZYEpisode")
                .append("?id=").append(mPlayInfo.getId())
                .append("&cat=").append(mPlayInfo.getCate())
                .append("&site=").append(site)
                .append("&from=1&count=1000");
        httpUtils.send(HttpRequest.HttpMethod.GET, sb.toString(), new RequestCallBack<String>() {

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                // Every empty or unparsable stage calls onFailure, so each failed request produces
                // one setError call.
                if (responseInfo == null) {
                    onFailure(null, null);
                    return;
                }
                String response = responseInfo.result;
                if (TextUtils.isEmpty(response)) {
                    onFailure(null, null);
                    return;
                }
                Variety variety = HttpParser.parser(response, Variety.class);
                if (variety == null) {
                    onFailure(null, null);
                    return;
                }
                VarietyList varietyList = variety.getData();
                if (varietyList == null || varietyList.getList() == null || varietyList.getList().isEmpty()) {
                    onFailure(null, null);
                    return;
                }
                // 先赋值为数组的第一个item
                VarietyListItem firstItem = varietyList.getList().get(0);
                // 匹配集数和name，如果匹配到，则换成新的item
                for (int i = 0; i < varietyList.getList().size(); i++) {
                    // The current description is compared to each item's name; e.g. desc "Ep 5"
                    // picks the item named "Ep 5", and with no match the first item is kept.
                    String itemName = mPlayInfo.getDesc();
                    if (itemName.equals((varietyList.getList().get(i).getName()))) {
                        firstItem = varietyList.getList().get(i);
                        break;
                    }
                }

                // firstItem is null only when the list's first entry is null and no name matched.
                if (firstItem == null) {
                    onFailure(null, null);
                } else {
                    // Desc and xstm are rewritten from the chosen item before its real URL is
                    // resolved.
                    mPlayInfo.setDesc(firstItem.getName());
                    mPlayInfo.setXstm(firstItem.getXstm());
                    getPlayCrackInfo();
                }
            }

            @Override
            public void onFailure(HttpException e, String s) {
                setError(404, R.string.play_fail);
            }
        });
    }

    /**
     * 根据不同的cate，获取不同的数据
     */
    private void getDataByCate() {
        String site = "";
        String qid = "";
        String ypUrl = "";
        // Copies site, xstm, quality, qid and ypUrl from the selected source when sourcePostion is
        // within the list.
        if ((mPlayInfo != null) && (mPlayInfo.getSourceList() != null) && (mPlayInfo.getSourceList().size() > mPlayInfo.getSourcePostion())) {
            site = mPlayInfo.getSourceList().get(mPlayInfo.getSourcePostion()).getSite();
            mPlayInfo.setXstm(mPlayInfo.getSourceList().get(mPlayInfo.getSourcePostion()).getXstm());
            mPlayInfo.setQulity(mPlayInfo.getSourceList().get(mPlayInfo.getSourcePostion()).getQkey());
            qid = mPlayInfo.getSourceList().get(mPlayInfo.getSourcePostion()).getQid();
            ypUrl = mPlayInfo.getSourceList().get(mPlayInfo.getSourcePostion()).getYpUrl();
        }
        // A yunpan site skips the category logic and resolves through getYunPanVideo, which
        // reports via onPlayYunPanData instead of onPlayData.
        if ("yunpan".equals(site)) {
            getYunPanVideo(qid, ypUrl);
        } else if ("2".equals(mPlayInfo.getCate()) || "4".equals(mPlayInfo.getCate())) {
            // Categories "2" and "4" fetch the episode's xstm before resolving; index is
            // zero-based, e.g. currentNum 3 sends index=2.
            HttpUtils httpUtils = new HttpUtils();
            httpUtils.configCurrentHttpCacheExpiry(0); // 不进行缓存
            StringBuilder sb = new StringBuilder();
            sb.append("http://api.media-host.example/tvbox/getPlayData")
                    .append("?id=").append(mPlayInfo.getId())
                    .append("&cat=").append(mPlayInfo.getCate())
                    .append("&site=").append(site)
                    .append("&index=").append(mPlayInfo.getCurrentNum() - 1);
            httpUtils.send(HttpRequest.HttpMethod.GET, sb.toString(), new RequestCallBack<String>() {

                @Override
                public void onSuccess(ResponseInfo<String> responseInfo) {
                    if (responseInfo == null) {
                        onFailure(null, null);
                        return;
                    }
                    String response = responseInfo.result;
                    if (TextUtils.isEmpty(response)) {
                        onFailure(null, null);
                        return;
                    }
                    PlayData playData = HttpParser.parser(response, PlayData.class);
                    if (playData == null) {
                        onFailure(null, null);
                        return;
                    }
                    PlayDataDetail playDataDetail = playData.getData();
                    if (playDataDetail == null) {
                        onFailure(null, null);
                        return;
                    }

                    // Desc becomes the Chinese episode label, e.g. currentNum 3 gives 第3集, and the
                    // server's xstm replaces the source's.
                    if (mPlayInfo != null) {
                        mPlayInfo.setTitle(playDataDetail.getTitle());
                        mPlayInfo.setDesc("第" + mPlayInfo.getCurrentNum() + "集");
                        mPlayInfo.setXstm(playDataDetail.getXstm());
                        getPlayCrackInfo();
                    }
                }

                @Override
                public void onFailure(HttpException e, String s) {
                    setError(404, R.string.play_fail);
                }
            });
        } else {
            // Other categories resolve directly with the xstm and quality copied above.
            getPlayCrackInfo();
        }
    }

    /**
     * 获取真实的播放地址
     */
    private void getPlayCrackInfo() {
        if (mPlayInfo == null)
            return;
        // A null or empty quality becomes the empty string before ApiConfig builds the URL; xstm
        // and xstmExt are passed unchanged.
        String quality = mPlayInfo.getQulity();
        String xstm = mPlayInfo.getXstm();
        if (TextUtils.isEmpty(quality)) {
            quality = "";
        }
        String xstmExt = mPlayInfo.getXstmExt();
        String url = ApiConfig.getMovieCrackInfo(xstm, quality, xstmExt, "vod");
        HttpUtils httpUtils = new HttpUtils();
        httpUtils.configCurrentHttpCacheExpiry(0); // 不进行缓存
        httpUtils.send(HttpRequest.HttpMethod.GET, url, new RequestCallBack<String>() {

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                if (responseInfo == null) {
                    onFailure(null, null);
                    return;
                }
                String response = responseInfo.result;
                // Only null is rejected; the response body, even if empty, is stored as the real
                // play URL without parsing.
                if (response == null) {
                    onFailure(null, null);
                    return;
                }
                mPlayInfo.setRealPlayUrl(response);
                if (iPlayerDataListener != null) {
                    iPlayerDataListener.onPlayData(mPlayInfo);
                }
            }

            @Override
            public void onFailure(HttpException e, String s) {
                setError(404, R.string.play_fail);
            }
        });
    }

    /**
     * 获取网盘视频地址
     */
    private void getYunPanVideo(String qid, String ypUrl) {
        HttpUtils httpUtils = new HttpUtils();
        httpUtils.configCurrentHttpCacheExpiry(0); // 不进行缓存
        // ypUrl is URI-encoded so its characters cannot break the query string, while qid is
        // appended unencoded.
        httpUtils.send(HttpRequest.HttpMethod.GET, "http://api.media-host.example/tvbox/getYunpanPlaylink" + "?qid=" + qid + "&ypUrl=" + Uri.encode(ypUrl), new RequestCallBack<String>() {

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                if (responseInfo == null) {
                    onFailure(null, null);
                    return;
                }
                String response = responseInfo.result;
                if (response == null) {
                    onFailure(null, null);
                    return;
                }
                YunPanVideo yunPanVideo = HttpParser.parser(response, YunPanVideo.class);
                if (yunPanVideo == null) {
                    onFailure(null, null);
                    return;
                }
                // The parsed data field becomes the real URL without checking whether it is null
                // or empty.
                String ypUrl = yunPanVideo.getData();
                mPlayInfo.setRealPlayUrl(ypUrl);
                if (iPlayerDataListener != null) {
                    iPlayerDataListener.onPlayYunPanData(mPlayInfo);
                }
            }

            @Override
            public void onFailure(HttpException e, String s) {
                setError(404, R.string.play_fail);
            }
        });
    }

    /**
     * 当不能播放时给出的响应
     */
    private void setError(int code, int message) {
        // The error is dropped when no listener is set; message is a string resource id, not text.
        if (iPlayerDataListener != null) {
            iPlayerDataListener.onErrorData(code, message);
        }
    }
}
