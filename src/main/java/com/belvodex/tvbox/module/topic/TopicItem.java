/*
 * Card view for one topic entry. It inflates its layout into itself, shows an image, name, score
 * and description, and switches between a resting look and a raised look. TopicActivity calls
 * animationUp when the card gains focus and animationDown when it loses focus. Each method slides
 * the top and bottom sections and restyles the ladder shape and the text.
 */
package com.belvodex.tvbox.module.topic;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewPropertyAnimator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belvodex.tvbox.R;
import com.belvodex.tvbox.tools.HTMLUtils;
import com.belvodex.tvbox.tools.ResolutionConvertUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

public class TopicItem extends LinearLayout {

    private ImageView mTopicImage;
    private TextView nameView;
    private TextView scoreView;
    private TextView wordView;
    private LadderView mLadderView;
    private View mTopShade;
    /**
     * The animators are taken once from the top and bottom sections and reused. Each start
     * therefore moves from the section's current position and keeps the duration set in the
     * constructor.
     */
    private ViewPropertyAnimator mTopicTopAnimator;
    private ViewPropertyAnimator mTopicBottomAnimator;
    private RelativeLayout mTopicTop;
    private RelativeLayout mTopicBottom;

    private Context mContext;

    public TopicItem(Context context) {
        super(context);
        mContext = context;
        // Inflating with this as the root attaches the layout to the card, so the findViewById
        // calls below search inside it.
        View root = LayoutInflater.from(context).inflate(R.layout.topic_item_layout, this);

        mTopicTop = (RelativeLayout) findViewById(R.id.topic_item_top);
        mTopicBottom = (RelativeLayout) findViewById(R.id.topic_item_bottom);

        mLadderView = (LadderView) findViewById(R.id.ladder_view);
        nameView = (TextView) findViewById(R.id.topic_name);
        scoreView = (TextView) findViewById(R.id.topic_score);
        wordView = (TextView) findViewById(R.id.topic_word);
        mTopShade = findViewById(R.id.ladder_view_top_shade);

        mTopicImage = (ImageView) findViewById(R.id.topic_image);
        mTopicTopAnimator = mTopicTop.animate();
        mTopicTopAnimator.setDuration(300);

        mTopicBottomAnimator = mTopicBottom.animate();
        mTopicBottomAnimator.setDuration(400);

        ResolutionConvertUtils.compatViews(root);
    }

    public void setImage(String image) {
        // The vertical placeholder shows both while the image loads and when the load fails;
        // loaded images are cached on disk.
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .showImageOnLoading(mContext.getResources().getDrawable(R.drawable.defalut_vertical_logo))
                .showImageOnFail(mContext.getResources().getDrawable(R.drawable.defalut_vertical_logo))
                .cacheOnDisk(true).build();
        ImageLoader.getInstance().displayImage(image,
                mTopicImage, options);
    }

    public void setName(String name) {
        nameView.setText(name);
    }

    public void setScore(String score) {
        scoreView.setText(score);
    }

    public void setWord(String word) {
        // The description is passed through HTMLUtils.unentityify before it is displayed.
        wordView.setText(HTMLUtils.unentityify(word));
    }

    /**
     * Raised look: the top section slides up by 30 scaled units and the bottom by 120. The ladder
     * turns F96442, the shade and the description appear, and the name and score turn white.
     */
    public void animationUp() {

        mTopicTopAnimator.translationY(ResolutionConvertUtils.getCompatHeight(-30));
        mTopicTopAnimator.start();

        mTopicBottomAnimator.translationY(ResolutionConvertUtils.getCompatHeight(-120));
        mTopicBottomAnimator.start();

        mLadderView.setCustomColor(0xFFF96442);
        mTopShade.setVisibility(View.VISIBLE);
        wordView.setVisibility(View.VISIBLE);

        nameView.setTextColor(0xffffffff);
        scoreView.setTextColor(0xffffffff);
    }


    /**
     * Resting look that undoes animationUp: both sections return to translation 0 and the ladder
     * turns white. The shade and the description are hidden, the name turns black and the score
     * turns F96442.
     */
    public void animationDown() {

        mTopicTopAnimator.translationY(0);
        mTopicTopAnimator.start();

        mTopicBottomAnimator.translationY(0);
        mTopicBottomAnimator.start();

        mLadderView.setCustomColor(0xffffffff);
        mTopShade.setVisibility(View.GONE);
        wordView.setVisibility(View.GONE);

        nameView.setTextColor(0xff000000);
        scoreView.setTextColor(0xFFF96442);
    }

}
