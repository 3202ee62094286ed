/*
 * Shows search results under a video tab and an actor tab, each backed by its own ListView and
 * adapter, plus an empty view and a text giving the row count of the visible list. Child views and
 * adapters are bound in onFinishInflate, so this view must be inflated from a layout holding these
 * ids before any setter runs. setResults fills both adapters and picks the visible tabs from their
 * counts; focusing a tab then selects it and swaps in its list. keepListState, shared by the tab
 * listeners and showVideoList, decides whether showing the video list keeps its position or jumps
 * to the top.
 */
package com.belvodex.tvbox.module.search.view;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belvodex.tvbox.R;
import com.belvodex.tvbox.model.FindVideoItem;
import com.belvodex.tvbox.model.PersonItem;
import com.belvodex.tvbox.module.search.ActorWorksActivity;
import com.belvodex.tvbox.module.search.adapter.SearchResultActorAdapter;
import com.belvodex.tvbox.module.search.adapter.SearchResultVideoAdapter;

import java.util.List;

public class SearchResultView extends RelativeLayout
{
    private final static String TAG = "SRCH_" + SearchResultView.class.getSimpleName();

    private ListView mVideoResultListView;
    private View mVideoTab;
    private ListView mActorResultListView;
    private View mActorTab;
    private View mEmptyView;

    private SearchResultVideoAdapter mVideoAdapter;
    private SearchResultActorAdapter mActorAdapter;
    private TextView mSearchCountView;
    /**
     * When true, showVideoList leaves the video list's position and data alone; when false, it
     * resets the selection to row 0 and may refresh both adapters first.
     */
    private boolean keepListState = true;

    public SearchResultView(Context context)
    {
        super(context);
    }

    public SearchResultView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    public SearchResultView(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
    }

