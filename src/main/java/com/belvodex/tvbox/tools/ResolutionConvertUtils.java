/*
 * Scales layout sizes, text sizes and drawables that were designed for a 1920x1080 screen to the
 * real screen size. initScreenSize must run first, because every scale factor is derived from the
 * stored width and height, and until then they are 0. compatViews walks a view tree and, through
 * compactViewAuto, rewrites each view's layout size, margins, padding and text size in place. The
 * drawable getters decode resources at a density adjusted by the same height ratio. The selector
 * and indicator getters cache a ConstantState on first use so that later calls only clone it.
 */
package com.belvodex.tvbox.tools;

import static android.util.TypedValue.COMPLEX_UNIT_PX;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.graphics.BitmapFactory;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.Drawable.ConstantState;
import android.graphics.drawable.StateListDrawable;
import android.util.TypedValue;
import android.view.View;
import android.view.View.OnFocusChangeListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.ViewGroup.MarginLayoutParams;
import android.widget.TextView;

import com.belvodex.tvbox.R;

import java.io.IOException;
import java.io.InputStream;

public final class ResolutionConvertUtils {

	private static final String TAG = ResolutionConvertUtils.class.getSimpleName();

	/** 当前版的宽度尺寸 */
	public static int mScreenWidth = 0;
	/** 当前版的高度尺寸 */
	public static int mScreenHeight = 0;

	/** 以这个为准,要是发现不适配就改它 */
	private static final float mDefaultWidth = 1920F;

	private static final float mDefaultHeight = 1080F;
	
	/**
	 * Each of these caches is filled by the first call of its getter and holds shared state; later
	 * calls hand out new Drawables built from it.
	 */
	public static ConstantState mStateListDrawable, mStateListButtonDrawable, mTabUnselectedIndicator, mTabSelectedIndicator,
			mTabFocusedIndicator;

	public static void initScreenSize(int w, int h) {
		mScreenWidth = w;
		mScreenHeight = h;
	}

	/**
	 * The float result is truncated toward zero; for example, on a 1280-wide screen 100 becomes
	 * 66.67 and then 66.
	 */
	public static int getCompatWidth(int width) {
		return (int) getCompatWidth((float) width);
	}
	
	/**
	 * 改屏幕宽度
	 * 
	 * @param width
	 *            要适配的宽度
	 * @return 适配后的宽度
	 */
	public static float getCompatWidth(float width) {
		// For example, on a 1280x720 screen, 960 becomes 1280*960/1920 = 640.
		return mScreenWidth * width / mDefaultWidth;
	}

	public static int getCompatHeight(int height) {
		return (int) getCompatHeight((float) height);
	}
	
	/**
	 * 改屏幕高度
	 * 
	 * @param height
	 *            要适配的高度
	 * @return 适配后的高度
	 */
	public static float getCompatHeight(float height) {
		return mScreenHeight * height / mDefaultHeight;
	}
	
	public static float getFontSize(float height) {
		return getCompatHeight(height);
	}

	/**
	 * A ratio of 1.0 means the screen matches the 1920x1080 design size.
	 */
	public static float getScaleWidth() {
		return (float) mScreenWidth / mDefaultWidth;
	}
	
	public static float getScaleHeight() {
		return (float) mScreenHeight / mDefaultHeight;
	}

