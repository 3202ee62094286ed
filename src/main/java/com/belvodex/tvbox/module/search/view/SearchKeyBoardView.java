/*
 * Builds an on-screen search keyboard from a layout resource: 36 key buttons append entries of a
 * string-array resource to a buffer, a clear key empties it, a back key removes its last
 * character, and a TextView shows the buffer. Each edit cancels any pending Handler message 0 and
 * posts a new one 500 ms later, so the OnEditChangeListener gets the displayed text once typing
 * pauses. setText replaces the buffer and notifies at once. A right press on the keys that carry
 * the key listener reports the focused view to the OnFocusLostListener without consuming the key.
 */
package com.belvodex.tvbox.module.search.view;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belvodex.tvbox.R;

import java.util.ArrayList;
import java.util.List;

public class SearchKeyBoardView extends RelativeLayout implements View.OnClickListener, View.OnKeyListener {
    private static final String TAG = "SearchKeyBoardView";
    private Button mBtn0;
    private Button mBtn1;
    private Button mBtn2;
    private Button mBtn3;
    private Button mBtn4;
    private Button mBtn5;
    private Button mBtn6;
    private Button mBtn7;
    private Button mBtn8;
    private Button mBtn9;
    private Button mBtnA;
    private Button mBtnB;
    private FrameLayout mBtnBack;
    private Button mBtnC;
    private Button mBtnClear;
    private Button mBtnD;
    private Button mBtnE;
    private Button mBtnF;
    private Button mBtnG;
    private Button mBtnH;
    private Button mBtnI;
    private Button mBtnJ;
    private Button mBtnK;
    private Button mBtnL;
    private Button mBtnM;
    private Button mBtnN;
    private Button mBtnO;
    private Button mBtnP;
    private Button mBtnQ;
    private Button mBtnR;
    private Button mBtnS;
    private Button mBtnT;
    private Button mBtnU;
    private Button mBtnV;
    private Button mBtnW;
    private Button mBtnX;
    private Button mBtnY;
    private Button mBtnZ;
    /**
     * Text typed so far. Every branch of onClick and setText keep it in step with mEdit, and the
     * listener reads it back through mEdit's text.
     */
    private StringBuffer mCurrString;
    private TextView mEdit;
    private LayoutInflater mInFlater;
    /**
     * Strings the keys insert, loaded from R.array.search_keyboard; entry i belongs to the button
     * at index i of mBtnList.
     */
    private String[] keyValue;
    private OnEditChangeListener mEditChangeListener;
    private OnFocusLostListener mFocusLostListener;
    /**
     * Key buttons in the order A to Z, then 1 to 9, then 0; this order, not the button ids,
     * decides which keyValue entry a key types.
     */
    private List<Button> mBtnList = new ArrayList();
    /**
     * Delay in milliseconds between the last edit and the editChange callback.
     */
    private int duration = 500;
    /**
     * Created in each constructor before init, bound to the looper of the constructing thread; its
     * only message is what 0, and handling it passes mEdit's current text to mEditChangeListener
     * when one is set.
     */
    private Handler mHandler;

    public SearchKeyBoardView(Context context) {
        super(context);
        mHandler = new Handler() {
            public void handleMessage(Message msg) {
                if (SearchKeyBoardView.this.mEditChangeListener != null) {
                    SearchKeyBoardView.this.mEditChangeListener.editChange(SearchKeyBoardView.this.mEdit.getText().toString());
                }
            }
        };
        init(context);
    }