    /**
     * The constructors do nothing beyond the superclass, so every view and adapter field stays
     * null until inflation finishes here.
     */
    @Override
    protected void onFinishInflate()
    {
        super.onFinishInflate();

        mSearchCountView = (TextView)findViewById(R.id.search_result_count_text);

        mActorTab = findViewById(R.id.search_result_tab_actor);
        mActorTab.setOnFocusChangeListener(new OnFocusChangeListener()
        {
            public void onFocusChange(View v, boolean hasFocus)
            {
                if (hasFocus)
                {
                    // After the actor tab takes focus, the next focus on the video tab runs
                    // selectVideoTab(true), which refreshes both adapters and puts the video list
                    // back at row 0.
                    keepListState = false;
                    selectActorTab(true);
                }
            }
        });

        mVideoTab = findViewById(R.id.search_result_tab_video);
        mVideoTab.setOnFocusChangeListener(new OnFocusChangeListener()
        {
            public void onFocusChange(View v, boolean hasFocus)
            {
                if (hasFocus)
                {
                    // With keepListState true this only swaps in the video list, keeping its
                    // scroll position and data.
                    selectVideoTab(true);
                }
                else
                {
                    // Hand focus back to the last focused item of the video list
                    View lastFocusedRow=mVideoAdapter.getAncestorFocusView();
                    // When the video tab loses focus, focus goes back to the row the adapter last
                    // recorded, and the list scrolls to that row's position. If that row's tag is not a
                    // view holder, the exception is swallowed and focus stays wherever the system
                    // put it.
                    mVideoResultListView.clearFocus();
                    if(lastFocusedRow!=null){
                        try{
                            SearchResultVideoAdapter.SRViewHolder vh = (SearchResultVideoAdapter.SRViewHolder)lastFocusedRow.getTag();
                            int pos = vh.pos;
                            mVideoResultListView.setSelection(pos);
                            lastFocusedRow.requestFocus();
                        }catch(Exception e){}
                    }
                }
            }
        });

        mVideoTab.setOnKeyListener(new OnKeyListener()
        {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event)
            {
                String msg = "Tab[" + 1 + "]-----mVideoTab OnKey:" + event.toString();
                // A left press on the video tab sets the flag so that coming back to the video
                // list keeps it as it was; returning false lets the press still move focus.
                if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_DPAD_LEFT)
                {
                    keepListState = true;
                }
                return false;
            }
        });

        mVideoResultListView = (ListView)findViewById(R.id.search_result_video_list);
        // Lets views inside a row take focus, as the video tab's focus-loss handler needs when it
        // refocuses a recorded row.
        mVideoResultListView.setItemsCanFocus(true);
        
        mVideoAdapter = new SearchResultVideoAdapter(getContext());
        mVideoAdapter.setRootView(this);
        mVideoAdapter.setListView(mVideoResultListView);
        mVideoResultListView.setAdapter(mVideoAdapter);
        mVideoAdapter.setNextFocusResId(R.id.search_result_tab_video);

        mActorResultListView = (ListView)findViewById(R.id.search_result_actor_list);
        mActorAdapter = new SearchResultActorAdapter(getContext());
        mActorResultListView.setAdapter(mActorAdapter);
        mActorAdapter.setNextFocusResId(R.id.search_result_tab_actor);
        // Clicking an actor opens ActorWorksActivity, passing the person's keyword under the "kw"
        // extra.
        mActorResultListView.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int pos, long id)
            {
                PersonItem item = (PersonItem)mActorAdapter.getItem(pos);
                Intent intent = new Intent(getContext(), ActorWorksActivity.class);
                intent.putExtra("kw", item.getKeyword());
                getContext().startActivity(intent);
            }
        });

        mEmptyView = findViewById(R.id.search_result_empty_view);
    }

    public void setVideoResults(List<FindVideoItem> results)
    {
        mVideoAdapter.setDataList(results);
    }

    public void setActorResults(List<PersonItem> results)
    {
        mActorAdapter.setDataList(results);
    }

    /**
     * for search result
     * 
     * @param videoResults
     * @param actorResults
     */
    public void setResults(List<FindVideoItem> videoResults, List<PersonItem> actorResults)
    {
        //keep current position when search
        keepListState = true;
        // Both adapters are filled before the selection reset and onDataSetChanged, because the
        // tab choice reads their counts.
        setVideoResults(videoResults);
        setActorResults(actorResults);
        mVideoResultListView.setSelection(0);

        onDataSetChanged();
    }

    /**
     * for hotword result style
     * 
     * @param isHotWord
     */
    public void setHotWordMode(boolean isHotWord)
    {
        // Stores the flag, read back only through isHotWordMode, and passes it on to the video
        // adapter.
        this.isHotWordMode = isHotWord;
        mVideoAdapter.setHotWordMode(isHotWord);
    }

    private boolean isHotWordMode = false;

    public boolean isHotWordMode()
    {
        return isHotWordMode;
    }

    /**
     * Chooses the tab layout from the two adapter counts: 0 videos and 3 actors shows only the
     * actor tab, 5 and 0 only the video tab, 0 and 0 hides both tabs behind the empty view, and 5
     * and 3 shows both with video selected. A missing adapter counts as 0.
     */
    private void onDataSetChanged()
    {
        int videoResultCount = (mVideoAdapter != null ? mVideoAdapter.getCount() : 0);
        int actorResultCount = (mActorAdapter != null ? mActorAdapter.getCount() : 0);

        if (videoResultCount == 0 && actorResultCount > 0)
        { // Only actor tab exist.
            onlyActorTab();
        }
        else if (actorResultCount == 0 && videoResultCount > 0)
        { // Only video tab exist.
            onlyVideoTab();
        }
        else if (actorResultCount == 0 && videoResultCount == 0)
        { // Tab don't exist.
            emptyBothTab();
        }
        else
        { // Default tab mode.
            defaultVideoTab();
        }
    }

    /**
     * With a single tab, that tab is marked selected and its list shown without refreshing data;
     * the count check can still fall through to the empty view.
     */
    private void onlyVideoTab()
    {
        mVideoTab.setVisibility(View.VISIBLE);
        mVideoTab.setSelected(true);
        showVideoList(false, true);
        mActorTab.setVisibility(View.GONE);

    }

    /**
     * Same steps as onlyVideoTab, applied to the actor side.
     */
    private void onlyActorTab()
    {
        mActorTab.setVisibility(View.VISIBLE);
        mActorTab.setSelected(true);
        showActorList(false, true);
        mVideoTab.setVisibility(View.GONE);

    }

    private void emptyBothTab()
    {
        mVideoTab.setVisibility(View.GONE);
        mActorTab.setVisibility(View.GONE);
        showEmptyView();
    }

    /**
     * Both tabs are visible and the video tab is selected, passing false so the data just set is
     * shown as is.
     */
    private void defaultVideoTab()
    {
        mActorTab.setVisibility(View.VISIBLE);
        mVideoTab.setVisibility(View.VISIBLE);
        selectVideoTab(false);
    }

    /**
     * Marks the video tab selected and the actor tab not, then shows the video list; reloadData
     * only matters when keepListState is false.
     */
    private void selectVideoTab(boolean reloadData)
    {
        mVideoTab.setSelected(true);
        mActorTab.setSelected(false);
        showVideoList(reloadData, true);
    }

    private void selectActorTab(boolean reloadData)
    {
        mVideoTab.setSelected(false);
        mActorTab.setSelected(true);
        showActorList(reloadData, true);
    }

    /**
     * @param reloadData refresh data
     * @param checkCount whether check adapter count
     */
    private void showVideoList(boolean reloadData, boolean checkCount)
    {
        // With checkCount true and no video rows, the empty view replaces the list, for example
        // after new results with 0 videos.
        if (checkCount && (mVideoAdapter != null && mVideoAdapter.getCount() == 0))
        {
            showEmptyView();
        }
        else
        {
            if (!keepListState){
                //Load data when not keep the list state
                if (reloadData){
                    refreshList();
                }
                mVideoResultListView.setSelection(0);
            }
            // Hiding the other two views leaves only the video list visible, and showResultCount
            // relies on this to pick which count to show.
            mActorResultListView.setVisibility(View.GONE);
            mEmptyView.setVisibility(View.GONE);
            mVideoResultListView.setVisibility(View.VISIBLE);

            showResultCount();
        }
    }

    /**
     * @param reloadData refresh data
     * @param checkCount whether check adapter count
     */
    private void showActorList(boolean reloadData, boolean checkCount)
    {
        if (checkCount && (mActorAdapter != null && mActorAdapter.getCount() == 0))
        {
            showEmptyView();
        }
        else
        {
            // Unlike the video list, the actor list ignores keepListState: it always returns to
            // row 0, first refreshing both adapters when reloadData is true.
            if (reloadData)
            {
                refreshList();
            }
            mActorResultListView.setSelection(0);
            mEmptyView.setVisibility(View.GONE);
            mVideoResultListView.setVisibility(View.GONE);
            mActorResultListView.setVisibility(View.VISIBLE);

            showResultCount();
        }
    }

    private void showEmptyView()
    {
        mVideoResultListView.setVisibility(View.GONE);
        mActorResultListView.setVisibility(View.GONE);
        mEmptyView.setVisibility(View.VISIBLE);

        showResultCount();
    }

    /**
     * Refreshes both adapters even when only one list is being shown.
     */
    private void refreshList()
    {
        mVideoAdapter.refreshData();
        mActorAdapter.refreshData();
    }

    /**
     * Counts whichever list is visible, checking the actor list first, and formats that count with
     * R.string.search_count_text; when neither list is visible, as with the empty view, it shows
     * 0.
     */
    private void showResultCount()
    {
       String logMsg = "++showResultCount->";
        if (mSearchCountView != null)
        {
            logMsg += ("text not null;");

            String result = null;
            if (isVisibleView(mActorResultListView))
            {
                int count = mActorAdapter.getCount();
                logMsg += ("[人物]：" + count);
                result = getResources().getString(R.string.search_count_text, count);
            }
            else if (isVisibleView(mVideoResultListView))
            {
                int count = mVideoAdapter.getCount();
                logMsg += ("[作品]：" + count);
                result = getResources().getString(R.string.search_count_text, count);
            }
            else
            {
                logMsg += ("[Nothing]：" + 0);
                result = getResources().getString(R.string.search_count_text, 0);
            }

            if (result != null)
            {
                mSearchCountView.setText(result);
            }
        }
    }

    /**
     * A null view counts as not visible.
     */
    private boolean isVisibleView(View v)
    {
        return (v != null && v.getVisibility() == View.VISIBLE);
    }
}
