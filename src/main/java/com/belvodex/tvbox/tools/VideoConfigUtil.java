/*
 * Maps backend codes to display values: source names to drawable resource ids, coid channel-number
 * strings to a category number or a playlist flag, and score strings to a level from 0 to 3. Every
 * method is static and matches by exact string comparison, so codes must equal the constants
 * character for character.
 */
package com.belvodex.tvbox.tools;

import com.belvodex.tvbox.R;

public class VideoConfigUtil {

	public static final int NOT_RES_IMG = -1;

	/**
	 * 供来源展示用的
	 * 
	 * @param videoSource
	 * @return
	 */
	public static int getImageIdByVideoSource(String videoSource) {
		// Matching is exact and case-sensitive; null or any unlisted name, such as "Youku", gets
		// R.drawable.other.
		int imgId = NOT_RES_IMG;

		if ("m1950".equals(videoSource)) {
			imgId = R.drawable.m1905;
		} else if ("baofen".equals(videoSource)) {
			imgId = R.drawable.baofen;
		} else if ("cntv".equals(videoSource)) {
			imgId = R.drawable.cntv;
		} else if ("fengxing".equals(videoSource)) {
			imgId = R.drawable.funshion;
		} else if ("56com".equals(videoSource)) {
			imgId = R.drawable.icon_56;

		} else if ("iqiyi".equals(videoSource)) {
			imgId = R.drawable.iqiyi;
		} else if ("kumi".equals(videoSource)) {
			imgId = R.drawable.kumi;
		} else if ("leshi".equals(videoSource)) {
			imgId = R.drawable.letv;
		} else if ("pps".equals(videoSource)) {
			imgId = R.drawable.pps;
		}else if ("pptv".equals(videoSource)) {
			imgId = R.drawable.pptv;
		} else if ("qvod".equals(videoSource)) {
			imgId = R.drawable.qvod;
		} else if ("sohu".equals(videoSource)) {
			imgId = R.drawable.sohu;
		} else if ("taomi".equals(videoSource)) {
			imgId = R.drawable.taomi;
		} 
		else if ("tencent".equals(videoSource)) {
			imgId = R.drawable.tencent;
		}else if ("tudou".equals(videoSource)) {
			imgId = R.drawable.tudou;
		} else if ("xunlei".equals(videoSource)) {
			imgId = R.drawable.xunlei;
		} else if("youku".equals(videoSource)){
			imgId = R.drawable.youku;
		}else {
			imgId = R.drawable.other;
		}


		return imgId;
	}

	public static final int CAT_FILM = 1;

	public static final int CAT_TVPLAY = 2;

	public static final int CAT_VARIETY = 3;

	public static final int CAT_CARTOON = 4;

	/**
	 * Channel "99" is CH_NUM_CHILDREN, and getCategory returns 5 for it, not this value.
	 */
	public static final int CAT_TOPIC = 99;

	/**
	 * Channel numbers are kept as strings because they are compared with equals against the coid
	 * text.
	 */
	public static final String CH_NUM_LIVE = "1";

	public static final String CH_NUM_FILM = "90";

	public static final String CH_NUM_TVPLAY = "89";

	public static final String CH_NUM_VARIETY = "92";

	public static final String CH_NUM_CARTOON = "91";

	public static final String CH_NUM_CHILDREN = "99";

	public static final String CH_NUM_SETTING = "1000";
	
	public static final String CH_NUM_CROSSTALK = "96";
	
	public static final String CH_NUM_MUSIC = "24";
	
	public static final String CH_NUM_DANCE = "40";
	
	public static final String CH_NUM_DOCUMENTARY = "25";
	
	public static final String CH_NUM_NEWS = "93";
	
	public static final String CH_NUM_OPEN_CLASS = "104";
	
	public static final String CH_NUM_BEAUTY = "98";
	
	public static final String CH_NUM_FASHION = "115";
	
	public static final String CH_NUM_LIFE = "101";
	
	public static final String CH_NUM_KOREANTV = "110";
	
	public static final String CH_NUM_USATV = "109";
	
	public static final String CH_NUM_BLUERAY = "111";
	
	public static final String CH_NUM_TVB = "107";
	

	/**
	 * 判断videoid频道号是否推荐用节目单播放
	 * 
	 * @param coid
	 * @return 是：返回true，否：返回false
	 */
	public static boolean isRecommend(String coid) {
		// Exactly nine channel constants return true: FILM, TVPLAY, VARIETY, CARTOON, CHILDREN,
		// KOREANTV, USATV, BLUERAY and TVB. Live, setting and the other channels return false, and
		// a null coid throws NullPointerException.
		return coid.equals(CH_NUM_FILM) || coid.equals(CH_NUM_TVPLAY) || coid.equals(CH_NUM_VARIETY)
				|| coid.equals(CH_NUM_CARTOON) || coid.equals(CH_NUM_CHILDREN) 
				|| coid.equals(CH_NUM_KOREANTV) ||coid.equals(CH_NUM_USATV) || coid.equals(CH_NUM_BLUERAY)
				|| coid.equals(CH_NUM_TVB)
				;

	}

	/**
	 * 判断评分高中低
	 * 
	 * @param score
	 * @return 0 无评分，1 低，2 中，3 高
	 */
	public static int getVideoScoreLevel(String score) {
		int scorelevel = 0;
		try {
			// Null or unparsable text throws here, is caught, and leaves the level at 0.
			float fscore = Float.parseFloat(score);
			// Bounds: anything below 0.1, including negatives, stays 0; 0.1 to under 4 gives 1; 4
			// to under 7 gives 2; 7 and above gives 3. For example, 6.9 gives 2 and 7.0 gives 3.
			if (fscore < 0.1) {

			} else if (fscore < 4.0f) {
				scorelevel = 1;
			} else if (fscore < 7.0f) {
				scorelevel = 2;
			} else {
				scorelevel = 3;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return scorelevel;
	}
	public static int getCategory(String coid){
		// 0 means no category; a null coid throws NullPointerException at the first equals.
		int category = 0;

		if (coid.equals(CH_NUM_FILM))
	    {
	        category = CAT_FILM;
	    }
	    else if (coid.equals(CH_NUM_TVPLAY))
	    {
	        category = CAT_TVPLAY;
	    }
	    else if (coid.equals(CH_NUM_VARIETY))
	    {
	        category = CAT_VARIETY;
	    }
	    else if (coid.equals(CH_NUM_CARTOON))
	    {
	        category = CAT_CARTOON;
	    }
	    else if (coid.equals(CH_NUM_CHILDREN))
	    {
	        // The CHILDREN, KOREANTV/USATV/TVB and BLUERAY groups use the bare numbers 5, 6 and 7,
	        // which have no CAT_ constant; channels 110, 109 and 107 all give 6.
	        category = 5;
	    }
	    else if (coid.equals(CH_NUM_KOREANTV) ||coid.equals(CH_NUM_USATV) ||coid.equals(CH_NUM_TVB))
	    {
	    	category = 6;
	    }
	    else if (coid.equals(CH_NUM_BLUERAY))
	    {
	        category = 7;
	    }
       
		return category;
	}
}