    public SearchKeyBoardView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mHandler = new Handler() {
            public void handleMessage(Message msg) {
                if (SearchKeyBoardView.this.mEditChangeListener != null) {
                    SearchKeyBoardView.this.mEditChangeListener.editChange(SearchKeyBoardView.this.mEdit.getText().toString());
                }
            }
        };
        init(context);
    }

    public SearchKeyBoardView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mHandler = new Handler() {
            public void handleMessage(Message msg) {
                if (SearchKeyBoardView.this.mEditChangeListener != null) {
                    SearchKeyBoardView.this.mEditChangeListener.editChange(SearchKeyBoardView.this.mEdit.getText().toString());
                }
            }
        };
        init(context);
    }

    /**
     * Reads the keyboard strings first so keyValue is ready before any click, then inflates the
     * layout into this view, binds the text view and keys, fills mBtnList and wires the listeners.
     */
    private void init(Context context) {
        this.mCurrString = new StringBuffer();


        this.keyValue = context.getResources().getStringArray(R.array.search_keyboard);

        this.mInFlater = LayoutInflater.from(context);
        this.mInFlater.inflate(R.layout.search_keyboard_view, this);
        this.mEdit = ((TextView) findViewById(R.id.edit));
        this.mBtnA = ((Button) findViewById(R.id.btn_a));
        this.mBtnB = ((Button) findViewById(R.id.btn_b));
        this.mBtnC = ((Button) findViewById(R.id.btn_c));
        this.mBtnD = ((Button) findViewById(R.id.btn_d));
        this.mBtnE = ((Button) findViewById(R.id.btn_e));
        this.mBtnF = ((Button) findViewById(R.id.btn_f));
        this.mBtnG = ((Button) findViewById(R.id.btn_g));
        this.mBtnH = ((Button) findViewById(R.id.btn_h));
        this.mBtnI = ((Button) findViewById(R.id.btn_i));
        this.mBtnJ = ((Button) findViewById(R.id.btn_j));
        this.mBtnK = ((Button) findViewById(R.id.btn_k));
        this.mBtnL = ((Button) findViewById(R.id.btn_l));
        this.mBtnM = ((Button) findViewById(R.id.btn_m));
        this.mBtnN = ((Button) findViewById(R.id.btn_n));
        this.mBtnO = ((Button) findViewById(R.id.btn_o));
        this.mBtnP = ((Button) findViewById(R.id.btn_p));
        this.mBtnQ = ((Button) findViewById(R.id.btn_q));
        this.mBtnR = ((Button) findViewById(R.id.btn_r));
        this.mBtnS = ((Button) findViewById(R.id.btn_s));
        this.mBtnT = ((Button) findViewById(R.id.btn_t));
        this.mBtnU = ((Button) findViewById(R.id.btn_u));
        this.mBtnV = ((Button) findViewById(R.id.btn_v));
        this.mBtnW = ((Button) findViewById(R.id.btn_w));
        this.mBtnX = ((Button) findViewById(R.id.btn_x));
        this.mBtnY = ((Button) findViewById(R.id.btn_y));
        this.mBtnZ = ((Button) findViewById(R.id.btn_z));
        this.mBtn1 = ((Button) findViewById(R.id.btn_1));
        this.mBtn2 = ((Button) findViewById(R.id.btn_2));
        this.mBtn3 = ((Button) findViewById(R.id.btn_3));
        this.mBtn4 = ((Button) findViewById(R.id.btn_4));
        this.mBtn5 = ((Button) findViewById(R.id.btn_5));
        this.mBtn6 = ((Button) findViewById(R.id.btn_6));
        this.mBtn7 = ((Button) findViewById(R.id.btn_7));
        this.mBtn8 = ((Button) findViewById(R.id.btn_8));
        this.mBtn9 = ((Button) findViewById(R.id.btn_9));
        this.mBtn0 = ((Button) findViewById(R.id.btn_0));

        this.mBtnClear = ((Button) findViewById(R.id.btn_clear));
        this.mBtnBack = ((FrameLayout) findViewById(R.id.btn_back));
        // The list must be filled in the same order as the string array: mBtnC lands at index 2,
        // so pressing C appends keyValue[2].
        this.mBtnList.add(this.mBtnA);
        this.mBtnList.add(this.mBtnB);
        this.mBtnList.add(this.mBtnC);
        this.mBtnList.add(this.mBtnD);
        this.mBtnList.add(this.mBtnE);
        this.mBtnList.add(this.mBtnF);
        this.mBtnList.add(this.mBtnG);
        this.mBtnList.add(this.mBtnH);
        this.mBtnList.add(this.mBtnI);
        this.mBtnList.add(this.mBtnJ);
        this.mBtnList.add(this.mBtnK);
        this.mBtnList.add(this.mBtnL);
        this.mBtnList.add(this.mBtnM);
        this.mBtnList.add(this.mBtnN);
        this.mBtnList.add(this.mBtnO);
        this.mBtnList.add(this.mBtnP);
        this.mBtnList.add(this.mBtnQ);
        this.mBtnList.add(this.mBtnR);
        this.mBtnList.add(this.mBtnS);
        this.mBtnList.add(this.mBtnT);
        this.mBtnList.add(this.mBtnU);
        this.mBtnList.add(this.mBtnV);
        this.mBtnList.add(this.mBtnW);
        this.mBtnList.add(this.mBtnX);
        this.mBtnList.add(this.mBtnY);
        this.mBtnList.add(this.mBtnZ);
        this.mBtnList.add(this.mBtn1);
        this.mBtnList.add(this.mBtn2);
        this.mBtnList.add(this.mBtn3);
        this.mBtnList.add(this.mBtn4);
        this.mBtnList.add(this.mBtn5);
        this.mBtnList.add(this.mBtn6);
        this.mBtnList.add(this.mBtn7);
        this.mBtnList.add(this.mBtn8);
        this.mBtnList.add(this.mBtn9);
        this.mBtnList.add(this.mBtn0);
        setClickListener();
    }

    /**
     * Every key, plus clear and back, uses this view as its click listener; only clear, back and
     * the keys F, L, R, X, 4 and 0 also get the key listener, so only they can report leaving the
     * pad on a right press.
     */
    private void setClickListener() {
        this.mBtnA.setOnClickListener(this);
        this.mBtnB.setOnClickListener(this);
        this.mBtnC.setOnClickListener(this);
        this.mBtnD.setOnClickListener(this);
        this.mBtnE.setOnClickListener(this);
        this.mBtnF.setOnClickListener(this);
        this.mBtnG.setOnClickListener(this);
        this.mBtnH.setOnClickListener(this);
        this.mBtnI.setOnClickListener(this);
        this.mBtnJ.setOnClickListener(this);
        this.mBtnK.setOnClickListener(this);
        this.mBtnL.setOnClickListener(this);
        this.mBtnM.setOnClickListener(this);
        this.mBtnN.setOnClickListener(this);
        this.mBtnO.setOnClickListener(this);
        this.mBtnP.setOnClickListener(this);
        this.mBtnQ.setOnClickListener(this);
        this.mBtnR.setOnClickListener(this);
        this.mBtnS.setOnClickListener(this);
        this.mBtnT.setOnClickListener(this);
        this.mBtnU.setOnClickListener(this);
        this.mBtnV.setOnClickListener(this);
        this.mBtnW.setOnClickListener(this);
        this.mBtnX.setOnClickListener(this);
        this.mBtnY.setOnClickListener(this);
        this.mBtnZ.setOnClickListener(this);
        this.mBtn1.setOnClickListener(this);
        this.mBtn2.setOnClickListener(this);
        this.mBtn3.setOnClickListener(this);
        this.mBtn4.setOnClickListener(this);
        this.mBtn5.setOnClickListener(this);
        this.mBtn6.setOnClickListener(this);
        this.mBtn7.setOnClickListener(this);
        this.mBtn8.setOnClickListener(this);
        this.mBtn9.setOnClickListener(this);
        this.mBtn0.setOnClickListener(this);
        this.mBtnClear.setOnClickListener(this);
        this.mBtnClear.setOnKeyListener(this);
        this.mBtnBack.setOnClickListener(this);
        this.mBtnClear.setOnKeyListener(this);
        // Pressing down on the clear key moves focus to the A key.
        this.mBtnClear.setNextFocusDownId(this.mBtnA.getId());

        this.mBtnF.setOnKeyListener(this);
        this.mBtnL.setOnKeyListener(this);
        this.mBtnR.setOnKeyListener(this);
        this.mBtnX.setOnKeyListener(this);
        this.mBtn4.setOnKeyListener(this);
        this.mBtn0.setOnKeyListener(this);
        this.mBtnBack.setOnKeyListener(this);
    }

    /**
     * Each branch edits mCurrString, copies it to mEdit and restarts the delay. Removing message 0
     * first means typing A then B within 500 ms yields one callback with "AB", 500 ms after B, not
     * two callbacks.
     */
    public void onClick(View v) {

        CharSequence cs = this.mEdit.getText();
        switch (v.getId()) {
            case R.id.btn_clear:
                // Clearing an already empty buffer does nothing and sends no callback; the same
                // holds for back below.
                if (this.mCurrString.length() > 0) {
                    this.mHandler.removeMessages(0);
                    this.mCurrString.delete(0, this.mCurrString.length());
                    this.mEdit.setText("");
                    this.mHandler.sendEmptyMessageDelayed(0, this.duration);
                }
                break;
            case R.id.btn_back:
                if (this.mCurrString.length() > 0) {
                    this.mHandler.removeMessages(0);
                    // Removes only the final character, so "ABC" becomes "AB".
                    this.mCurrString.delete(this.mCurrString.length() - 1, cs.length());
                    this.mEdit.setText(this.mCurrString);
                    this.mHandler.sendEmptyMessageDelayed(0, this.duration);
                }
                break;
            default:
                // Maps the pressed key to its position in mBtnList, and that position picks the
                // string appended; a position past the end of keyValue appends nothing.
                int index = this.mBtnList.indexOf(v);
                if (index < this.keyValue.length) {
                    this.mHandler.removeMessages(0);
                    this.mCurrString.append(this.keyValue[index]);
                    this.mEdit.setText(this.mCurrString);
                    this.mHandler.sendEmptyMessageDelayed(0, this.duration);
                }
                break;
        }
    }

    /**
     * Replaces both the shown text and the buffer, so later key presses append to this text;
     * unlike onClick it drops any pending callback and notifies the listener right away instead of
     * after the delay.
     */
    public void setText(String text) {
        this.mEdit.setText(text);
        this.mCurrString.delete(0, this.mCurrString.length());
        this.mCurrString.append(text);
        if (this.mHandler != null) {
            this.mHandler.removeMessages(0);
            this.mHandler.sendEmptyMessage(0);
        }
    }

    public void setOnEditChangeListener(OnEditChangeListener listener) {
        this.mEditChangeListener = listener;
    }

    /**
     * Reports a right press to mFocusLostListener with the key that had focus; it returns false in
     * every case, so the event is not consumed and the system still moves focus as usual.
     */
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        boolean isHandle = false;
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
        }
        if ((isLeaveSearchPad(event)) && (this.mFocusLostListener != null)) {
            this.mFocusLostListener.onFocusLost(v);
            isHandle = false;
        }
        return isHandle;
    }

    /**
     * Puts focus on the A key if it has been bound.
     */
    public void requestFocusView() {
        if (this.mBtnA != null) {
            this.mBtnA.requestFocus();
        }
    }

    public void setOnFocusLostListener(OnFocusLostListener listener) {
        this.mFocusLostListener = listener;
    }

    /**
     * Returns true only for a right-arrow press (ACTION_DOWN, KEYCODE_DPAD_RIGHT). The
     * matching key-up is not counted, so the listener fires once per press.
     */
    private boolean isLeaveSearchPad(KeyEvent event) {
        boolean flag = false;
        int action = event.getAction();
        int code = event.getKeyCode();
        if ((action == KeyEvent.ACTION_DOWN) && (code == KeyEvent.KEYCODE_DPAD_RIGHT)) {
            flag = true;
        }
        return flag;
    }

    /**
     * Receives the displayed text after the delay following an edit, or at once after setText.
     */
    public interface OnEditChangeListener {
        public abstract void editChange(String text);
    }

    /**
     * Receives the key view that had focus when right was pressed.
     */
    public interface OnFocusLostListener {
        public abstract void onFocusLost(View view);
    }
}
