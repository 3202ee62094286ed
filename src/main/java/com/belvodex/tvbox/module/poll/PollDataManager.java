/*
 * Keeps a local database copy of a channel list and its program schedule (EPG), fetched over HTTP.
 * The work runs on a dedicated background looper. initData schedules a channel fetch; the result
 * rewrites lb_channel, releases waiting channel-ready listeners and queues batched EPG requests. A
 * self-repeating message refreshes all EPG every 30 minutes. Each EPG response is expanded into
 * timed rows in lb_epg and the server clock offset is saved. Listener callbacks are posted through
 * a second handler, and a static query returns the schedule entry covering a given time.
 */
package com.belvodex.tvbox.module.poll;

import android.database.sqlite.SQLiteDatabase;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.belvodex.tvbox.TvApplication;
import com.belvodex.tvbox.base.HttpParser;
import com.belvodex.tvbox.common.SpConfig;
import com.belvodex.tvbox.model.Quality;
import com.belvodex.tvbox.module.poll.model.LBChannel;
import com.belvodex.tvbox.module.poll.model.LBChannelData;
import com.belvodex.tvbox.module.poll.model.LBChannelList;
import com.belvodex.tvbox.module.poll.model.LBChannelOrder;
import com.belvodex.tvbox.module.poll.model.LBEpgData;
import com.belvodex.tvbox.module.poll.model.LBOrder;
import com.belvodex.tvbox.module.poll.model.LBOrderData;
import com.belvodex.tvbox.module.poll.model.LBOrderList;
import com.belvodex.tvbox.module.poll.model.LBSite;
import com.belvodex.tvbox.provider.DataProvider;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

import org.seldefen.lib.HttpUtils;
import org.seldefen.lib.http.ResponseInfo;
import org.seldefen.lib.http.callback.RequestCallBack;
import org.seldefen.lib.http.client.HttpRequest;
import org.seldefen.lib.http.exception.HttpException;
import org.seldefen.lib.share.SharedPref;
import org.cherry.persistence.Criteria;
import org.cherry.persistence.Session;
import org.cherry.persistence.criterion.Restrictions;

public class PollDataManager {

    private static final String TAG = "PollDataMnager";
    /**
     * Created eagerly, so the first use of the class starts the worker thread and schedules the
     * first channel fetch and the periodic EPG refresh.
     */
    private static final PollDataManager INSTANCE = new PollDataManager();
    /**
     * Codes handled by mHandler, the notifying handler, not by the worker.
     */
    public static final int WHAT_NOFITY_CHANNEL_PREPARED = 1;
    public static final int WHAT_NOFITY_SYNC_COMPLETE = 2;
    /**
     * Codes handled by WorkHanlder on the background thread; the two sets of values overlap, so
     * each code only has meaning on its own handler.
     */
    public static final int WORK_WHAT_INT_DATA = 1;
    public static final int WORK_WHAT_HANDLE_CHANNEL_RESULT = 2;
    public static final int WORK_WHAT_SYNC_EPG = 3;
    public static final int WORK_WHAT_HANDLE_EPG_RESULT = 4;
    public static final int WORK_WHAT_ADD_CHANNEL_PREPARED_LISTENER = 5;
    public static final int WORK_WHAT_SYNC_ALL_EPG = 6;
    /**
     * 30 minutes in milliseconds (1,800,000), the period of the full EPG refresh.
     */
    private static final int SYNC_ALL_EPG_INTERVAL_TIME = 30 * 60 * 1000;

    public interface OnChannelPreparedListener {
        public void onChannelPrepared(PollDataManager manager);
    }

    public interface OnEpgSyncCompleteListener {
        public void onEpgSyncCompleteListener(PollDataManager manager, String channelIds);
    }

    /**
     * Listeners here are one-shot: notifyChannelPrepared calls every registered listener and then
     * empties the list.
     */
    private List<OnChannelPreparedListener> mOnChannelPreparedListeners = new ArrayList<OnChannelPreparedListener>();

