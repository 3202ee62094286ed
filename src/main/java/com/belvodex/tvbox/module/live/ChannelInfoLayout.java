/*
 * Auto-hiding banner that, for a given channel, shows its padded number and name plus the titles
 * and HH:mm time ranges of the current and next programme. The view references are looked up once
 * after inflation. showChannelInfo then shows the layout, fills the channel fields, queries stored
 * Epg rows for the channel and writes the results, or placeholders, into the four programme
 * fields.
 */
package com.belvodex.tvbox.module.live;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.belvodex.tvbox.R;
import com.belvodex.tvbox.module.live.model.Channel;
import com.belvodex.tvbox.module.live.model.Epg;
import com.belvodex.tvbox.system.Application;
import com.belvodex.tvbox.utils.LogUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import org.cherry.persistence.Criteria;

public class ChannelInfoLayout extends AutoHideLinearLayout {

    private TextView channelIdView;
    private TextView channelNameView;
    private TextView currentEpgNameView;
    private TextView currentEpgTimeView;
    private TextView nextEpgNameView;
    private TextView nextEpgTimeView;
    /**
     * Formats in the device's default time zone; SimpleDateFormat is not thread safe, and this
     * instance is used only inside showChannelInfo.
     */
    private SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm");
    public ChannelInfoLayout(Context context) {
        super(context);
    }

    public ChannelInfoLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ChannelInfoLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // The inflated layout must contain children with these IDs; until inflation finishes, all
        // six fields are null.
        channelIdView = (TextView)findViewById(R.id.channel_id_tv);
        channelNameView = (TextView)findViewById(R.id.channel_name_tv);
        currentEpgNameView = (TextView)findViewById(R.id.current_epg_name_tv);
        currentEpgTimeView = (TextView)findViewById(R.id.current_epg_time_tv);
        nextEpgNameView = (TextView)findViewById(R.id.next_epg_name_tv);
        nextEpgTimeView = (TextView)findViewById(R.id.next_epg_time_tv);
    }

    public void showChannelInfo(Channel channel) {
        this.show();
        if (channelNameView != null && channelNameView != null) {
            try{
                // A numeric ID is zero-padded to three digits, so "7" becomes "007" and "1234"
                // stays "1234"; a non-numeric ID is logged and the ID view keeps its previous
                // text.
                int id = Integer.parseInt(channel.getId());
                channelIdView.setText(String.format("%03d", id));
            }catch(Exception e){
                LogUtils.logError("ChannelInfoLayout", e);
            }
            channelNameView.setText(channel.getName());
        }
        int now = ChannelManager.getInstance().getCurrentTime();

        // Current and next programme: the first two entries that have not ended yet
        Criteria criteria = Application.getInstance().getSession().createCriteria(Epg.class);
        // Guide rows are matched against the channel's name, not its ID.
        criteria.add(org.cherry.persistence.criterion.Restrictions.eq("channelId", channel.getName()));
        // endTime >= now keeps the programme airing now plus later ones; sorting by startTime and
        // capping the result at two yields the current programme, then the next.
        criteria.add(org.cherry.persistence.criterion.Restrictions.ge("endTime", now));
        criteria.addOrder(org.cherry.persistence.criterion.Order.asc("startTime"));
        criteria.setMaxResults(2);
        List<Epg> epgList = criteria.list();
        // With no rows, both title fields show the placeholder and both time fields stay empty;
        // with one row, only the current slot is filled.
        String t1 = "暂无节目单信息"; String t2 = "";
        String t3 = "暂无节目单信息"; String t4 = "";
        for(int i = 0; i < epgList.size(); i++){
            Epg epg = epgList.get(i);
            switch(i){
                case 0:
                    t1 = epg.getTitle();
                    // Start and end times are epoch seconds scaled to milliseconds for Date; the
                    // long literal 1000l makes the product a long, so int times cannot overflow.
                    t2 = String.format("%s - %s", timeFormat.format(new Date(epg.getStartTime() * 1000l)),
                            timeFormat.format(new Date(epg.getEndTime() * 1000l)));
                    break;
                case 1:
                    t3 = epg.getTitle();
                    t4 = String.format("%s - %s", timeFormat.format(new Date(epg.getStartTime() * 1000l)),
                            timeFormat.format(new Date(epg.getEndTime() * 1000l)));
                    break;
            }
        }
        currentEpgNameView.setText(t1);
        currentEpgTimeView.setText(t2);
        nextEpgNameView.setText(t3);
        nextEpgTimeView.setText(t4);
    }
}