	/**
	 * 改控件宽高,正边距,左边距,上边距,下边距
	 * 
	 * @param view
	 *            要改的控件
	 */
	public static void compactViewAuto(View view) {
		// This edits the view in place, so each call scales it again: run it once per inflated
		// view or sizes compound. Margins, width, height and padding all go through
		// getCompatHeight, the height ratio.
		if (null != view) {

			LayoutParams layoutParams = view.getLayoutParams();

			if (layoutParams != null) {
				if (layoutParams instanceof MarginLayoutParams) {
					((MarginLayoutParams) layoutParams).leftMargin = (int) ResolutionConvertUtils.getCompatHeight(((MarginLayoutParams) layoutParams).leftMargin);
					((MarginLayoutParams) layoutParams).rightMargin = (int) ResolutionConvertUtils.getCompatHeight(((MarginLayoutParams) layoutParams).rightMargin);
					((MarginLayoutParams) layoutParams).topMargin = (int) ResolutionConvertUtils.getCompatHeight(((MarginLayoutParams) layoutParams).topMargin);
					((MarginLayoutParams) layoutParams).bottomMargin = (int) ResolutionConvertUtils.getCompatHeight(((MarginLayoutParams) layoutParams).bottomMargin);
				}
			}

			if (layoutParams != null) {
				// MATCH_PARENT and WRAP_CONTENT are negative flag values, so they are left
				// unscaled; multiplying them would produce meaningless sizes.
				if (layoutParams.height != LayoutParams.MATCH_PARENT && layoutParams.height != LayoutParams.WRAP_CONTENT) {
					layoutParams.height = (int) ResolutionConvertUtils.getCompatHeight(layoutParams.height);
				}
				
				if (layoutParams.width != LayoutParams.MATCH_PARENT && layoutParams.width != LayoutParams.WRAP_CONTENT) {
					layoutParams.width = (int) ResolutionConvertUtils.getCompatHeight(layoutParams.width);
				}
			}

			if (layoutParams != null) {
				// The parameters are set back so the view requests a new layout with the changed
				// values.
				view.setLayoutParams(layoutParams);
			}

			view.setPadding((int) ResolutionConvertUtils.getCompatHeight(view.getPaddingLeft()),
					(int) ResolutionConvertUtils.getCompatHeight(view.getPaddingTop()),
					(int) ResolutionConvertUtils.getCompatHeight(view.getPaddingRight()),
					(int) ResolutionConvertUtils.getCompatHeight(view.getPaddingBottom()));

			// getTextSize returns pixels, so the scaled value is applied in COMPLEX_UNIT_PX to
			// avoid a second scaling by density.
			if (view instanceof TextView) {
				((TextView) view).setTextSize(COMPLEX_UNIT_PX, (float)ResolutionConvertUtils.getFontSize(((TextView) view).getTextSize()));
			}
		}
	}

	/**
	 * 改控件及其控件的宽高
	 * 
	 * @param vgroup
	 *            要改的控件组,会递归改像小弟们
	 */
	public static void computeSizeViewGroup(ViewGroup vgroup) {
		// Each child is scaled and then recursed into, so the whole subtree is handled, but the
		// group passed in is not itself scaled.
		for (int i = vgroup.getChildCount() - 1; i >= 0; i--) {
			View view = vgroup.getChildAt(i);
			compatViews(view);
		}
	}

	public static void compatViews(View child) {
		if (child != null) {
			if (child instanceof TextView) {
				compactViewAuto((TextView) child);
			} else {
				compactViewAuto(child);
			}

			if (child instanceof ViewGroup) {
				computeSizeViewGroup((ViewGroup) child);
			}
		}
	}

	private static ConstantState mFocusDrawable = null;

	/**
	 * The id is used only on the first call; after that, every call returns a copy of that first
	 * drawable, whatever id is passed.
	 */
	public static Drawable getFocusViewDrawable(Context ctx, int id) {
		if (mFocusDrawable != null) {
			return mFocusDrawable.newDrawable();
		}
		Drawable draw = getComputedDrawable(ctx, id);

		if (draw == null) {
			draw = ctx.getResources().getDrawable(id);
		}

		mFocusDrawable = draw.getConstantState();
		return draw;
	}

	public static Drawable getListItemBgSelector(Context ctx) {
		if (mStateListDrawable != null) {
			return mStateListDrawable.newDrawable();
		}
		Drawable focus = getComputedDrawable(ctx, R.drawable.focus);
		if (focus == null) {
			return null;
		}
		StateListDrawable bg = new StateListDrawable();
		// A StateListDrawable uses the first state set that matches. The empty set matches any
		// state, so it has to be added last, or the focused image would never show.
		bg.addState(new int[] { android.R.attr.state_focused }, focus);
		bg.addState(new int[] {}, new ColorDrawable(0));

		mStateListDrawable = bg.getConstantState();
		return bg;
	}