    /**
     * Built with the no-argument Handler constructor, so it is bound to the looper of the thread
     * that constructs the singleton; listener callbacks arrive on that thread.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case WHAT_NOFITY_CHANNEL_PREPARED:
                    notifyChannelPrepared();
                    break;
                case WHAT_NOFITY_SYNC_COMPLETE:
                    notifySyncEpgComplete((SyncEpgObejct) msg.obj);
                    break;
            }
        }
    };

    private Gson mGson = new Gson();

    private HandlerThread mHandlerThread = new HandlerThread("pollManager");

    /**
     * Receives every network, parsing and database step, so those run one at a time in message
     * order on the single pollManager thread.
     */
    private WorkHanlder mWorkHanlder;

    private PollDataManager() {
        // The thread must be started before getLooper, which waits until the thread's looper
        // exists.
        mHandlerThread.start();
        mWorkHanlder = new WorkHanlder(mHandlerThread.getLooper());
        initData();

    }

    public static PollDataManager getInstance() {
        return INSTANCE;
    }

    /**
     * Removing pending messages before re-posting keeps at most one queued channel fetch and one
     * queued full refresh, so repeated calls only restart the delays (2 s and 30 min).
     */
    public void initData() {
        mWorkHanlder.removeMessages(WORK_WHAT_INT_DATA);
        mWorkHanlder.sendEmptyMessageDelayed(WORK_WHAT_INT_DATA, 2000);
        mWorkHanlder.removeMessages(WORK_WHAT_SYNC_ALL_EPG);
        mWorkHanlder.sendEmptyMessageDelayed(WORK_WHAT_SYNC_ALL_EPG, SYNC_ALL_EPG_INTERVAL_TIME);
    }

    private void notifyChannelPrepared() {
        for (OnChannelPreparedListener l : mOnChannelPreparedListeners) {
            l.onChannelPrepared(PollDataManager.this);
        }
        mOnChannelPreparedListeners.clear();
    }

    /**
     * Runs on mHandler's thread and passes back the same comma-separated id string that was
     * requested.
     */
    private void notifySyncEpgComplete(SyncEpgObejct syncEpgObejct) {
        OnEpgSyncCompleteListener l = syncEpgObejct.getCompleteListener();
        if (l != null) {
            l.onEpgSyncCompleteListener(PollDataManager.this, syncEpgObejct.channelIds);
        }
    }

    /**
     * After adding, the worker checks whether channel rows already exist; if none do, the listener
     * waits until handleSyncChannelResult has stored the list and repeats the check.
     */
    public void addOnChannelPreparedListener(OnChannelPreparedListener l) {
        mOnChannelPreparedListeners.add(l);
        mWorkHanlder.sendEmptyMessage(WORK_WHAT_ADD_CHANNEL_PREPARED_LISTENER);
    }

    public void removeOnChannelPreparedListener(OnChannelPreparedListener l) {
        mOnChannelPreparedListeners.remove(l);
    }

    /**
     * Queues an EPG fetch for the given comma-separated channel ids at once; the listener is told
     * when the result has been processed or the fetch failed.
     */
    public void syncEpg(String channelIds, OnEpgSyncCompleteListener l) {
        SyncEpgObejct epgObejct = new SyncEpgObejct();
        epgObejct.setChannelIds(channelIds);
        epgObejct.setCompleteListener(l);
        Message msg = mWorkHanlder.obtainMessage(WORK_WHAT_SYNC_EPG, epgObejct);
        mWorkHanlder.sendMessage(msg);
    }

    /**
     * Reading a single row is enough to learn whether the channel table is non-empty; an empty
     * table sends no notification.
     */
    private void handleAddOnChannelPreparedListener() {
        Criteria c = getSession().createCriteria(LBChannelData.class);
        c.setMaxResults(1);
        List<LBChannelData> list = c.list();
        if (list != null && list.size() > 0) {
            mHandler.sendEmptyMessage(WHAT_NOFITY_CHANNEL_PREPARED);
        }
    }

