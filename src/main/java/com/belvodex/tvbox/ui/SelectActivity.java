/*
 * Shows a channel filter screen for the channel id passed in the intent. The id is mapped to a
 * channel type, and SelectViewFactory builds the matching SelectViewBase, which is bound to the
 * grid and placed in the content layout. A broadcast receiver for filter results and menu state is
 * registered in onCreate and removed in onDestroy. Every resume checks connectivity and opens a
 * no-network dialog when offline. Key dispatch swallows D-pad events that would otherwise reach
 * the grid while it is still scrolling.
 */
package com.belvodex.tvbox.ui;

import android.app.Dialog;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belvodex.tvbox.R;
import com.belvodex.tvbox.ui.view.SelectViewBase;
import com.belvodex.tvbox.ui.view.SelectViewFactory;
import com.belvodex.tvbox.ui.view.SmoothScrollGridView;
import com.belvodex.tvbox.utils.ChannelUtils;
import com.belvodex.tvbox.utils.DialogUtils;
import com.belvodex.tvbox.utils.LogUtils;
import com.belvodex.tvbox.utils.NetworkUtils;

public class SelectActivity extends BaseActivity
{

    /**
     * Read from the "channelId" extra. It stays null when the extra is missing and is logged,
     * mapped by ChannelUtils and passed to getDeafaultData as is.
     */
    private String channelId;// 栏目Id
    private RelativeLayout contentLayout;
    private SelectViewBase selectView; // 加载到界面的布局
    private SmoothScrollGridView gridView;
    TextView titleLeftText;
    TextView titleRightText;
    /**
     * Registered first in onCreate and unregistered in onDestroy.
     */
    private ChannelResultReceiver  channelReceiver;// 接收筛选结果和菜单状态的广播
    Dialog errorDialog = null;// 网络异常Diaolog
    /**
     * Stays 0 when the intent is null, because readIntent then assigns nothing.
     */
    private int channelType=0;//栏目类型
    private String noNetworkText;// 无网络的字符串
    String noNetworkSettingText; // 跳转设置按钮的字符串
    String retryButtonText;// 重试按钮字符串
    

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select);
        // readIntent must run before initViews, because the factory picks the view from
        // channelType.
        registerChannelReceiver();
        readIntent(getIntent());
        initViews();
        // The strings are loaded last, but they are first needed in onResume, which runs after
        // onCreate completes.
        initStrings();
    }

    private void initViews()
    {
        gridView =(SmoothScrollGridView)findViewById(R.id.gridview);
        titleLeftText = (TextView) this.findViewById(R.id.text_top_left);
        titleRightText = (TextView) this.findViewById(R.id.text_top_right);
        contentLayout = (RelativeLayout) this.findViewById(R.id.layout_content);
        
        // The factory chooses the view from channelType. The grid is attached before any data
        // request so loaded items have somewhere to go.
        selectView = SelectViewFactory.createSelectView(this, channelType);
        selectView.setGridView(gridView);
        // Default data for channelId is requested only when the view reports it has not loaded
        // yet.
        if (!selectView.hasLoaded())
        {
            selectView.getDeafaultData(channelId);
        }
        contentLayout.addView(selectView);
        //设置默认焦点
        selectView.setDefaultFocus();
    }

    /**
     * 读取Intent传过来的参数
     * 
     * @param intent
     */
    private void readIntent(Intent intent)
    {
        if (intent != null)
        {
            channelId = intent.getStringExtra("channelId");
            LogUtils.debug("SelectActivity", "mChannelId = "+channelId);
          channelType = ChannelUtils.getChannelType(channelId);
            
            
        }
    }

   

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        // selectView is released before the receiver is removed. unregisterReceiver pairs with the
        // registration in onCreate.
        if (selectView!=null)
        {
            selectView.onDestroy();
        }
        
        unregisterReceiver(channelReceiver);
    }

    /** 注册筛选结果和菜单状态的广播 */
    private void registerChannelReceiver()
    {
        // Listens for three actions: the filter result, the menu being shown and the menu being
        // closed.
        channelReceiver = new ChannelResultReceiver(this);
        IntentFilter filter = new IntentFilter();
        filter.addAction("intent.show_select_result");
        filter.addAction("intent.menu_showed");
        filter.addAction("intent.menu_closed");
        registerReceiver(channelReceiver, filter);
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        // Connectivity is checked on every resume, so returning to this screen while offline
        // reopens the no-network dialog.
        boolean isNetworkConnected = NetworkUtils.isNetworkConnected(this);
        if (!isNetworkConnected){
            showNetworkErrorDialog(noNetworkSettingText, noNetworkText);
        }
        
    }
    
    

    /**
     * 显示网络异常对话框
     */
    private void showNetworkErrorDialog(String buttonText, String contentText)
    {
        // A dialog still showing is dismissed first, so only the newest dialog stays on screen.
        if (errorDialog != null && errorDialog.isShowing())
        {
            errorDialog.dismiss();
        }

        LayoutInflater inflater = LayoutInflater.from(this);
        View view = inflater.inflate(R.layout.dialog_network_error_view, null);
        errorDialog = DialogUtils.createCustomDialog(this, view);

        Button btn = (Button)view.findViewById(R.id.dialog_network_error_btn);
        btn.setText(buttonText);
        TextView contentTextView = (TextView)view.findViewById(R.id.dialog_network_error_content_text_view);
        contentTextView.setText(contentText);
        btn.setOnClickListener(new SelectRetryClickListener(this));

        errorDialog.setOnKeyListener(new SelectDialogKeyListener(this));

        errorDialog.show();
    }
    
    private void initStrings()
    {
        retryButtonText = getString(R.string.dialog_network_error_retry_btn_text);
        noNetworkText = getString(R.string.dialog_not_network_content_text);
        noNetworkSettingText = getString(R.string.dialog_not_network_setting_btn_text);
    }

    
    
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        // finish is called and the event still continues to the superclass.
        if (keyCode == KeyEvent.KEYCODE_BACK)
        {
            finish();
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * All four D-pad ACTION_UP events are always consumed. ACTION_DOWN for down, up and right is
     * consumed only while gridView.isScrollingFinished() returns false, and left presses always
     * pass through. For example, pressing right mid-scroll returns true and the event goes no
     * further.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event)
    {

        // 拦截方向键抬起；网格未滚动完成时拦截按下的上、下、右键
        if ((((event.getKeyCode() == KeyEvent.KEYCODE_DPAD_RIGHT) && (event.getAction() == KeyEvent.ACTION_UP))
                || ((event.getKeyCode() == KeyEvent.KEYCODE_DPAD_DOWN) && (event.getAction() == KeyEvent.ACTION_UP))
                || ((event.getKeyCode() == KeyEvent.KEYCODE_DPAD_LEFT) && (event.getAction() == KeyEvent.ACTION_UP))
                || ((event.getKeyCode() == KeyEvent.KEYCODE_DPAD_UP) && (event.getAction() == KeyEvent.ACTION_UP))) ||
                ((event.getAction() == KeyEvent.ACTION_DOWN)
                        && ((event.getKeyCode() == KeyEvent.KEYCODE_DPAD_DOWN)
                                || (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_UP)
                                || (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_RIGHT)) && !gridView.isScrollingFinished())
        )
        {
            return true;
        }

        return super.dispatchKeyEvent(event);

    }
}