	/**
	 * The resource is decoded straight from its file with a custom density, so bitmaps are sized
	 * by the screen-height ratio instead of the usual density buckets.
	 */
	public static Drawable getComputedDrawable(Context ctx, int id) {
		Drawable draw = null;
		InputStream is = null;
		try {
			TypedValue value = new TypedValue();
			ctx.getResources().getValue(id, value, true);
			AssetManager am = ctx.getAssets();
			String path = value.string.toString();
			AssetFileDescriptor afd = am.openNonAssetFd(value.assetCookie, path);
			is = afd.createInputStream();
			BitmapFactory.Options opts = new BitmapFactory.Options();
			// For example, with densityDpi 160 on a 720-high screen, getCompatHeight(1f) is 0.667,
			// so inDensity is 240 and the bitmap is decoded at 160/240, two thirds of its size.
			opts.inDensity = (int) (ctx.getResources().getDisplayMetrics().densityDpi / getCompatHeight(1f));
			draw = Drawable.createFromResourceStream(ctx.getResources(), value, is, path, opts);
		} catch (Exception e) {

		} finally {
			if (is != null) {
				try {
					is.close();
				} catch (IOException z) {

				}
			}
		}

		// If the stream decode throws or returns nothing, the exception is swallowed and the
		// normal unscaled resource load is used instead.
		if (draw == null)
			draw = ctx.getResources().getDrawable(id);
		return draw;
	}

	
	/**
	 * A fully transparent ColorDrawable stands for the unselected tab, so no resource is loaded.
	 */
	public static Drawable getTabUnselectedIndicator(Context ctx) {
		if (mTabUnselectedIndicator != null) {
			return mTabUnselectedIndicator.newDrawable();
		}
		Drawable ret = new ColorDrawable(0);
		mTabUnselectedIndicator = ret.getConstantState();
		return ret;
	}

	public static Drawable getTabSelectedIndicator(Context ctx) {
		if (mTabSelectedIndicator != null) {
			return mTabSelectedIndicator.newDrawable();
		}
		Drawable ret = getComputedDrawable(ctx, R.drawable.tab_selected_holo);
		mTabSelectedIndicator = ret.getConstantState();
		return ret;
	}

	public static Drawable getTabFocusedIndicator(Context ctx) {
		if (mTabFocusedIndicator != null) {
			return mTabFocusedIndicator.newDrawable();
		}
		Drawable ret = getComputedDrawable(ctx, R.drawable.tab_selected_focused_holo);
		mTabFocusedIndicator = ret.getConstantState();
		return ret;
	}
	
	public static Drawable getButtonBgSelector(Context ctx) {
		if (mStateListButtonDrawable != null) {
			return mStateListButtonDrawable.newDrawable();
		}

		Drawable focus = getComputedDrawable(ctx, R.drawable.orange_button_focused);
		if (focus == null) {
			return null;
		}
		StateListDrawable bg = new StateListDrawable();
		bg.addState(new int[] { android.R.attr.state_focused}, focus);
		bg.addState(new int[] {}, new ColorDrawable(0));

		mStateListButtonDrawable = bg.getConstantState();
		return bg;
	}

	public static void changeDetailPlayButtonBgSelector(final Context context, View button) {
		if (null == button)
			return;
		// If no scaled selector can be built, the button falls back to the XML selector resource.
		Drawable bg = getButtonBgSelector(context);
		if (null != bg)
			button.setBackgroundDrawable(bg);
		else
			button.setBackgroundResource(R.drawable.orange_button_bg_selector);
		button.setOnFocusChangeListener(new OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				int duration = 200;
				if (hasFocus) {
					// bringToFront makes the button enlarged to 1.2 times draw over its siblings.
					// The parent is then invalidated so it redraws with the new order; this
					// requires the parent to be a ViewGroup.
					v.bringToFront();
					AnimationUtils.scaleAnimation(v, 1.2f, duration);
					((ViewGroup) v.getParent()).invalidate();
				} else {
					AnimationUtils.scaleAnimation(v, 1f, duration);
				}
			}
		});
	}
	
	/*
	 * 这个方法是生成固定样式的StateListDrawable
	 */
	public static Drawable getCustomSelector(Context ctx, int focus, int defResId) {
		Drawable focusDrawable = getComputedDrawable(ctx, focus);
		Drawable defDrawable = null;
		StateListDrawable bg = null;
		// -1 means no default image, and the unfocused state then falls back to a transparent
		// color.
		if (defResId != -1) {
			defDrawable = getComputedDrawable(ctx, defResId);
		}
		// Without a focus drawable no selector is built, so the method returns null.
		if (focusDrawable != null) {
			bg = new StateListDrawable();
			bg.addState(new int[] { android.R.attr.state_focused }, focusDrawable);
			bg.addState(new int[] {}, defDrawable == null ? new ColorDrawable(0) : defDrawable);
		}
		
		return bg;
	}
	
}
