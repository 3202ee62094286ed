/*
 * A vertical menu for remote-key navigation. It is a ScrollView holding one LinearLayout, into
 * which setAdapter places optional header rows (search, select or random play) followed by one
 * LeftMenuItemView per adapter item. Each item sends its focus and key events back to this class,
 * which tracks the selected index, toggles the top and bottom arrow images, and scrolls by a fixed
 * 700 pixels when the selection crosses index 5. Up and down presses are debounced, so the
 * selection listener fires 500 ms after the last one. The arrow images must be set before
 * setAdapter, and the grid before any right press.
 */
package com.belvodex.tvbox.ui.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Scroller;

import com.belvodex.tvbox.R;
import com.belvodex.tvbox.utils.LogUtils;

public class SmoothScrollListView extends ScrollView implements View.OnClickListener, View.OnFocusChangeListener, View.OnKeyListener{

	private static final String TAG = "SmoothScrollListView";
	private static final int TYPE_FILM = 1;
	private static final int TYPE_VARIETY=3;
	private static final int TYPE_CHILDREN=5;
	private static final int TYPE_SOAPS=6;
	private static final int TYPE_BLUERAY=7;
    /**
     * Sole child of the scroll view; header rows come first, so a child index minus except gives
     * the adapter position.
     */
    private LinearLayout mContainer;  
    /**
     * Accelerating scroller, stepped frame by frame from computeScroll.
     */
    private Scroller mScroller;
	/**
	 * Item views in adapter order, filled by setAdapter; header rows are not in this array.
	 */
	View[] viewList;
	private int count;
	private ImageView mArrowTop;
	private ImageView mArrowBottom;
	/**
	 * Adapter index of the item that last gained focus; read by the delayed listener callback and
	 * by the key handler's scroll check.
	 */
	int selected = 0;

	ItemClickListener itemClickListener;
	OnItemSelectedListener itemSelectedListener;
	
	private int focused = 0;
	private FrameLayout.LayoutParams params;
	private GridView mGridView;
	private int mCurrGridPosition = 0;
	/**
	 * Set to 1 by a right press and back to 0 when focus returns to the list; passed to
	 * LeftMenuItemView.setSelected.
	 */
	private int rightPressed = 0;
	/**
	 * Item that had focus when right was pressed, kept so its state can be cleared when focus
	 * comes back.
	 */
	LeftMenuItemView view;
	private int type = TYPE_FILM;
	//列表前面的导航项个数
	private int except = 0;
	
