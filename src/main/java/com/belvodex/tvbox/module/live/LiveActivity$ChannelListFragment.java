package com.belvodex.tvbox.module.live;

import android.database.Cursor;
import android.os.Bundle;
import android.provider.BaseColumns;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.belvodex.tvbox.R;
import com.belvodex.tvbox.module.live.model.Channel;
import com.belvodex.tvbox.provider.DataProvider;

import java.util.HashMap;
import java.util.Map;

/**
 * Channel list whose rows are grouped by category. Focus in the list drives the category highlight
 * in the host, and vice versa.
 */
public class LiveActivity$ChannelListFragment extends Fragment implements LoaderManager.LoaderCallbacks<Cursor>,
        AdapterView.OnItemClickListener, AdapterView.OnItemSelectedListener {

    /**
     * Column indexes below follow this order; COL_CHANNEL_ID (5) reads live_channel.channelId,
     * used as the channel id.
     */
    private static final String[] CHANNEL_PROJECTION = new String[]{BaseColumns._ID, "name", "data",
            "categoryId", "favorite", "live_channel.channelId", "live_epg.title"};
    public static int COL_NAME = 1;
    public static int COL_DATA = 2;
    public static int COL_CATEGORY_ID = 3;
    public static int COL_FAVORITE = 4;
    public static int COL_CHANNEL_ID = 5;
    public static int COL_EPG_TITLE = 6;
    /**
     * Maps are rebuilt aside and swapped whole, so readers see a complete old or new map.
     */
    private volatile Map<String, Integer> channelPositions = new HashMap<String, Integer>();
    private volatile Map<String, Integer> categoryFirstPositions = new HashMap<String, Integer>();
    private ListView channelList;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        getLoaderManager().initLoader(0, null, this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        channelList = (ListView) inflater.inflate(R.layout.live_channel_list, null);
        channelList.setOnItemClickListener(this);
        channelList.setOnItemSelectedListener(this);
        channelList.setAdapter(new ChannelAdapter(getActivity()));
        return channelList;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        FragmentActivity activity = getActivity();
        if (activity instanceof LiveHost) {
            Cursor cursor = (Cursor) parent.getItemAtPosition(position);
            if (cursor != null) {
                // Builds the Channel from the row's JSON data column, with its saved source index.
                String data = cursor.getString(COL_DATA);
                Channel channel = LiveActivity.parseChannel(getActivity(), data);
                ((LiveHost) activity).onChannelSelected(channel);
            }
        }
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        return new ChannelCursorLoader(this, getActivity(), DataProvider.CHANNEL_URI,
                CHANNEL_PROJECTION, null, channelQueryArgs(""), null, "");
    }

    private String[] channelQueryArgs(String keyword) {
        String version = String.valueOf(ChannelManager.getInstance().getVersion());
        // The ChannelManager version is passed four times as selection arguments.
        return new String[]{version, version, version, version};
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        ChannelAdapter adapter = (ChannelAdapter) channelList.getAdapter();
        Cursor oldCursor = adapter.getCursor();
        buildPositionMaps(data);
        adapter.swapCursor(data);
        if (oldCursor == null) {
            scrollToCurrentChannel();
        }
    }

    // Maps each channel key to its row, and each category to its first row
    private void buildPositionMaps(Cursor cursor) {
        if (cursor != null) {
            Map<String, Integer> newChannelPositions = new HashMap<String, Integer>();
            Map<String, Integer> newCategoryPositions = new HashMap<String, Integer>();
            int count = cursor.getCount();
            String lastCategoryId = "";
            for (int i = 0; i < count; i++) {
                if (cursor.moveToPosition(i)) {
                    String channelId = cursor.getString(COL_CHANNEL_ID);
                    String categoryId = cursor.getString(COL_CATEGORY_ID);
                    newChannelPositions.put(ChannelManager.makeKey(categoryId, channelId), i);
                    // Assumes rows grouped by category: A,A,B,B gives A→0, B→2. A category
                    // recurring later gets that later run's start.
                    if (i == 0 || !categoryId.equals(lastCategoryId)) {
                        newCategoryPositions.put(categoryId, i);
                    }
                    lastCategoryId = categoryId;
                }
            }
            channelPositions = newChannelPositions;
            categoryFirstPositions = newCategoryPositions;
        }
    }

    public void scrollToCurrentChannel() {
        FragmentActivity activity = getActivity();
        if (activity instanceof LiveHost) {
            Channel channel = ((LiveHost) activity).getCurrentChannel();
            if (channel != null) {
                String channelId = channel.getId();
                Integer position = channelPositions.get(ChannelManager.makeKey(channel.getCategoryId(), channelId));
                if (position != null) {
                    channelList.setSelection(position.intValue());
                    // Takes focus only when the list is visible.
                    if (channelList.getVisibility() == View.VISIBLE) {
                        focusChannelList();
                    }
                }
            }
        }
    }

    public void scrollToCategory(String categoryId) {
        // Skipped while the channel list has focus, so its own selection echoing back through
        // selectCategory doesn't jump to the category's first row.
        if (channelList != null && !channelList.isFocused()) {
            Integer position = categoryFirstPositions.get(categoryId);
            if (position != null) {
                channelList.setSelection(position.intValue());
            }
        }
    }

    public void scrollToChannel(String channelId) {
        if (channelList != null) {
            Integer position = channelPositions.get(channelId);
            if (position != null) {
                channelList.setSelection(position.intValue());
            }
        }
    }

    public void focusChannelList() {
        if (channelList != null) {
            channelList.requestFocus();
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        ChannelAdapter channelAdapter = (ChannelAdapter) channelList.getAdapter();
        channelAdapter.swapCursor(null);
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // Only user moves in the focused list update the category, not programmatic setSelection.
        if (parent.isFocused()) {
            Cursor cursor = (Cursor) parent.getItemAtPosition(position);
            ((LiveHost) getActivity()).selectCategory(cursor.getString(COL_CATEGORY_ID));
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }
}
