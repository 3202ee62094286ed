/*
 * Runs a TV search screen where a keyword is typed with an on-screen letter and digit keyboard and
 * the right side shows either hot words or search results. Keys edit keywordBuffer, which is
 * copied into the EditText after every change. A hot-word request starts during onCreate, and
 * searches go out through requestSearch. Results come back by tag in onHttpRecvOK or
 * onHttpRecvError, which fill the video list and person grid or open a network error dialog.
 * switchPanel toggles the hot-word and result panels, and refreshResultState chooses which tab's
 * empty-result message to show.
 */
package com.belvodex.tvbox.ui;

import android.app.Dialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.belvodex.tvbox.R;
import com.belvodex.tvbox.api.ApiClient;
import com.belvodex.tvbox.command.HttpTagDispatch.HttpTag;
import com.belvodex.tvbox.http.HttpEngine.HttpCode;
import com.belvodex.tvbox.model.FindVideo;
import com.belvodex.tvbox.model.FindVideoItem;
import com.belvodex.tvbox.model.FindVideoPersonData;
import com.belvodex.tvbox.model.HotWord;
import com.belvodex.tvbox.model.PersonItem;
import com.belvodex.tvbox.task.TaskRunner;
import com.belvodex.tvbox.ui.adapter.HotWordAdapter;
import com.belvodex.tvbox.ui.adapter.KeywordAdapter;
import com.belvodex.tvbox.ui.adapter.SearchPersonAdapter;
import com.belvodex.tvbox.ui.adapter.SearchVideoAdapter;
import com.belvodex.tvbox.utils.DialogUtils;

import java.util.List;

/**
 * 搜索页面
 */
public class SearchActivity extends BaseActivity {

    private final String searchTag = "ss";

    /**
     * Source-page value read from the "fp" extra. It is null when the extra is absent and is
     * passed unchanged to both the hot-word task and the search task.
     */
    private String fromPage = "";

    // 键盘Keys
    static final String[] keyboardLetters = new String[] { "A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M", "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z", "1", "2", "3", "4", "5", "6", "7", "8", "9", "0" };
    /**
     * Grid showing the 36 keys of keyboardLetters, A to Z then 1 to 9 and 0. Its selector is made
     * transparent in initViews.
     */
    GridView keywordGrid = null;
    private EditText keywordEdit = null;

    private LinearLayout clearLayout = null;
    private FrameLayout deleteLayout = null;

    GridView hotWordGrid = null;

    ListView resultList = null;
    private LinearLayout hotWordPanel = null;
    private LinearLayout resultPanel = null;
    private LinearLayout errorPanel = null;
    private TextView errorTextView = null;

    private KeywordAdapter keywordAdapter = null;
    HotWordAdapter hotWordAdapter = null;
    SearchVideoAdapter videoAdapter = null;
    SearchPersonAdapter personAdapter = null;

    private LinearLayout loadingPanel = null;

    private String networkErrorText;// 网络异常字符串
    String retryButtonText;// 重试按钮字符串
    private String noNetworkText;// 无网络的字符串
    String noNetworkSettingText; // 跳转设置按钮的字符串
    Dialog errorDialog = null;// 网络异常Diaolog

    // 输入框StringBuffer
    StringBuffer keywordBuffer = new StringBuffer();

    /**
     * Set in onHttpRecvError before the dialog opens, so it reflects the most recent failed
     * request.
     */
    int errorType = 0; // 0 热词失败 1 查询失败

    /**
     * Assigned in requestSearch before the task starts, and cleared in releaseResources.
     */
    String pendingKeyword; // 请求搜索的关键词