    /**
     * On success the parsed channel list is handed back to the worker as
     * WORK_WHAT_HANDLE_CHANNEL_RESULT.
     */
    private void hanldeInitData() {
        HttpUtils hutils = new HttpUtils();
        String url = "http://api.pollhost.example/tvbox/lbChannel";
        hutils.send(HttpRequest.HttpMethod.POST, url, new RequestCallBack<String>() {

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                if (responseInfo == null) {
                    // A missing or empty response is handled like a network failure, so the fetch
                    // is retried.
                    onFailure(null, null);
                    return;
                }

                String data = responseInfo.result;
                if (TextUtils.isEmpty(data)) {
                    onFailure(null, null);
                } else {
                    LBChannelList channelList = HttpParser.parser(data, LBChannelList.class);
                    // If the body does not parse or carries no data list, nothing is posted and no
                    // retry is scheduled.
                    if (channelList != null) {
                        ArrayList<LBChannel> tmList = channelList.getData();
                        if (tmList != null) {
                            mWorkHanlder.obtainMessage(WORK_WHAT_HANDLE_CHANNEL_RESULT, tmList).sendToTarget();
                        }
                    }
                }

            }

            @Override
            public void onFailure(HttpException error, String msg) {
                // Retries the channel fetch every 3 seconds until a response arrives.
                mWorkHanlder.removeMessages(WORK_WHAT_INT_DATA);
                mWorkHanlder.sendEmptyMessageDelayed(WORK_WHAT_INT_DATA, 3000);
            }
        });
    }

    /**
     * Requests schedule data for the batch of channel ids at the quality level stored in
     * preferences (0 if unset).
     */
    private void handleSyncEpg(final SyncEpgObejct syncEpgObejct) {
        int quality = SharedPref.getInt("setting_key_quality", 0);
        HttpUtils hutils = new HttpUtils();
        String url = "http://api.pollhost.example/tvbox/lbPlayData" + "?tagIds=" + syncEpgObejct.getChannelIds() + "&level=" + quality;
        hutils.send(HttpRequest.HttpMethod.POST, url, new RequestCallBack<String>() {

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                if (responseInfo == null) {
                    onFailure(null, null);
                    return;
                }

                String data = responseInfo.result;
                if (TextUtils.isEmpty(data)) {
                    onFailure(null, null);
                } else {
                    LBOrderList channelList = HttpParser.parser(data, LBOrderList.class);
                    if (channelList != null) {
                        LBOrderData orderData = channelList.getData();
                        if (orderData != null) {
                            // The parsed data travels back to the worker inside the same request
                            // object, which also carries the ids and listener.
                            syncEpgObejct.setData(orderData);
                            mWorkHanlder.obtainMessage(WORK_WHAT_HANDLE_EPG_RESULT, syncEpgObejct).sendToTarget();
                        }
                    }
                }

            }

            @Override
            public void onFailure(HttpException error, String msg) {
                // After 2 seconds the request object goes to the result step without data, so
                // handleSyncEpgResult only reports completion to the listener; the fetch is not
                // repeated here.
                Message message = mWorkHanlder.obtainMessage(WORK_WHAT_HANDLE_EPG_RESULT, syncEpgObejct);
                mWorkHanlder.sendMessageDelayed(message, 2000);
            }
        });
    }

    /**
     * Replaces the whole channel table in one transaction, then checks for pending listeners and
     * starts the batched EPG sync.
     */
    private void handleSyncChannelResult(List<LBChannel> channelList) {
        Session session = getSession();
        session.beginTransaction();
        try {
            SQLiteDatabase db = (SQLiteDatabase) session.getConnection();
            db.execSQL("delete from lb_channel");
            if (channelList != null) {
                int size = channelList.size();
                for (int i = 0; i < size; i++) {
                    LBChannel lbCh = channelList.get(i);
                    // Links the channels into a ring so navigation wraps around: with three
                    // channels, channel 0 gets prev 2 and next 1, and channel 2 gets prev 1 and
                    // next 0. A single channel points to itself both ways.
                    int preIndex, nextIndex;
                    preIndex = i - 1;
                    nextIndex = i + 1;
                    if (i == 0) {
                        preIndex = size - 1;
                    }
                    if (i == size - 1) {
                        nextIndex = 0;
                    }
                    lbCh.setPrevId(channelList.get(preIndex).getTagid());
                    lbCh.setNextId(channelList.get(nextIndex).getTagid());

                    LBChannelData channelData = new LBChannelData();
                    channelData.setTitle(lbCh.getTitle());
                    String tagid = lbCh.getTagid();
                    channelData.setChannelId(tagid);
                    // The full channel object, with its prev/next ids, is stored as JSON; title
                    // and channel id are copied into their own columns so they can be queried.
                    channelData.setData(mGson.toJson(lbCh));
                    session.save(channelData);
                }
            }
            session.setTransactionSuccessful();
            // Observers of the channel URI are told only when the transaction body reached this
            // point.
            TvApplication.getInstance().getContentResolver().notifyChange(DataProvider.URI_LB_CHANNEL, null);
        } catch (Exception e) {
        } finally {
            session.endTransaction();
        }

        // Stored channels now release any listeners registered before the data existed.
        handleAddOnChannelPreparedListener();

        handleSyncAllEpg();

    }

    /**
     * Expands the server's repeating program order into concrete time slots and rewrites lb_epg
     * for every channel in the response.
     */
    private void handleSyncEpgResult(SyncEpgObejct syncEpgObejct) {
        LBOrderData orderData = syncEpgObejct.getData();
        if (orderData == null) {
            notifyUIThreadSyncComplete(syncEpgObejct);
            return;
        }
        Session session = getSession();
        int begTime = orderData.getBegTime();
        int serverTime = orderData.getServerTime();

        // Offset in seconds between server and device clocks, later used by getServerTime; for
        // example a server time of 1000 and a local time of 990 store 10.
        int diffTime = (int) (serverTime - System.currentTimeMillis() / 1000);
        SpConfig.saveServerDiffTime(diffTime);
        try {
            session.beginTransaction();

            List<LBOrder> lbOrder = orderData.getList();
            if (lbOrder == null) {
                return;
            }
            SQLiteDatabase db = (SQLiteDatabase) session.getConnection();
            // Drops every row that ended more than five hours (18,000 s) before the server time,
            // including rows of channels not in this response.
            db.delete("lb_epg", "endTime < ? ", new String[]{String.valueOf(serverTime - 5 * 60 * 60)});
            for (LBOrder lbo : lbOrder) {
                ArrayList<LBChannelOrder> usOrder = lbo.getList();
                // Channels with an empty order keep their existing rows; the others have all their
                // rows deleted and rebuilt.
                if (usOrder == null || usOrder.size() <= 0) {
                    continue;
                }
                String channelId = lbo.getTagId();
                db.delete("lb_epg", "channelId = ?", new String[]{channelId});
                int usOrderSize = usOrder.size();
                int count = 0;
                // Slot times accumulate from begTime: with begTime 1000 and durations 600 and 300,
                // the slots are 1000–1600 and 1600–1900.
                int preTime = begTime;
                for (int o = 0; o < usOrderSize; o++) {
                    LBChannelOrder co = usOrder.get(o);
                    // Every entry is rewritten here, before the time check, so later repeats of
                    // the same objects in the second loop already have their expanded sites.
                    reWriteSite(co);
                    int startTime = preTime;
                    int endTime = preTime + co.getDuration();
                    preTime = endTime;
                    // Slots that ended at or before the server time are skipped but still advance
                    // the running time.
                    if (endTime <= serverTime) {
                        continue;
                    }
                    saveEpgData(session, channelId, co, startTime, endTime);
                    count++;
                    // This pass stops after 61 saved slots; the count then blocks the second loop.
                    if (count > 60) {
                        break;
                    }
                }

                // Repeats the whole order, starting where the first pass ended, until the schedule
                // reaches twelve hours (43,200 s) past the server time or 60 slots have been saved
                // in total.
                int toTime = serverTime + 12 * 3600;
                while (preTime < toTime && count < 60) {
                    for (int o = 0; o < usOrderSize; o++) {
                        LBChannelOrder co = usOrder.get(o);
                        int startTime = preTime;
                        preTime = preTime + co.getDuration();
                        if (preTime > serverTime) {
                            saveEpgData(session, channelId, co, startTime, preTime);
                            count++;
                        }
                        // Stops in the middle of a repetition once a slot ends beyond the
                        // twelve-hour horizon.
                        if (preTime > toTime) {
                            break;
                        }
                    }
                }

            }
            session.setTransactionSuccessful();
            TvApplication.getInstance().getContentResolver().notifyChange(DataProvider.URI_LB_CHANNEL, null);
        } catch (Exception e) {

        } finally {
            try {
                session.endTransaction();
            } catch (Exception ex) {

            }

        }

        // The listener is notified whether or not the writes succeeded.
        notifyUIThreadSyncComplete(syncEpgObejct);

    }

    /**
     * Stamps the order entry with its slot before serializing it, so the stored JSON holds the
     * times of this occurrence even when the same object is reused for later repeats.
     */
    private void saveEpgData(Session session, String channelId, LBChannelOrder co, int startTime, int endTime) {
        co.setStartTime(startTime);
        co.setEndTime(endTime);
        co.setChannelId(channelId);
        LBEpgData epgData = new LBEpgData();
        epgData.setStartTime(startTime);
        epgData.setEndTime(endTime);
        epgData.setTitle(co.getTitle());
        epgData.setChannelId(channelId);
        epgData.setData(mGson.toJson(co));
        session.save(epgData);
    }

    /**
     * Splits all stored channel ids into comma-separated batches and queues one delayed EPG
     * request per batch, spacing batches by the interval below.
     */
    private void handleSyncAllEpg() {
        Criteria c = getSession().createCriteria(LBChannelData.class);
        List<LBChannelData> channelList = c.list();
        if (channelList == null) {
            return;
        }
        final int MAX_TAG = 9;
        int channelSize = channelList.size();
        if (channelSize > 0) {
            int delay = 5000;
            final int TIME_INTERNAL = 15000; //每批频道epg请求之间的时间间隔
            StringBuilder channelIdBuilder = new StringBuilder();
            for (int i = 0; i < channelSize; i++) {
                if (i > 0) {
                    channelIdBuilder.append(",");
                }
                channelIdBuilder.append(channelList.get(i).getChannelId());
                // A batch is sent at i = 9, 18, 27 and so on, so the first batch holds ids 0–9
                // (ten ids) and later ones nine. With 25 channels: ids 0–9 after 20 s, 10–18 after
                // 35 s, 19–24 after 50 s.
                if (i % MAX_TAG == 0 && i > 0) {
                    String channelIds = channelIdBuilder.toString();
                    sendSyncEpgMsg(channelIds, delay += TIME_INTERNAL);
                    // The next batch begins with the separator appended for i > 0, which
                    // sendSyncEpgMsg strips.
                    channelIdBuilder = new StringBuilder();
                }
            }
            // When the channel count ends exactly on a batch boundary this string is empty, and
            // sendSyncEpgMsg sends nothing.
            String channelIds = channelIdBuilder.toString();
            sendSyncEpgMsg(channelIds, delay += TIME_INTERNAL);
        }
    }

    /**
     * Requests queued here have no listener, so their completion notifies no one.
     */
    private void sendSyncEpgMsg(String channelIds, int delay) {
        if (!TextUtils.isEmpty(channelIds)) {
            if (channelIds.startsWith(",")) {
                channelIds = channelIds.substring(1);
            }
            SyncEpgObejct epgObejct = new SyncEpgObejct();
            epgObejct.setChannelIds(channelIds);
            Message msg = mWorkHanlder.obtainMessage(WORK_WHAT_SYNC_EPG, epgObejct);
            mWorkHanlder.sendMessageDelayed(msg, delay);
        }
    }

    /**
     * Requests without a listener skip the trip to the notifying handler.
     */
    private void notifyUIThreadSyncComplete(SyncEpgObejct syncEpgObejct) {
        if (syncEpgObejct.completeListener == null) {
            return;
        }
        mHandler.obtainMessage(WHAT_NOFITY_SYNC_COMPLETE, syncEpgObejct).sendToTarget();
    }

    /**
     * Replaces the entry's sites with one site per quality, named site-quality, for example "A"
     * with quality "HD" becomes "A-HD". A quality with an empty name keeps the site name. A site
     * without qualities is copied with an empty key, and a null site list becomes an empty one.
     */
    private void reWriteSite(LBChannelOrder co) {
        List<LBSite> sites = co.getSites();
        ArrayList<LBSite> newSites = new ArrayList<LBSite>();
        if (sites != null) {
            for (LBSite site : sites) {
                List<Quality> qList = site.getQuality();
                if (qList != null && qList.size() > 0) {
                    for (Quality q : qList) {
                        LBSite newLbSite = new LBSite();
                        String qName = site.getName();
                        if (!TextUtils.isEmpty(q.getName())) {
                            qName = qName.concat("-").concat(q.getName());
                        }
                        newLbSite.setName(qName);
                        newLbSite.setXstm(co.getXstm());
                        newLbSite.setSite(site.getSite());
                        newLbSite.setKey(q.getKey());
                        newLbSite.setDEFAULT(q.getDEFAULT());
                        newSites.add(newLbSite);
                    }
                } else {
                    LBSite newLbSite = new LBSite();
                    newLbSite.setName(site.getName());
                    newLbSite.setXstm(co.getXstm());
                    newLbSite.setSite(site.getSite());
                    newLbSite.setKey("");
                    newSites.add(newLbSite);
                }
            }
        }
        co.setSites(newSites);
    }

    private Session getSession() {
        return TvApplication.getInstance().getSession();
    }

    /**
     * Device time in seconds plus the last offset saved by handleSyncEpgResult, giving an estimate
     * of the server clock.
     */
    public int getServerTime() {
        int diffTime = SpConfig.getServerDiffTime();
        int serverTime = (int) (diffTime + System.currentTimeMillis() / 1000);
        return serverTime;
    }

    /**
     * Finds the stored slot whose range contains the given time (start inclusive, end exclusive)
     * and rebuilds the order entry from its JSON. Returns null when the channel has no such slot.
     */
    public static LBChannelOrder findLBChannelOrderByTime(Session session, String channelId, int currentTime) {
        Criteria c = session.createCriteria(LBEpgData.class);
        c.add(Restrictions.eq("channelId", channelId));
        c.add(Restrictions.le("startTime", currentTime));
        c.add(Restrictions.gt("endTime", currentTime));
        c.setMaxResults(1);
        LBEpgData epgData = (LBEpgData) c.uniqueResult();
        if (epgData != null) {
            return new Gson().fromJson(epgData.getData(), LBChannelOrder.class);
        }
        return null;
    }

    /**
     * Carries one EPG request through the worker: ids and listener at queue time, response data
     * once the fetch succeeds.
     */
    private static class SyncEpgObejct {
        private String channelIds;
        private OnEpgSyncCompleteListener completeListener;
        private LBOrderData data;

        public String getChannelIds() {
            return channelIds;
        }

        public void setChannelIds(String channelIds) {
            this.channelIds = channelIds;
        }

        public OnEpgSyncCompleteListener getCompleteListener() {
            return completeListener;
        }

        public void setCompleteListener(OnEpgSyncCompleteListener completeListener) {
            this.completeListener = completeListener;
        }

        public LBOrderData getData() {
            return data;
        }

        public void setData(LBOrderData data) {
            this.data = data;
        }

    }

    /**
     * Runs on the pollManager thread and routes each work code to its handler method.
     */
    private class WorkHanlder extends Handler {

        public WorkHanlder(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case WORK_WHAT_INT_DATA:
                    hanldeInitData();
                    break;
                case WORK_WHAT_ADD_CHANNEL_PREPARED_LISTENER:
                    handleAddOnChannelPreparedListener();
                    break;
                case WORK_WHAT_SYNC_ALL_EPG:
                    handleSyncAllEpg();
                    // Each full refresh re-posts itself, keeping a 30-minute cycle with only one
                    // pending refresh.
                    this.removeMessages(WORK_WHAT_SYNC_ALL_EPG);
                    this.sendEmptyMessageDelayed(WORK_WHAT_SYNC_ALL_EPG, SYNC_ALL_EPG_INTERVAL_TIME);
                    break;
                case WORK_WHAT_SYNC_EPG:
                    SyncEpgObejct epgObejct = (SyncEpgObejct) msg.obj;
                    handleSyncEpg(epgObejct);
                    break;
                case WORK_WHAT_HANDLE_EPG_RESULT:
                    handleSyncEpgResult((SyncEpgObejct) msg.obj);
                    break;
                case WORK_WHAT_HANDLE_CHANNEL_RESULT:
                    handleSyncChannelResult((List<LBChannel>) msg.obj);
                    break;
            }
        }

    }

}
