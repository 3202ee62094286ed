/*
 * Builds a TV home screen of four fixed posters and 31 numbered posters inside one wide inflated
 * layout, and turns remote-control focus, key and click events on them into calls on listeners set
 * by the owner. setData hands a list of CommendItem to setItemData, which tags each numbered
 * poster with its item, fills its title and description, and schedules its cover image to load
 * after a delay that grows with the index. Focus changes show or hide each poster's highlight
 * image, and down, left and right presses report a poster number or a horizontal move to the focus
 * and move listeners. A connectivity receiver is registered in the constructor and must be
 * unregistered through onDestroy. Clicking the player poster opens the poll player screen when the
 * network is up.
 */
package com.belvodex.tvbox.ui.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.os.Handler;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belvodex.tvbox.R;
import com.belvodex.tvbox.command.CommandRequest;
import com.belvodex.tvbox.command.HttpCallback;
import com.belvodex.tvbox.command.HttpRecvListener;
import com.belvodex.tvbox.command.HttpTagDispatch.HttpTag;
import com.belvodex.tvbox.http.HttpEngine.HttpCode;
import com.belvodex.tvbox.model.CommendItem;
import com.belvodex.tvbox.model.ImageType;
import com.belvodex.tvbox.model.PlayInfo;
import com.belvodex.tvbox.module.poll.PollDataManager;
import com.belvodex.tvbox.module.poll.PollPlayActivity;
import com.belvodex.tvbox.module.poll.model.LBChannel;
import com.belvodex.tvbox.module.poll.model.LBChannelOrder;
import com.belvodex.tvbox.player.FQMediaPlayer;
import com.belvodex.tvbox.player.PlayerManager;
import com.belvodex.tvbox.receiver.NetStatusReceiver;
import com.belvodex.tvbox.receiver.NetStatusReceiver.NetStateListener;
import com.belvodex.tvbox.utils.ImageLoader;
import com.belvodex.tvbox.utils.LogUtils;
import com.belvodex.tvbox.utils.NetMonitor;
import com.belvodex.tvbox.utils.NetworkUtils;
import com.belvodex.tvbox.utils.ToastUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Focus and key callbacks arrive through setOnFocusChangeListener(this) and
 * setOnKeyListener(this), so this class handles those events as well as the three interfaces
 * listed here.
 */
@SuppressLint("HandlerLeak")
public class HomePageView extends AbsHomePageView implements

