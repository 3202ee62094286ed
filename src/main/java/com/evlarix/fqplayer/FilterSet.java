/*
 * Evaluates a tree of device conditions to a single boolean. Leaf nodes pair a Type, an Operator
 * and a string value. Inner nodes join two sub-sets, and check() recurses down to the leaves.
 * Video width and height leaves read live values through an OnGetInfoListener, which must be set
 * on that leaf before check() for it to compare anything. Brand and version come from private
 * getters that fill in fixed defaults. Any combination of type and operator that no branch matches
 * evaluates to false.
 */
package com.evlarix.fqplayer;

import java.io.File;

public class FilterSet {
	
	/**
	 * These int codes mirror the Type and Operator enums below, but check() compares only the enum
	 * values.
	 */
	public final static int MOBILE_PHONE_BRAND 		  = 1;
	public final static int MOBILE_PHONE_VERSION 		  = 2;
	public final static int MOBILE_PHONE_FILE  		  = 3;
	public final static int MOBILE_PHONE_VIDEO_WIDTH  = 4;
	public final static int MOBILE_PHONE_VIDEO_HEIGHT = 5;
	
	public final static int OPERATOR_EQUAL   = 1;
	public final static int OPERATOR_UNEQUAL = 2;
	public final static int OPERATOR_MORE_THAN = 3;
	public final static int OPERATOR_LESS_THAN = 4;
	
	public final static int OPERATOR_IN 	   = 5;
	public final static int OPERATOR_NOT_IN  = 6;
	
	public final static int OPERATOR_AND = 7;
	public final static int OPERATOR_OR  = 8;
	
	public enum Type{
		MobilePhone_Brand,
		MobilePhone_Version,
		MobilePhone_File,
		MobilePhone_VideoWidth,
		MobilePhone_VideoHeight,
	}
	
	public enum Operator{
		Equal,
		Unequal,
		MoreThan,
		LessThan,
		In,
		NotIn,
		And,
		Or,
	}
	
	public interface OnGetInfoListener{
		int OnGetIntInfo(Type type);
	}
	
	/**
	 * Children of an inner node; either one may be null, and check() then uses only the other.
	 */
	private FilterSet mSet1;
	private FilterSet mSet2;
	/**
	 * Set only by the constructors; it decides whether check() recurses into children or tests a
	 * leaf.
	 */
	private boolean isHasSubFilterSet;
	private Type mType;
	private Operator mOperator;
	/**
	 * Leaf value: text searched for the brand, integer text for version, width and height, or
	 * newline-separated paths for File.
	 */
	private String mValue;
	
	private String mMobilePhoneBrand;
	/**
	 * -1 means the version has not been filled in yet; a width or height of 0 means unknown.
	 */
	private int mMobilePhoneVersion = -1;
	private int mVideoWidth = 0;
	private int mVideoHeight = 0;
	
	private OnGetInfoListener mOnGetInfoListener;
	
	public FilterSet(Type type,Operator operator,String value) {
		mType = type;
		mOperator = operator;
		mValue = value;
		isHasSubFilterSet = false;
	}
	
	/**
	 * Inner node; with both children present only And or Or give a result, and any other operator
	 * makes check() return false.
	 */
	public FilterSet(FilterSet set1,Operator operator,FilterSet set2) {
		mSet1 = set1;
		mSet2 = set2;
		mOperator = operator;
		isHasSubFilterSet = true;
	}
	