	/**
	 * While true, a right press is consumed and focus stays in the list.
	 */
	private boolean isLoading = false;
	 /**
	  * Used only as the message id; the actual delay is the 500 ms given when posting.
	  */
	 private static final int MSG_DELAY= 700;
	    /**
	     * Each up or down press cancels the pending message and reposts it, so only the last press
	     * in a burst reaches the listener, with the value of selected at delivery time.
	     */
	    @SuppressLint("HandlerLeak")
	    private Handler handler = new Handler(){
	    	
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				if(msg.what==MSG_DELAY){
					if(itemSelectedListener!=null){
						itemSelectedListener.onItemSelected(selected);
					}

				}
			}
	    	
	    };
	public SmoothScrollListView(Context context) {  
        super(context);  
        mContainer = new LinearLayout(context);  
        mContainer.setOrientation(LinearLayout.VERTICAL);  
        params = new FrameLayout.LayoutParams(  
                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);  
        addView(mContainer, params);  
        mScroller = new Scroller(context, new AccelerateInterpolator());  
    }

   
    public SmoothScrollListView(Context context, AttributeSet attrs) {  
        super(context, attrs);  
        mContainer = new LinearLayout(context);  
        mContainer.setOrientation(LinearLayout.VERTICAL);  
        params = new FrameLayout.LayoutParams(  
                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);  
        addView(mContainer, params);  
        mScroller = new Scroller(context, new AccelerateInterpolator());  
    }  

    public int getSelected() {
		return selected;
	}

	public void setImgArrowTop(ImageView imgTop){
    	mArrowTop = imgTop;
    }
    
    public void setImgArrowBottom(ImageView imgBottom){
    	mArrowBottom = imgBottom;
    }
    
    public void setType(int type){
    	this.type = type;
    }
    
    public void setLoading(boolean isLoading){
    	this.isLoading = isLoading;
    }
    /**
     * y is a distance from the current scroll position, not a target, and the duration in ms
     * equals |y|: 700 takes 700 ms. invalidate starts the computeScroll loop.
     */
    public void smoothScrollTo(int y) {  
        if (mScroller != null) {  
            mScroller.startScroll(0, getScrollY(), 0, y, (int)(Math.abs(y) * 1.0));  
            invalidate();  
        }  
    }  

    @Override  
    public void computeScroll() {  
        // Keeps invalidating every frame until the scroller finishes, moving the view to each
        // interpolated offset.
        if (mScroller.computeScrollOffset()) {  
            scrollTo(mScroller.getCurrX(), mScroller.getCurrY());  
            invalidate();  
        }  
    }  

    @Override  
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {  
        // Takes the full spec sizes whatever their mode, so the view fills what the parent offers,
        // then measures the container with the same specs.
        setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), MeasureSpec.getSize(heightMeasureSpec));  
        measureChildren(widthMeasureSpec, heightMeasureSpec);  
    }  
    
    public void setGridView(GridView gridView){
    	mGridView = gridView;
    }
    
    public void setCurrGridViewPosition(int position){
    	mCurrGridPosition = position;
    }
       
    /**
     * flag 0 adds a search row and, unless type is TYPE_VARIETY, TYPE_CHILDREN, TYPE_SOAPS or
     * TYPE_BLUERAY, a select row; flag 1 adds a random-play row; any other flag adds none and
     * leaves except unchanged. Needs the arrow images set and at least one adapter item, since it
     * focuses item 0.
     */
    public void setAdapter(BaseAdapter adapter, int flag) {  
    	if(flag == 0){
    		except = 1;
    		View searchMenuItemView = LayoutInflater.from(getContext()).inflate(
    				R.layout.left_menu_item_search, null);
			mContainer.addView(searchMenuItemView);
			searchMenuItemView.findViewById(R.id.layout_search).setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						if(itemClickListener!=null){
							// Header rows report position 0 and identify themselves only by the
							// tag string.
							itemClickListener.onItemClick(0, "search");
						}
					}
				});
			if(type != TYPE_VARIETY&&type != TYPE_CHILDREN&&type != TYPE_SOAPS&&type != TYPE_BLUERAY){
				View view2 = LayoutInflater.from(getContext()).inflate(
						R.layout.left_menu_item_select, null);
				mContainer.addView(view2);
				except = 2;
				view2.findViewById(R.id.layout_select).setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							if(itemClickListener!=null){
								itemClickListener.onItemClick(0, "select");
							}
						}
					});
			}else{
				// Without a select row, the search row gets this background and 15 px of bottom
				// padding.
				searchMenuItemView.findViewById(R.id.layout_search).setBackgroundResource(R.drawable.btn_random_play_selector);
				searchMenuItemView.setPadding(0, 0, 0, 15);
			}
    	}else if(flag == 1){
    		View randomPlayMenuItemView = LayoutInflater.from(getContext()).inflate(
    				R.layout.left_menu_item_random_play, null);
    		mContainer.addView(randomPlayMenuItemView);
    		except = 1;
    		randomPlayMenuItemView.findViewById(R.id.layout_random_play).setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					if(itemClickListener!=null){
						itemClickListener.onItemClick(0, "random");
					}
				}
			});
    	}
        count = adapter.getCount();  
        viewList = new View[count];  
        // With more than 8 rows in total (items plus headers), for example 7 + 2 = 9, the bottom
        // arrow shows; the top arrow starts hidden in both cases.
        if(count + except <= 8){
        	mArrowTop.setVisibility(View.INVISIBLE);
        	mArrowBottom.setVisibility(View.INVISIBLE);
        }else{
        	mArrowTop.setVisibility(View.INVISIBLE);
        	mArrowBottom.setVisibility(View.VISIBLE);
        }
        for(int i=0;i<count;i++){  
            // The recycled view passed is always null here, since the array was just allocated,
            // and the parent is null. This object becomes each item's focus, click and key
            // listener, and onFocusChange casts to LeftMenuItemView, so getView must return that
            // type.
            viewList[i] = adapter.getView(i, viewList[i], null);  
            viewList[i].setOnFocusChangeListener(this);  
            viewList[i].setOnClickListener(this);
            viewList[i].setOnKeyListener(this);
            mContainer.addView(viewList[i], params);  
        }
        viewList[0].requestFocus();
    }  
    
    public void setFocusItem(){
    	// Returns focus to the last selected item; valid only after setAdapter.
    	viewList[selected].requestFocus();
    }
    
	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		LeftMenuItemView view = (LeftMenuItemView) v;
		// The child index counts header rows: with except 2, child 5 gives focused 3.
		int position = mContainer.indexOfChild(view);
		
		if(hasFocus){
			focused = position - except;
			selected = focused;
			
			// Focus came back from the grid, so clear the item that was left by the right press.
			if(rightPressed == 1){
				rightPressed = 0;
				this.view.setSelected(false, false, rightPressed);
			}
			LogUtils.log(TAG, "\u7126\u70b9\u4f4d\u7f6efocused = "+focused);
		}else{
			LogUtils.log(TAG, "\u5931\u53bb\u7126\u70b9focused = "+focused);
		}
		// On focus loss selected is unchanged, so the item left by a right press gets (true,
		// false, 1); rightPressed is already 1 because onKey sets it before moving focus to the
		// grid.
		view.setSelected(selected==position-except, hasFocus, rightPressed);
	}

	@Override
	public void onClick(View v) {
	}
	public interface ItemClickListener {
		void onItemClick(int position, String item);
	}
	public void setItemClickListener(ItemClickListener listener) {
		this.itemClickListener = listener;
	}
	
	public interface OnItemSelectedListener {
		void onItemSelected(int position);
	}
	public void setOnItemSelectedListener(OnItemSelectedListener listener) {
		this.itemSelectedListener = listener;
	}


	@Override
	public boolean onKey(final View v, int keyCode,KeyEvent event) {
		
		  if (event.getAction() == KeyEvent.ACTION_DOWN) {
	            //按下上下键后延时通知选中项变化
	            if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN
	                    || keyCode == KeyEvent.KEYCODE_DPAD_UP) {
	                handler.removeMessages(MSG_DELAY);
	                handler.sendEmptyMessageDelayed(MSG_DELAY, 500);
	            }

	        }
		// selected still holds the index from before focus moves, so down from item 5 scrolls
		// forward 700 and swaps the arrows when rows overflow; up from item 5 scrolls back the
		// same distance.
		if(selected==5&&keyCode==KeyEvent.KEYCODE_DPAD_DOWN&&event.getAction() == KeyEvent.ACTION_DOWN){
			if(count + except > 8){
				mArrowTop.setVisibility(View.VISIBLE);
				mArrowBottom.setVisibility(View.INVISIBLE);
			}
			smoothScrollTo(700);
		}else if(selected==5&&keyCode==KeyEvent.KEYCODE_DPAD_UP&&event.getAction() == KeyEvent.ACTION_DOWN){
			if(count + except > 8){
				mArrowTop.setVisibility(View.INVISIBLE);
				mArrowBottom.setVisibility(View.VISIBLE);
			}
			smoothScrollTo(-700);
		}else if(keyCode == KeyEvent.KEYCODE_DPAD_UP&&event.getAction() == KeyEvent.ACTION_DOWN){
			if(v== viewList[0]){
				// Posting defers the call until this key event and any focus change it causes have
				// been handled, then marks the first item again.
				new Handler().postDelayed(new Runnable() {
					public void run() {
						((LeftMenuItemView)viewList[0]).setSelectedTrue();
					}
				}, 1);
			}
		}else if(keyCode==KeyEvent.KEYCODE_DPAD_DOWN&&event.getAction() == KeyEvent.ACTION_DOWN){
			// Consuming down on the last item keeps focus from leaving the list.
			if(v == viewList[count - 1]){
				return true;
			}
		}else if(keyCode == KeyEvent.KEYCODE_DPAD_RIGHT&&event.getAction() == KeyEvent.ACTION_DOWN){
			// Set before focus moves, so the outgoing onFocusChange sees 1.
			rightPressed = 1;
			view = (LeftMenuItemView) v;
			if(isLoading){
				return true;
			}
			// Restores the grid position last given through setCurrGridViewPosition; setGridView
			// must have been called.
			mGridView.requestFocus();
			mGridView.setSelection(mCurrGridPosition);
		}
		return false;
	}
	
	
}
