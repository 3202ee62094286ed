/*
 * Dialog whose layout dialog_end_qipo and info text view are looked up by name at run time in
 * onCreate. setInfo writes into that view, so it works only after onCreate has run, which Dialog
 * does on the first show or create.
 */
package com.quadarex.wedgit;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.widget.TextView;

public class MyAlertDialog_End extends Dialog{

	private TextView infoView;
	private Context context;
	
	public MyAlertDialog_End(Context context) {  
	    super(context);  
	    this.context = context;
	}  
	  
	public MyAlertDialog_End(Context context, int theme) {  
	    super(context, theme); 
	    this.context = context;
	}  
	  
	@Override  
	protected void onCreate(Bundle savedInstanceState) {  
	    super.onCreate(savedInstanceState);  
	    setContentView(context.getResources().getIdentifier("dialog_end_qipo", "layout", context.getPackageName())); 
	    this.infoView = (TextView)this.findViewById(context.getResources().getIdentifier("info", "id", context.getPackageName()));
	}  
	
	public void setInfo(String info){
		this.infoView.setText(info);
	}
	
}