    GridView resultGrid;
    TextView workTab;
    TextView personTab;
    /**
     * Video and person results from the latest response that carried a data object. Both stay null
     * until then, and refreshResultState treats null as nothing to report.
     */
    private List<FindVideoItem> videoList = null;
    private List<PersonItem> personList = null;
    int tabState = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.search);

        // initParams must run first because requestHotWords, reached from initViews through
        // initAdapters, passes fromPage to the task.
        initParams();
        // Views must exist before setListeners attaches handlers to them.
        initViews();
        setListeners();
    }

    private void initParams() {
        fromPage = getIntent().getStringExtra("fp");
    }

    private void initViews() {
        keywordEdit = (EditText) findViewById(R.id.search_left_edt);
        keywordGrid = (GridView) findViewById(R.id.search_left_grdview);
        keywordGrid.setSelector(R.color.color_transparent);
        clearLayout = (LinearLayout) findViewById(R.id.search_left_linearlay_clear);
        deleteLayout = (FrameLayout) findViewById(R.id.search_left_lay_del);

        hotWordGrid = (GridView) findViewById(R.id.search_hotword_right_hotword);
        resultList = (ListView) findViewById(R.id.search_result_right_list_result);
        hotWordPanel = (LinearLayout) findViewById(R.id.search_right_hotword);
        resultPanel = (LinearLayout) findViewById(R.id.search_right_result);
        errorPanel = (LinearLayout) findViewById(R.id.search_result_right_lay_error);
        errorTextView = (TextView) findViewById(R.id.search_result_right_error_oneline);
        loadingPanel = (LinearLayout) findViewById(R.id.search_right_lay_loading);

        workTab = (TextView) findViewById(R.id.search_result_right_work);
        personTab = (TextView) findViewById(R.id.search_result_right_persion);
        resultGrid = (GridView) findViewById(R.id.search_result_right_grid_result);
        
        // The adapters need resultList and resultGrid, so they are built only after every
        // findViewById call.
        initAdapters();

        initStrings();
    }

    private void initAdapters() {
        // 设置键盘字母
        keywordAdapter = new KeywordAdapter(this, keyboardLetters);
        keywordGrid.setAdapter(keywordAdapter);

        // 设置影视列表
        videoAdapter = new SearchVideoAdapter(this, resultList);
        resultList.setAdapter(videoAdapter);

        // 请求热词
        requestHotWords();

        // 设置人物搜索列表
        personAdapter = new SearchPersonAdapter(this, resultGrid);
        resultGrid.setAdapter(personAdapter);
    }

    private void initStrings() {
        networkErrorText = getString(R.string.dialog_network_error_content_text);
        retryButtonText = getString(R.string.dialog_network_error_retry_btn_text);
        noNetworkText = getString(R.string.dialog_not_network_content_text);
        noNetworkSettingText = getString(R.string.dialog_not_network_setting_btn_text);
    }

    /**
     * Text is rewritten only for a non-empty keyword, so hiding with an empty keyword leaves the
     * previous message in errorTextView. Example: keyword "AB" fills search_result_error_oneline
     * with "AB", and show true makes errorPanel visible.
     */
    private void showResultError(String keyword, boolean show) {
        if (errorTextView != null && !TextUtils.isEmpty(keyword)) {
            String resultString = getString(R.string.search_result_error_oneline, keyword);
            errorTextView.setText(resultString);
        }
        if (errorPanel != null) {
            errorPanel.setVisibility(show ? View.VISIBLE : View.GONE);
        }
    }
    
    /**
     * Works like showResultError but formats search_person_result_error_oneline. Both share
     * errorTextView and errorPanel, so whichever is called last decides the message shown.
     */
    private void showPersonError(String keyword, boolean show) {
        if (errorTextView != null && !TextUtils.isEmpty(keyword)) {
            String resultString = getString(R.string.search_person_result_error_oneline, keyword);
            errorTextView.setText(resultString);
        }
        if (errorPanel != null) {
            errorPanel.setVisibility(show ? View.VISIBLE : View.GONE);
        }
    }

    private void showLoading(boolean show) {
        if (loadingPanel != null) {
            loadingPanel.setVisibility(show ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Case 0 with hasResult true shows the hot-word panel and hides the result panel. Case 1 with
     * hasResult true does the reverse. A false hasResult inverts each case, and any other tag
     * changes nothing.
     */
    private void switchPanel(int hotWordTag, boolean hasResult) {
        switch (hotWordTag) {
        case 0:
            resultPanel.setVisibility(hasResult ? View.GONE : View.VISIBLE);
            hotWordPanel.setVisibility(hasResult ? View.VISIBLE : View.GONE);
            break;
        case 1:
            hotWordPanel.setVisibility(hasResult ? View.GONE : View.VISIBLE);
            resultPanel.setVisibility(hasResult ? View.VISIBLE : View.GONE);
            break;
        default:
            break;
        }
    }

    /**
     * Every listener object is constructed with this activity. The two tabs get only focus-change
     * listeners, while the clear and delete buttons get both click and key listeners.
     */
    private void setListeners() {
        keywordGrid.setOnItemClickListener(new SearchGridItemClickListener(this));
        keywordGrid.setOnItemSelectedListener(new SearchGridItemSelectListener(this));
        keywordGrid.setOnKeyListener(new SearchGridKeyListener(this));
        
        hotWordGrid.setOnItemClickListener(new HotWordItemClickListener(this));
        
        resultList.setOnItemClickListener(new ResultListItemClickListener(this));
        resultList.setOnKeyListener(new ResultListKeyListener(this));
        
        resultGrid.setOnItemClickListener(new PersonGridItemClickListener(this));
        resultGrid.setOnKeyListener(new PersonGridKeyListener(this));
        
        clearLayout.setOnClickListener(new ClearButtonClickListener(this));
        deleteLayout.setOnClickListener(new DeleteButtonClickListener(this));
        deleteLayout.setOnKeyListener(new DeleteButtonKeyListener(this));
        clearLayout.setOnKeyListener(new ClearButtonKeyListener(this));
        
        workTab.setOnFocusChangeListener(new WorkTabFocusListener(this));
        
        personTab.setOnFocusChangeListener(new PersonTabFocusListener(this));
    }

    /**
     * Acts only while the result panel is GONE, and then calls switchPanel(1, true), which makes
     * the result panel visible and hides the hot-word panel.
     */
    final void showHotWordPanel() {
        if (resultPanel != null && resultPanel.getVisibility() == View.GONE) {
            switchPanel(1, true);
        }
    }
    
    /**
     * Runs only when both the keyword buffer and the EditText are empty. It then shows hot words,
     * hides the error panel and empties both result adapters.
     */
    final void resetSearchState() {
        if (isKeywordEmpty() && isInputEmpty()) {
            switchPanel(0, true);
            showResultError("", false);
            clearResultLists();
        }
    }

    /**
     * Returns false when keywordBuffer is null, which is its state after releaseResources, so a
     * null buffer never counts as empty.
     */
    final boolean isKeywordEmpty() {
        return keywordBuffer != null && keywordBuffer.length() == 0;
    }

    private boolean isInputEmpty() {
        return keywordEdit != null && keywordEdit.getText().length() == 0;
    }

    /**
     * The buffer holds the keyword and the EditText is rewritten from it after each change. For
     * example, "A" followed by "B" displays "AB".
     */
    private void appendKeyword(String addString) {
        if (keywordBuffer != null) {
            keywordBuffer.append(addString);
            setInputText(keywordBuffer.toString());
        }
    }

    final String getKeyword() {
        return keywordBuffer.toString();
    }

    /**
     * Does nothing on an empty buffer. Otherwise it removes every character and blanks the
     * EditText.
     */
    final void clearKeyword() {
        if (!TextUtils.isEmpty(keywordBuffer)) {
            int length = keywordBuffer.length();
            keywordBuffer.delete(0, length);
            setInputText("");
        }
    }

    /**
     * Removes only the final character, so "ABC" becomes "AB". An empty buffer is left alone,
     * which avoids calling deleteCharAt(-1).
     */
    final void deleteLastKeyword() {
        if (!TextUtils.isEmpty(keywordBuffer)) {
            int newLength = keywordBuffer.length();
            keywordBuffer.deleteCharAt(newLength - 1);
            setInputText(keywordBuffer.toString());
        }
    }

    private void setInputText(String inputText) {
        if (keywordEdit != null) {
            keywordEdit.setText(inputText);
        }
    }

    /**
     * Builds a fresh HotWordAdapter for each response, then switches to the hot-word panel through
     * switchPanel(0, true).
     */
    private void showHotWords(HotWord hotWord) {
        hotWordAdapter = new HotWordAdapter(this);
        hotWordGrid.setAdapter(hotWordAdapter);
        hotWordAdapter.setData(hotWord.getData());
        hotWordAdapter.notifyDataSetChanged();
        switchPanel(0, true);
    }

    /**
     * When the response has no data object, videoList and personList keep the previous response's
     * values and those are shown again.
     */
    private void showSearchResult(FindVideo findVideo) {
        FindVideoPersonData videoPersonData = findVideo.getData();
        if (videoPersonData != null) {
            videoList = videoPersonData.getVideo();
            personList = videoPersonData.getEntry();
        }
        // The adapters are emptied before receiving the new lists, and then both views jump back
        // to their first item.
        clearResultLists();
        fillResultLists();
        
        resultGrid.setSelection(0);
        resultList.setSelection(0);
        
        // Must follow fillResultLists so that the empty-result check sees the new lists.
        refreshResultState();
    }

    /**
     * Clears each adapter's current list in place and notifies only when it held items. A null or
     * empty list is skipped.
     */
    private void clearResultLists() {
        if (videoAdapter.getData() != null && videoAdapter.getData().size() != 0) {
            videoAdapter.getData().clear();
            videoAdapter.notifyDataSetChanged();
        }
        if (personAdapter.getData() != null && personAdapter.getData().size() != 0) {
            personAdapter.getData().clear();
            personAdapter.notifyDataSetChanged();
        }
    }

    private void fillResultLists() {
        if (videoAdapter != null) {
            videoAdapter.setData(videoList);
            videoAdapter.notifyDataSetChanged();
        }
        if (personAdapter != null) {
            personAdapter.setData(personList);
            personAdapter.notifyDataSetChanged();
        }
    }
    
    /**
     * resultList.isShown() picks the tab: while the video list is visible only the video result is
     * checked, and otherwise the person result. An error appears only for a non-null empty list.
     * For example, zero videos for "AB" shows the search error naming "AB", while a null list
     * hides the panel.
     */
    final void refreshResultState() {
        if (resultList.isShown()) {
            if (videoList != null && videoList.size() == 0) {
                showResultError(getKeyword(), true);
            } else {
                showResultError("", false);
            }
        } else {
            if (personList != null && personList.size() == 0) {
                showPersonError(getKeyword(), true);
            } else {
                showPersonError("", false);
            }
        }
    }

    /**
     * 网络请求
     */
    final void requestHotWords() {
        // The task is built from fromPage and run with this activity. Its outcome arrives tagged
        // HOT_WORD_LIST in onHttpRecvOK or onHttpRecvError.
        TaskRunner.execute(ApiClient.getInstance().createHotWordTask(fromPage), this);
    }

    final void requestSearch(String keyword) {
        // The keyword is stored before the task runs, and the result comes back tagged
        // FIND_VIDEO_KEYWORD.
        pendingKeyword = keyword;
        TaskRunner.execute(ApiClient.getInstance().createSearchTask(keyword, fromPage), this);
    }

    /**
     * 显示网络异常对话框
     */
    private void showNetworkErrorDialog(String buttonText, String contentText) {
        // A dialog still showing is dismissed first, so repeated errors replace the dialog rather
        // than stacking a second one.
        if (errorDialog != null && errorDialog.isShowing()) {
            errorDialog.dismiss();
        }

        LayoutInflater inflater = LayoutInflater.from(this);
        View view = inflater.inflate(R.layout.dialog_network_error_view, null);
        errorDialog = DialogUtils.createCustomDialog(this, view);

        Button btn = (Button) view.findViewById(R.id.dialog_network_error_btn);
        btn.setText(buttonText);
        TextView contentTextView = (TextView) view.findViewById(R.id.dialog_network_error_content_text_view);
        contentTextView.setText(contentText);
        // Button clicks and dialog keys are handled by listener objects constructed with this
        // activity.
        btn.setOnClickListener(new ErrorRetryClickListener(this));

        errorDialog.setOnKeyListener(new ErrorDialogKeyListener(this));

        errorDialog.show();
    }

    @Override
    public void onHttpRecvOK(HttpTag tag, Object obj) {
        // The isFinishing guard stops UI updates on an activity that is closing. The loading panel
        // is hidden for either tag, and a null body leaves the screen unchanged.
        if (!isFinishing()) {
            showLoading(false);
            if (tag.equals(HttpTag.HOT_WORD_LIST)) {
                HotWord hotWord = (HotWord) obj;
                if (hotWord != null) {
                    showHotWords(hotWord);
                }
            } else if (tag.equals(HttpTag.FIND_VIDEO_KEYWORD)) {
                FindVideo findVideo = (FindVideo) obj;
                if (findVideo != null) {
                    showSearchResult(findVideo);
                }
            }
        }
    }

    private void handleRequestError(HttpCode errorCode) {
        // Only ERROR_NO_CONNECT gets the no-network text with the settings button. Every other
        // code gets the generic network error text with the retry button.
        if (errorCode == HttpCode.ERROR_NO_CONNECT) {
            showNetworkErrorDialog(noNetworkSettingText, noNetworkText);
        } else {
            showNetworkErrorDialog(retryButtonText, networkErrorText);
        }
    }

    @Override
    public void onHttpRecvError(HttpTag tag, HttpCode errorCode, String erroMsg) {
        // A tag other than the two handled ones still hides the loading panel but opens no dialog.
        if (!isFinishing()) {
            showLoading(false);
            if (tag.equals(HttpTag.HOT_WORD_LIST)) {
                errorType = 0;
                handleRequestError(errorCode);
            } else if (tag.equals(HttpTag.FIND_VIDEO_KEYWORD)) {
                errorType = 1;
                handleRequestError(errorCode);
            }
        }
    }

    /**
     * Called from onDestroy after super.onDestroy. It only nulls fields and does not dismiss
     * errorDialog.
     */
    private void releaseResources() {
        if (errorDialog != null) {
            errorDialog = null;
        }
        if (pendingKeyword != null) {
            pendingKeyword = null;
        }
        if (keywordBuffer != null) {
            keywordBuffer = null;
        }
    }

    /**
     * A cancelled request does nothing, so the loading panel keeps whatever visibility it had.
     */
    @Override
    public void onHttpRecvCancelled(HttpTag tag) {
    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        releaseResources();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back sets result code 10, finishes, and returns false without passing the key to the
        // superclass. Other keys go to the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            setResult(10);
            finish();
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }
}