	public boolean check(){
		if(isHasSubFilterSet){
			if(mSet1 != null){
				boolean res1 = mSet1.check();
				// Both children are evaluated before the operator is applied, so the second child
				// runs even when the first already decides the result.
				if(mSet2 != null){
					boolean res2 = mSet2.check();
					if(mOperator == Operator.And){
						return res1 && res2;
					}else if(mOperator == Operator.Or){
						return res1 || res2;
					}
				}else{
					// With only one child present, that child's result is returned whatever the
					// operator is.
					return mSet1.check();
				}
			}else if(mSet2 != null){
				return mSet2.check();
			}
		}else if(mValue != null){
			if(mType == Type.MobilePhone_Brand){
				if(mOperator == Operator.In){
					// In is a substring test of the brand inside mValue: a value of "A,B" with
					// brand "B" gives true, and NotIn gives the opposite.
					return mValue.indexOf(getMobilePhoneBrand()) != -1;
				}else if(mOperator == Operator.NotIn){
					return mValue.indexOf(getMobilePhoneBrand()) == -1;
				}
			}else if(mType == Type.MobilePhone_Version){
				if(mOperator == Operator.Equal){
					// Integer.parseInt throws NumberFormatException on non-numeric text; nothing
					// here catches it, so it reaches the caller of check().
					return getMobilePhoneVersion() == Integer.parseInt(mValue);
				}else if(mOperator == Operator.Unequal){
					return getMobilePhoneVersion() != Integer.parseInt(mValue);
				}else if(mOperator == Operator.MoreThan){
					return getMobilePhoneVersion() > Integer.parseInt(mValue);
				}else if(mOperator == Operator.LessThan){
					return getMobilePhoneVersion() < Integer.parseInt(mValue);
				}
			}else if(mType == Type.MobilePhone_File){
				// In needs every listed path to exist, NotIn needs none to exist: for "/a\n/b"
				// with only /a present, both return false.
				String[] filePaths = mValue.split("\n");
				if(mOperator == Operator.In){
					for(String filePath : filePaths){
						File f = new File(filePath);
						if(f.exists()){
							continue;
						}else{
							return false;
						}
					}
					return true;
				}else if(mOperator == Operator.NotIn){
					for(String filePath : filePaths){
						File f = new File(filePath);
						if(!f.exists()){
							continue;
						}else{
							return false;
						}
					}
					return true;
				}
			}else if(mType == Type.MobilePhone_VideoWidth){
				// Each check refreshes the stored width from the listener; without a listener, the
				// last stored value (initially 0) is used.
				if(mOnGetInfoListener != null){
					mVideoWidth = mOnGetInfoListener.OnGetIntInfo(Type.MobilePhone_VideoWidth);
				}
				// A width of 0 counts as unknown and makes every operator return false, Unequal
				// included.
				if(mVideoWidth != 0){
					if(mOperator == Operator.Equal){
						return Integer.parseInt(mValue) == mVideoWidth;
					}else if(mOperator == Operator.Unequal){
						return Integer.parseInt(mValue) != mVideoWidth;
					}else if(mOperator == Operator.MoreThan){
						return mVideoWidth > Integer.parseInt(mValue);
					}else if(mOperator == Operator.LessThan){
						return mVideoWidth < Integer.parseInt(mValue);
					}
				}
			}else if(mType == Type.MobilePhone_VideoHeight){
				// Same flow as width: refresh from the listener, then treat 0 as unknown and
				// return false.
				if(mOnGetInfoListener != null){
					mVideoHeight = mOnGetInfoListener.OnGetIntInfo(Type.MobilePhone_VideoHeight);
				}
				if(mVideoHeight != 0){
					if(mOperator == Operator.Equal){
						return mVideoHeight == Integer.parseInt(mValue);
					}else if(mOperator == Operator.Unequal){
						return mVideoHeight != Integer.parseInt(mValue);
					}else if(mOperator == Operator.MoreThan){
						return mVideoHeight > Integer.parseInt(mValue);
					}else if(mOperator == Operator.LessThan){
						return mVideoHeight < Integer.parseInt(mValue);
					}
				}
			}
		}
		return false;
	}
	
	/**
	 * Fills a fixed brand string on first use and returns the cached value afterwards.
	 */
	private String getMobilePhoneBrand(){
		if(mMobilePhoneBrand == null){
			mMobilePhoneBrand = "三星";
		}
		return mMobilePhoneBrand;
	}
	
	/**
	 * Always returns 3; the field is set on first call but the returned value does not come from
	 * it.
	 */
	private int getMobilePhoneVersion(){
		if(-1 == mMobilePhoneVersion){
			mMobilePhoneVersion = 3;
		}
		return 3;
	}
	
	/**
	 * Returns this so it can be chained after the constructor; it applies to this node only, not
	 * to its children.
	 */
	public FilterSet setOnGetInfoListener(OnGetInfoListener listener){
		mOnGetInfoListener = listener;
		return this;
	}
}