View.OnClickListener, HttpCallback, HttpRecvListener {

    private String TAG = HomePageView.class.getSimpleName();

    /**
     * Fixed posters outside the numbered grid. History, search and collection get marker
     * CommendItems as tags in initView; the player poster gets no tag there.
     */
    private RelativeLayout posterHistory;
    private RelativeLayout posterSearch;
    private RelativeLayout posterCollection;
    private RelativeLayout posterPlayer;
    /**
     * Both listeners are set by the owner and may be null; each call site checks for null before
     * use.
     */
    private OnFocusMoveListener mOnFocusMoveListener;
    private OnHomePageItemClickListener mOnHomePageItemClickListener;
    /**
     * Poster number n (1 to 31) lives at index n-1. initView fills every slot. Each slot's tag is
     * the CommendItem shown there, or null until setItemData reaches it.
     */
    private RelativeLayout[] mViews = new RelativeLayout[31];
    /**
     * Items last passed to setData. Its size, capped at 31, bounds both setItemData and the image
     * callback loop.
     */
    private List<CommendItem> list = new ArrayList<CommendItem>();
    /**
     * Last position reported to mOnFocusMoveListener.moveDown. Numbered posters report 1 to 31
     * (the poster number, not the array index); history, search and collection report -1, -2 and
     * -3.
     */
    private int mCurPosition = 0;
    /**
     * Released and set back to null by exitPlayer.
     */
    private FQMediaPlayer mMediaPlayer = null;
    private PlayInfo playInfo = null;
    private NetStatusReceiver netReceiver = null;
    /**
     * Set to true by the receiver callback when a connectivity change reports network 0.
     */
    boolean netOff = false;
    private RelativeLayout container;
    /**
     * Highlight images for the fixed posters, shown while the matching poster has focus.
     */
    private ImageView mImgBgHistoryFocused;
    private ImageView mImgBgSearchFocused;
    private ImageView mImgBgCollectionFocused;
    private ImageView mImgBgPlayerFocused;
    
    
    
    private int oninfo_what = 0;

    public void setOnFocusMoveListener(OnFocusMoveListener listener) {
        mOnFocusMoveListener = listener;
    }

    /**
     * All view lookup, listener wiring and receiver registration happen here, so the context must
     * be able to register broadcast receivers.
     */
    public HomePageView(Context context) {
        super(context);
        initView();
        
    }

    public void setOnHomePageItemClickListener(
            OnHomePageItemClickListener listener) {
        mOnHomePageItemClickListener = listener;
    }

    /**
     * Returns the live array, not a copy, so callers see the tag changes made by setItemData.
     */
    public RelativeLayout[] getPosterItemViews() {
        return mViews;
    }

    /**
     * Moves focus to a fixed poster by code: -2 history, -3 search, -4 collection. Any other
     * value, including numbered positions, leaves focus where it is.
     */
    public void setFocusPoster(int position) {
        if (position == -2) {
            posterHistory.requestFocus();
        } else if (position == -3) {
            posterSearch.requestFocus();
        } else if (position == -4) {
            posterCollection.requestFocus();
        }
    }

    /** True while no poster holds an item yet. */
    public boolean isEmpty() {
        // A poster gets a tag only in setItemData, and a null list entry sets a null tag. This
        // therefore stays true until setData places at least one non-null item.
        for (RelativeLayout view : mViews) {
            if (view.getTag() != null) {
                return false;
            }
        }
        return true;
    }

    /**
     * Returns the last value reported to moveDown, not the focused index. It stays 0 until the
     * first down press on a handled poster.
     */
    public int getCurPosition() {
        return mCurPosition;
    }

    private void initView() {
        // The poll data manager is fetched first; its field is declared further down with the
        // channel state.
        mPollDataManager = PollDataManager.getInstance();
        // Inflated with a null parent, so the XML root's layout attributes are not applied; the
        // next line sets layout params explicitly.
        container = (RelativeLayout) LayoutInflater.from(getContext()).inflate(R.layout.item_homepage, null);
		// A fixed width of 10000 pixels, not matching this view's width, with height matching the
		// parent.
		container.setLayoutParams(new RelativeLayout.LayoutParams(
				10000, RelativeLayout.LayoutParams.MATCH_PARENT));
        addView(container);
        posterHistory = (RelativeLayout) container.findViewById(R.id.home_poster_history);
        posterSearch = (RelativeLayout) container.findViewById(R.id.home_poster_search);
        posterCollection = (RelativeLayout) container.findViewById(R.id.home_poster_collection);
        posterPlayer = (RelativeLayout) container.findViewById(R.id.home_poster_player);
        // The 31 numbered posters fill mViews in order. A missing id would leave a null slot, and
        // the loop below would throw on it.
        mViews[0] = (RelativeLayout) container.findViewById(R.id.home_poster_01);
        mViews[1] = (RelativeLayout) container.findViewById(R.id.home_poster_02);
        mViews[2] = (RelativeLayout) container.findViewById(R.id.home_poster_03);
        mViews[3] = (RelativeLayout) container.findViewById(R.id.home_poster_04);
        mViews[4] = (RelativeLayout) container.findViewById(R.id.home_poster_05);
        mViews[5] = (RelativeLayout) container.findViewById(R.id.home_poster_06);
        mViews[6] = (RelativeLayout) container.findViewById(R.id.home_poster_07);
        mViews[7] = (RelativeLayout) container.findViewById(R.id.home_poster_08);
        mViews[8] = (RelativeLayout) container.findViewById(R.id.home_poster_09);
        mViews[9] = (RelativeLayout) container.findViewById(R.id.home_poster_10);
        mViews[10] = (RelativeLayout) container.findViewById(R.id.home_poster_11);
        mViews[11] = (RelativeLayout) container.findViewById(R.id.home_poster_12);
        mViews[12] = (RelativeLayout) container.findViewById(R.id.home_poster_13);
        mViews[13] = (RelativeLayout) container.findViewById(R.id.home_poster_14);
        mViews[14] = (RelativeLayout) container.findViewById(R.id.home_poster_15);
        mViews[15] = (RelativeLayout) container.findViewById(R.id.home_poster_16);
        mViews[16] = (RelativeLayout) container.findViewById(R.id.home_poster_17);
        mViews[17] = (RelativeLayout) container.findViewById(R.id.home_poster_18);
        mViews[18] = (RelativeLayout) container.findViewById(R.id.home_poster_19);
        mViews[19] = (RelativeLayout) container.findViewById(R.id.home_poster_20);
        mViews[20] = (RelativeLayout) container.findViewById(R.id.home_poster_21);
        mViews[21] = (RelativeLayout) container.findViewById(R.id.home_poster_22);
        mViews[22] = (RelativeLayout) container.findViewById(R.id.home_poster_23);
        mViews[23] = (RelativeLayout) container.findViewById(R.id.home_poster_24);
        mViews[24] = (RelativeLayout) container.findViewById(R.id.home_poster_25);
        mViews[25] = (RelativeLayout) container.findViewById(R.id.home_poster_26);
        mViews[26] = (RelativeLayout) container.findViewById(R.id.home_poster_27);
        mViews[27] = (RelativeLayout) container.findViewById(R.id.home_poster_28);
        mViews[28] = (RelativeLayout) container.findViewById(R.id.home_poster_29);
        mViews[29] = (RelativeLayout) container.findViewById(R.id.home_poster_30);
        mViews[30] = (RelativeLayout) container.findViewById(R.id.home_poster_31);
        mImgBgHistoryFocused = (ImageView) container.findViewById(R.id.img_bg_focus_history);
        mImgBgSearchFocused = (ImageView) container.findViewById(R.id.img_bg_focus_search);
        mImgBgCollectionFocused = (ImageView) container.findViewById(R.id.img_bg_focus_collection);
        mImgBgPlayerFocused = (ImageView) container.findViewById(R.id.img_focus_item_player);

        // Only these four posters get click listeners here; the numbered posters get theirs in the
        // loop below.
        posterHistory.setOnClickListener(this);
        posterSearch.setOnClickListener(this);
        posterCollection.setOnClickListener(this);
        posterPlayer.setOnClickListener(this);
 
        // Marker items let the click listener tell the fixed posters apart by title, because
        // onClick passes each view's tag on unchanged.
        CommendItem historyItem = new CommendItem();
        historyItem.setTitle("poster_history");
        posterHistory.setTag(historyItem);

        CommendItem searchItem = new CommendItem();
        searchItem.setTitle("poster_search");
        posterSearch.setTag(searchItem);

        CommendItem collectionItem = new CommendItem();
        collectionItem.setTitle("poster_collection");
        posterCollection.setTag(collectionItem);

        // Child order inside each numbered poster matters: 0 is the cover, 1 the focus highlight,
        // 3 the title and 4 the description. onFocusChange and setItemData read the same indexes.
        for (int i = 0; i < mViews.length; i++) {
            mViews[i].setVisibility(View.VISIBLE);
            mViews[i].setOnClickListener(this);
            mViews[i].setOnFocusChangeListener(this);
            mViews[i].setOnKeyListener(this);
            TextView txtDesc = (TextView) mViews[i].getChildAt(4);
            if (txtDesc != null) {
                // The description is hidden and its height forced to 0 so it takes no space.
                // setItemData still writes text into it.
                txtDesc.setVisibility(View.INVISIBLE);
                txtDesc.setHeight(0);
            }
        }
        // Focus is requested before the fixed posters get their focus listeners a few lines below,
        // so onFocusChange does not run for this first focus. The player highlight is therefore
        // shown by hand.
        posterPlayer.requestFocus();
        container.bringChildToFront(posterPlayer);
        mImgBgPlayerFocused.setVisibility(View.VISIBLE);
        posterHistory.setOnFocusChangeListener(this);
        posterSearch.setOnFocusChangeListener(this);
        posterCollection.setOnFocusChangeListener(this);
        posterPlayer.setOnFocusChangeListener(this);
        posterPlayer.setOnKeyListener(this);
        posterHistory.setOnKeyListener(this);
        posterSearch.setOnKeyListener(this);
        posterCollection.setOnKeyListener(this);
        // Registered on the context here and unregistered only in onDestroy.
        netReceiver = new NetStatusReceiver();
        setRegisterReceiver(netReceiver);
        netReceiver.setNetStateListener(new NetStateListener() {
			
			@Override
			public void getNetState(int network) {
				// 0 means no network is available
				if (network == 0) {
					setBufferView(false);
					// The toast tells the user the network is unavailable and asks them to check
					// it.
					ToastUtils.show("网络不可用，请检查网络");
					netOff = true;
				}
				
			}
		});
    }

    @Override
    public void onFocusChange(View view, boolean isFocus) {
        // -1 marks a view that is not a numbered poster. Fixed posters are handled inside the
        // switch and skip the shared step after it.
        int position = -1;
        int id = view.getId();
        switch (id) {
			// The player poster is raised and toggles its own highlight directly instead of going
			// through switchViewByFocusState.
			case R.id.home_poster_player:
				if (isFocus) {
					posterPlayer.bringToFront();
					mImgBgPlayerFocused.setVisibility(View.VISIBLE);
				} else {
					mImgBgPlayerFocused.setVisibility(View.INVISIBLE);
				}
				break;
			case R.id.home_poster_history:
				switchViewByFocusState(isFocus, container, posterHistory, mImgBgHistoryFocused);
				break;
			case R.id.home_poster_search:
				switchViewByFocusState(isFocus, container, posterSearch, mImgBgSearchFocused);
				break;
			case R.id.home_poster_collection:
				switchViewByFocusState(isFocus, container, posterCollection, mImgBgCollectionFocused);
				break;
			// Each numbered id maps to its zero-based index; for example, home_poster_05 gives 4.
			case R.id.home_poster_01:
				position = 0;
				break;
			case R.id.home_poster_02:
				position = 1;
				break;
			case R.id.home_poster_03:
				position = 2;
				break;
			case R.id.home_poster_04:
				position = 3;
				break;
			case R.id.home_poster_05:
				position = 4;
				break;
			case R.id.home_poster_06:
				position = 5;
				break;
			case R.id.home_poster_07:
				position = 6;
				break;
			case R.id.home_poster_08:
				position = 7;
				break;
			case R.id.home_poster_09:
				position = 8;
				break;
			case R.id.home_poster_10:
				position = 9;
				break;
			case R.id.home_poster_11:
				position = 10;
				break;
			case R.id.home_poster_12:
				position = 11;
				break;
			case R.id.home_poster_13:
				position = 12;
				break;
			case R.id.home_poster_14:
				position = 13;
				break;
			case R.id.home_poster_15:
				position = 14;
				break;
			case R.id.home_poster_16:
				position = 15;
				break;
			case R.id.home_poster_17:
				position = 16;
				break;
			case R.id.home_poster_18:
				position = 17;
				break;
			case R.id.home_poster_19:
				position = 18;
				break;
			case R.id.home_poster_20:
				position = 19;
				break;
			case R.id.home_poster_21:
				position = 20;
				break;
			case R.id.home_poster_22:
				position = 21;
				break;
			case R.id.home_poster_23:
				position = 22;
				break;
			case R.id.home_poster_24:
				position = 23;
				break;
			case R.id.home_poster_25:
				position = 24;
				break;
			case R.id.home_poster_26:
				position = 25;
				break;
			case R.id.home_poster_27:
				position = 26;
				break;
			case R.id.home_poster_28:
				position = 27;
				break;
			case R.id.home_poster_29:
				position = 28;
				break;
			case R.id.home_poster_30:
				position = 29;
				break;
			case R.id.home_poster_31:
				position = 30;
				break;
			default:
				break;
		}
        if (position != -1) {
            // Child 1 of a numbered poster is its focus highlight image. If the layout has none
            // there, the focus change is ignored.
            ImageView imageView = (ImageView) mViews[position].getChildAt(1);
            if (imageView != null) {
                switchViewByFocusState(isFocus, container, mViews[position], imageView);
            }
        }
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Left and right key-downs are consumed while a scroll is still running, so repeated
        // presses cannot move focus ahead of the scroll. Other keys and key-up events pass
        // through.
        if (event.getAction() == KeyEvent.ACTION_DOWN
                && (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_RIGHT || event
						.getKeyCode() == KeyEvent.KEYCODE_DPAD_LEFT)) {
            if (!isScrollingFinished()) {
                return true;
            }
        }
        return super.dispatchKeyEvent(event);
    }

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        // Reacts only to ACTION_DOWN of the listed keys and always returns false, so the framework
        // still runs its normal focus search after the listener is told.
        int id = v.getId();
        switch (id) {
			case R.id.home_poster_history:
				if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN && event.getAction() == KeyEvent.ACTION_DOWN) {
					// Fixed posters report negative positions here: history -1, search -2,
					// collection -3.
					mCurPosition = -1;
					if (mOnFocusMoveListener != null) {
						mOnFocusMoveListener.moveDown(mCurPosition);
					}
				}
				break;
			case R.id.home_poster_search:
				if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN && event.getAction() == KeyEvent.ACTION_DOWN) {
					mCurPosition = -2;
					if (mOnFocusMoveListener != null) {
						mOnFocusMoveListener.moveDown(mCurPosition);
					}
				}
				break;
			case R.id.home_poster_collection:
				if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN && event.getAction() == KeyEvent.ACTION_DOWN) {
					mCurPosition = -3;
					if (mOnFocusMoveListener != null) {
						mOnFocusMoveListener.moveDown(mCurPosition);
					}
				}
				break;
			case R.id.home_poster_01:
				if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN && event.getAction() == KeyEvent.ACTION_DOWN) {
					// Numbered posters report their one-based poster number, so home_poster_01
					// reports 1 while onFocusChange uses index 0 for it.
					mCurPosition = 1;
					if (mOnFocusMoveListener != null) {
						mOnFocusMoveListener.moveDown(mCurPosition);
					}
				}
				break;
			case R.id.home_poster_02:
				// On some posters a right press asks the listener to move left, and on others a
				// left press asks it to move right. In every case the listener receives 0 and
				// State.MIDDLE.
				if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT && event.getAction() == KeyEvent.ACTION_DOWN) {
					moveLeft(State.MIDDLE);
				}
				break;
			case R.id.home_poster_03:
				if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN && event.getAction() == KeyEvent.ACTION_DOWN) {
					mCurPosition = 3;
					if (mOnFocusMoveListener != null) {
						mOnFocusMoveListener.moveDown(mCurPosition);
					}
				}else if(keyCode == KeyEvent.KEYCODE_DPAD_RIGHT && event.getAction() == KeyEvent.ACTION_DOWN){
					moveLeft(State.MIDDLE);
				}
				break;
			case R.id.home_poster_04:
				if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN && event.getAction() == KeyEvent.ACTION_DOWN) {
					mCurPosition = 4;
					if (mOnFocusMoveListener != null) {
						mOnFocusMoveListener.moveDown(mCurPosition);
					}
				}else if(keyCode == KeyEvent.KEYCODE_DPAD_LEFT && event.getAction() == KeyEvent.ACTION_DOWN){
					moveRight(State.MIDDLE);
				}
				break;
			case R.id.home_poster_06:
				if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN && event.getAction() == KeyEvent.ACTION_DOWN) {
					mCurPosition = 6;
					if (mOnFocusMoveListener != null) {
						mOnFocusMoveListener.moveDown(mCurPosition);
					}
				}
				break;
			case R.id.home_poster_07:
				if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT && event.getAction() == KeyEvent.ACTION_DOWN) {
					moveLeft(State.MIDDLE);
				}
				break;
			case R.id.home_poster_08:
				if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT && event.getAction() == KeyEvent.ACTION_DOWN) {
					moveLeft(State.MIDDLE);
				}
				break;
			case R.id.home_poster_09:
				if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT && event.getAction() == KeyEvent.ACTION_DOWN) {
					moveLeft(State.MIDDLE);
				}else if(keyCode == KeyEvent.KEYCODE_DPAD_DOWN && event.getAction() == KeyEvent.ACTION_DOWN){
					mCurPosition = 9;
					if (mOnFocusMoveListener != null) {
						mOnFocusMoveListener.moveDown(mCurPosition);
					}
				}
				break;
			case R.id.home_poster_10:
				if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT && event.getAction() == KeyEvent.ACTION_DOWN) {
					moveRight(State.MIDDLE);
				}
				break;
			case R.id.home_poster_11:
				if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT && event.getAction() == KeyEvent.ACTION_DOWN) {
					moveRight(State.MIDDLE);
				}else if(keyCode == KeyEvent.KEYCODE_DPAD_DOWN && event.getAction() == KeyEvent.ACTION_DOWN){
					mCurPosition = 11;
					if (mOnFocusMoveListener != null) {
						mOnFocusMoveListener.moveDown(mCurPosition);
					}
				}
				break;
			case R.id.home_poster_12:
				if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN && event.getAction() == KeyEvent.ACTION_DOWN) {
					mCurPosition = 12;
					if (mOnFocusMoveListener != null) {
						mOnFocusMoveListener.moveDown(mCurPosition);
					}
				}
				break;
			case R.id.home_poster_13:
				if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT && event.getAction() == KeyEvent.ACTION_DOWN) {
					moveLeft(State.MIDDLE);
				}
				break;
			case R.id.home_poster_14:
				if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT && event.getAction() == KeyEvent.ACTION_DOWN) {
					moveLeft(State.MIDDLE);
				}else if(keyCode == KeyEvent.KEYCODE_DPAD_DOWN && event.getAction() == KeyEvent.ACTION_DOWN){
					mCurPosition = 14;
					if (mOnFocusMoveListener != null) {
						mOnFocusMoveListener.moveDown(mCurPosition);
					}
				}
				break;
			case R.id.home_poster_15:
				if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT && event.getAction() == KeyEvent.ACTION_DOWN) {
					moveRight(State.MIDDLE);
				}
				break;
			case R.id.home_poster_16:
				if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT && event.getAction() == KeyEvent.ACTION_DOWN) {
					moveRight(State.MIDDLE);
				}else if(keyCode == KeyEvent.KEYCODE_DPAD_DOWN && event.getAction() == KeyEvent.ACTION_DOWN){
					mCurPosition = 16;
					if (mOnFocusMoveListener != null) {
						mOnFocusMoveListener.moveDown(mCurPosition);
					}
				}
				break;
			case R.id.home_poster_17:
				if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN && event.getAction() == KeyEvent.ACTION_DOWN) {
					mCurPosition = 17;
					if (mOnFocusMoveListener != null) {
						mOnFocusMoveListener.moveDown(mCurPosition);
					}
				}
				break;
			case R.id.home_poster_18:
				if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT && event.getAction() == KeyEvent.ACTION_DOWN) {
					moveLeft(State.MIDDLE);
				}
				break;
			case R.id.home_poster_19:
				if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT && event.getAction() == KeyEvent.ACTION_DOWN) {
					moveLeft(State.MIDDLE);
				}else if(keyCode == KeyEvent.KEYCODE_DPAD_DOWN && event.getAction() == KeyEvent.ACTION_DOWN){
					mCurPosition = 19;
					if (mOnFocusMoveListener != null) {
						mOnFocusMoveListener.moveDown(mCurPosition);
					}
				}
				break;
			case R.id.home_poster_20:
				if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT && event.getAction() == KeyEvent.ACTION_DOWN) {
					moveRight(State.MIDDLE);
				}
				break;
			case R.id.home_poster_21:
				if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT && event.getAction() == KeyEvent.ACTION_DOWN) {
					moveRight(State.MIDDLE);
				}else if(keyCode == KeyEvent.KEYCODE_DPAD_DOWN && event.getAction() == KeyEvent.ACTION_DOWN){
					mCurPosition = 21;
					if (mOnFocusMoveListener != null) {
						mOnFocusMoveListener.moveDown(mCurPosition);
					}
				}
				break;
			case R.id.home_poster_22:
				if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN && event.getAction() == KeyEvent.ACTION_DOWN) {
					mCurPosition = 22;
					if (mOnFocusMoveListener != null) {
						mOnFocusMoveListener.moveDown(mCurPosition);
					}
				}
				break;
			case R.id.home_poster_23:
				if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT && event.getAction() == KeyEvent.ACTION_DOWN) {
					moveLeft(State.MIDDLE);
				}
				break;
			case R.id.home_poster_24:
				if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT && event.getAction() == KeyEvent.ACTION_DOWN) {
					moveLeft(State.MIDDLE);
				}else if(keyCode == KeyEvent.KEYCODE_DPAD_DOWN && event.getAction() == KeyEvent.ACTION_DOWN){
					mCurPosition = 24;
					if (mOnFocusMoveListener != null) {
						mOnFocusMoveListener.moveDown(mCurPosition);
					}
				}
				break;
			case R.id.home_poster_25:
				if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT && event.getAction() == KeyEvent.ACTION_DOWN) {
					moveRight(State.MIDDLE);
				}else if(keyCode == KeyEvent.KEYCODE_DPAD_DOWN && event.getAction() == KeyEvent.ACTION_DOWN){
					mCurPosition = 25;
					if (mOnFocusMoveListener != null) {
						mOnFocusMoveListener.moveDown(mCurPosition);
					}
				}
				break;
			case R.id.home_poster_28:
				if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN && event.getAction() == KeyEvent.ACTION_DOWN) {
					mCurPosition = 28;
					if (mOnFocusMoveListener != null) {
						mOnFocusMoveListener.moveDown(mCurPosition);
					}
				}
				break;
			case R.id.home_poster_30:
				if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN && event.getAction() == KeyEvent.ACTION_DOWN) {
					mCurPosition = 30;
					if (mOnFocusMoveListener != null) {
						mOnFocusMoveListener.moveDown(mCurPosition);
					}
				}
				break;
			case R.id.home_poster_31:
				if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN && event.getAction() == KeyEvent.ACTION_DOWN) {
					mCurPosition = 31;
					if (mOnFocusMoveListener != null) {
						mOnFocusMoveListener.moveDown(mCurPosition);
					}
				}
				break;
			// Posters 05, 26, 27 and 29 have no case here, so their keys get only the framework's
			// default focus handling.
			default:
				break;
		}
        return false;
    }

    /**
     * Forwards to the inherited horizontal move listener with index 0. Both helpers do nothing
     * when no listener is set.
     */
    private void moveLeft(State state) {
        if (mOnItemHorizontalMoveListener != null) {
            mOnItemHorizontalMoveListener.moveLeft(0, state);
        }
    }

    private void moveRight(State state) {
        if (mOnItemHorizontalMoveListener != null) {
            mOnItemHorizontalMoveListener.moveRight(0, state);
        }
    }

    /**
     * Stores the caller's list reference without copying it, then redraws. The list must not be
     * null, because setItemData calls size on it.
     */
    public void setData(List<CommendItem> items) {
        this.list = items;
        setItemData();
    }

    private void setItemData() {
        // Only min(size, 31) posters are filled. Posters past the end of a shorter list keep the
        // tag and content they had before.
        int size = list.size();
        for (int i = 0; i < size && i <= mViews.length - 1; i++) {
            // A null item still becomes the tag, which clears the slot for isEmpty and onClick;
            // its cover and text stay as they were.
            mViews[i].setTag(list.get(i));
            final ImageView cover = (ImageView) mViews[i].getChildAt(0);
            TextView txtTitle = (TextView) mViews[i].getChildAt(3);
            TextView txtDesc = (TextView) mViews[i].getChildAt(4);
            CommendItem item = list.get(i);
            if (item != null) {
            	final CommendItem item1 = item ;
            	// Covers load in sequence: poster i starts after 120 + 200*i ms, so index 0 waits
            	// 120 ms and index 30 waits 6120 ms. The Handler posts to the looper of the thread
            	// calling setData, so that thread needs a looper.
            	new Handler().postDelayed(new Runnable() {
					public void run() {
						ImageLoader.display(item1.getCover(), cover,ImageLoader.DEFAULT_OPTIONS);
					}
				}, 120 + 200 * i);
                
                // The subtitle depends on the category: score, episode count or issue
                String info = null;
                String cat = item.getCat();
                String finish = item.getFinish();
                // Category 1 shows the score: title X with score 8.5 gives "X  8.5分".
                if ("1".equals(cat)) {
                    info = item.getTitle() + "  " + item.getScore() + "分";
                } else if ("2".equals(cat)
                        || "4".equals(cat)) {
                    // For categories 2 and 4, finish "1" puts 全 before the episode count, so
                    // upinfo 40 gives "X  全40集"; otherwise the result is "X  40集".
                    if ("1".equals(finish)) {
                        info = item.getTitle() + "  " + "全" + item.getUpinfo()
                                + "集";
                    } else {
                        info = item.getTitle() + "  " + item.getUpinfo() + "集";
                    }
                } else if ("3".equals(cat)) {
                    // info starts empty so that a failed parse of upinfo falls back to the plain
                    // title below. Other categories leave info null, with the same result.
                    info = "";
                    try {
                        info = item.getTitle()
                                + "  "
                                + NetMonitor.formatIssue(Long.parseLong(item
                                        .getUpinfo())) + "期";
                    } catch (Exception e) {
                    }
                }
                // The part from the last double space to the end is drawn at 70% size in the
                // subtitle colour. For "X  8.5分" the last double space is at index 1, so the span
                // covers indices 1 to 7: the two spaces and the score.
                if (!TextUtils.isEmpty(info)) {
                    SpannableString styledText = new SpannableString(info);
                    styledText
                            .setSpan(new RelativeSizeSpan(0.7f),
                                    info.lastIndexOf("  "), info.length(),
                                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    styledText.setSpan(new ForegroundColorSpan(getResources()
                            .getColor(R.color.sub_txt_color)), info.lastIndexOf("  "),info.length(),
                            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    txtTitle.setText(styledText);
                } else {
                    txtTitle.setText(item.getTitle());
                }
                // The description is written even though initView hid it with zero height.
                txtDesc.setText(item.getDesc());
            }
        }
    }

    /**
     * Channel state read by updateLastChannel. mCurrentChannel must be set before that call, or
     * getTagid would throw.
     */
    private LBChannel mCurrentChannel;
    private LBChannelOrder mCurrentOrder;
    private PollDataManager mPollDataManager;
    /**
     * Preference key under which updateLastChannel stores the channel tag id.
     */
    private static final String KEY_LAST_PLAY_CHANNEL_ID = "LAST_PLAY_CHANNEL_ID";

    private int sitePosition;

    private CommandRequest mSiteRequest;
    private CommandRequest mXstmRequest;

    /**
     * A null order yields a PlayInfo with nothing set; otherwise only the title and id are copied.
     */
    private PlayInfo createPlayInfo(LBChannelOrder channelOrder) {
        PlayInfo playInfo = new PlayInfo();
        if (channelOrder != null) {
            playInfo.setTitle(channelOrder.getTitle());
            playInfo.setId(channelOrder.getId());
        }
        return playInfo;
    }

    @Override
    public void onClick(View v) {

        // The player poster checks connectivity first. When offline it shows the toast and returns
        // before the item click listener runs; when online it starts PollPlayActivity and still
        // falls through to the listener below.
        if (v == posterPlayer) {
            if (!NetworkUtils.isNetworkConnected(getContext())) {
                ToastUtils.show("网络不可用，请检查网络");
                return;
            }
            Intent intent = new Intent(getContext(), PollPlayActivity.class);
            getContext().startActivity(intent);
        }
        // The tag is whatever initView or setItemData placed on the view, and it may be null for a
        // poster holding no item.
        CommendItem item = (CommendItem) v.getTag();
        if (mOnHomePageItemClickListener != null) {
            mOnHomePageItemClickListener.click(item);
        }
    }

    @Override
    public void onImageRecvOK(ImageType type, Object tag,
            Bitmap bitmap) {
        // Only small images are handled. A bitmap is set on every cover whose own tag equals the
        // request tag, so if two covers share a tag, both get it.
        switch (type) {
			case SMALL_IMAGE:
				if (tag != null) {
					try {
						// Bounded by both the list size and 31, as in setItemData. Any exception
						// stops the loop and is printed instead of being thrown to the caller.
						for (int i = 0; i < list.size() && i <= mViews.length - 1; i++) {
							ImageView view = (ImageView) mViews[i].getChildAt(0);
							if (view != null && tag.equals(view.getTag())) {
								view.setImageBitmap(bitmap);
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				break;
				
			default:
				break;
		}
    }

	@Override
	public void onImageRecvError(ImageType type, Object tag, int errorCode) {
		
	}
    
    

    /**
     * Listens for ConnectivityManager.CONNECTIVITY_ACTION on this view's context. State changes
     * reach the listener set in initView through getNetState.
     */
    private void setRegisterReceiver(NetStatusReceiver netReceiver) {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        getContext().registerReceiver(netReceiver, intentFilter);
    }

    /**
     * Android throws IllegalArgumentException when unregistering a receiver that is not
     * registered, so this must run once per registration.
     */
    private void cancelRegisterReceiver() {
        if (netReceiver != null) {
            getContext().unregisterReceiver(netReceiver);
        }
    }

    /**
     * Releases the local player if there is one, then always releases the PlayerManager instance.
     * If release throws, the exception is logged and the field keeps its value.
     */
    public void exitPlayer() {
        if (mMediaPlayer != null) {
            try {
                if (mMediaPlayer != null) {
                    mMediaPlayer.release();
                }
                mMediaPlayer = null;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        PlayerManager.getInstance().release();
    }

    final void setBufferView(boolean switchBit) {
    }

    /**
     * The owner must call this when the view is discarded, because it is the only place the
     * connectivity receiver is unregistered.
     */
    public void onDestroy() {
        cancelRegisterReceiver();
    }

    @Override
    public void onHttpRecvOK(HttpTag tag, Object obj) {
        

    }

    @Override
    public void onHttpRecvError(HttpTag tag, HttpCode errorNo,
            String errorMsg) {
        // Only the tag is logged; the error code and message are dropped.
        LogUtils.e("onHttpRecvError="+tag);
        
    }

    @Override
    public void onHttpRecvCancelled(HttpTag tag) {

    }

    /**
     * Private preferences file lb_config. Every call opens the same named file through the
     * context.
     */
    private SharedPreferences getSp() {
        return getContext().getSharedPreferences("lb_config",Context.MODE_PRIVATE);
    }

    private void updateLastChannel() {
        // commit writes synchronously on the calling thread and returns whether it succeeded; that
        // result is not used here.
        getSp().edit().putString(KEY_LAST_PLAY_CHANNEL_ID,
                mCurrentChannel.getTagid()).commit();
    }
    
}
