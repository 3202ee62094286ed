/*
 * Dialog that shows either a key panel or a user panel with unbind and sync buttons, with every
 * resource looked up by name at run time. The button clicks post MENU_TRANSMIT_UNBING or
 * MENU_TRANSMIT_SYN to the handler given to the three-argument constructor. setKey and setName may
 * be called before onCreate: the values are stored and applied when the views exist, and later
 * calls update the views at once. setName switches panels with animations, and setSynFlag toggles
 * the sync button between ready and busy.
 */
package com.quadarex.wedgit;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quadarex.videoplayer.VideoPlayerActivity;

public class MyAlertDialog_User extends Dialog{
	
	private Button unbindingButton;
	private Button synButton;
	private TextView  nameView;
	private TextView  keyView;
    private LinearLayout keyLayout;
    private LinearLayout userLayout;
    private String key;
	private String name;
	private Context context;
	Handler handler;
	
	
	public MyAlertDialog_User(Context context) {  
	    super(context);  
	    this.context = context;
	    // Key and name start empty, so onCreate's setText and length check see no null unless a
	    // setter passed one.
	    this.key = "";
	    this.name = "";
	}  
	  
	public MyAlertDialog_User(Context context, int theme, Handler handler) {  
	    super(context, theme);  
	    this.context = context;
	    this.key = "";
	    this.name = "";
	    this.handler = handler;
	}  
	  
	@Override  
	protected void onCreate(Bundle savedInstanceState) {  
	    super.onCreate(savedInstanceState);  
	    setContentView(context.getResources().getIdentifier("dialog_user_qipo", "layout", context.getPackageName())); 
	    this.keyLayout = (LinearLayout)super.findViewById(context.getResources().getIdentifier("key_layout", "id", context.getPackageName()));
	    this.userLayout = (LinearLayout)super.findViewById(context.getResources().getIdentifier("user_layout", "id", context.getPackageName()));
	    this.unbindingButton = (Button)super.findViewById(context.getResources().getIdentifier("unbinding", "id", context.getPackageName()));
	    this.synButton = (Button)super.findViewById(context.getResources().getIdentifier("syn", "id", context.getPackageName()));
	    this.nameView =(TextView)super.findViewById(context.getResources().getIdentifier("name", "id", context.getPackageName()));
	    this.keyView =(TextView)super.findViewById(context.getResources().getIdentifier("key", "id", context.getPackageName()));
	    
	    // Applies any key stored by setKey before the views existed.
	    this.keyView.setText(key);
	    // A name set earlier is shown, and setName now switches to the user panel; with no name
	    // the layout's own panel visibility stays.
	    if(name!=null&&name.length()>0){
	    	this.nameView.setText(name);
	    	setName(name);
	    }
	    
	    this.unbindingButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// A new Message for each click, delivered on the handler's own thread.
				Message msg = new Message();
			    msg.what = VideoPlayerActivity.MENU_TRANSMIT_UNBING;
			    handler.sendMessage(msg);
			}
		});
	    
	    this.synButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Message msg = new Message();
			    msg.what = VideoPlayerActivity.MENU_TRANSMIT_SYN;
			    handler.sendMessage(msg);
			}
		});
	}  
	
	public void setKey(String key){
		this.key = key;
		if(this.keyView!=null)
			this.keyView.setText(key);
	}
	
	public void setName(String name){
		this.name = name;
		// A null or empty name shows the key panel, but only when it is not already visible, so
		// repeated calls do not replay the animation.
		if(this.name==null||this.name.length()==0){
			if(this.keyLayout!=null&&this.userLayout!=null&&keyLayout.getVisibility()!=View.VISIBLE){
				this.userLayout.setAnimation(AnimationUtils.loadAnimation(context,context.getResources().getIdentifier("back_list_close_qipo", "anim", context.getPackageName())));
			    this.userLayout.setVisibility(View.GONE);
			    this.keyLayout.setVisibility(View.VISIBLE);
			    this.keyLayout.setAnimation(AnimationUtils.loadAnimation(context,context.getResources().getIdentifier("list_open_qipo", "anim", context.getPackageName())));
			  }
		}else{
			if(this.keyLayout!=null&&this.userLayout!=null){
				// Switches to the user panel only when it is hidden, writing the name and moving
				// focus to the sync button.
				if(this.userLayout.getVisibility()!=View.VISIBLE){
					if(this.nameView!=null)
						this.nameView.setText(name);
					this.keyLayout.setAnimation(AnimationUtils.loadAnimation(context,context.getResources().getIdentifier("list_close_qipo", "anim", context.getPackageName())));
				    this.keyLayout.setVisibility(View.GONE);
					this.userLayout.setVisibility(View.VISIBLE);
				    this.userLayout.setAnimation(AnimationUtils.loadAnimation(context,context.getResources().getIdentifier("back_list_open_qipo", "anim", context.getPackageName())));
				    this.synButton.requestFocus();
				}
			}
		}
	}
	
	/**
	 * Needs onCreate to have run, since synButton is found there; true gives a clickable white
	 * syn_qipo label, false a gray, unclickable syning_qipo one.
	 */
	@SuppressLint("ResourceAsColor") public void setSynFlag(boolean flag){
		if(flag){
			this.synButton.setClickable(true);
			this.synButton.setTextColor(Color.WHITE);
			this.synButton.setText(context.getResources().getString(context.getResources().getIdentifier("syn_qipo", "string", context.getPackageName())));
		}else{
			this.synButton.setClickable(false);
			this.synButton.setTextColor(Color.GRAY);
			this.synButton.setText(context.getResources().getString(context.getResources().getIdentifier("syning_qipo", "string", context.getPackageName())));
		}
			
	}
}
