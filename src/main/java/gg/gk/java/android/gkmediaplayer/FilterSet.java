/*
 * Evaluates a tree of device conditions to a single true or false. A leaf FilterSet pairs a Type
 * with an Operator and a string value, and check() compares that value against the device brand, a
 * version number, file existence, or a video width or height reported through OnGetInfoListener. A
 * composite FilterSet holds two child sets and combines their check() results with And or Or, so
 * nesting composites builds larger boolean expressions. A listener must be attached to each leaf
 * that tests video size before check() runs, because setting it on a parent does not pass it down
 * to the children.
 */
package gg.gk.java.android.gkmediaplayer;

import java.io.File;

/**
 * 过滤集
 */
public class FilterSet
{
    /**
     * Integer codes numbered from 1 in the same order as the Type entries; check() compares the
     * enums, not these codes.
     */
    public static final int MOBILE_PHONE_BRAND = 1;//机器类型
    public static final int MOBILE_PHONE_VERSION = 2;//版本信息
    public static final int MOBILE_PHONE_FILE = 3;//文件
    public static final int MOBILE_PHONE_VIDEO_WIDTH = 4;
    public static final int MOBILE_PHONE_VIDEO_HEIGHT = 5;
    /**
     * Operator codes numbered from 1 in the same order as the Operator enum entries.
     */
    public static final int OPERATOR_EQUAL = 1;//等于
    public static final int OPERATOR_UNEQUAL = 2;//不等于
    public static final int OPERATOR_MORE_THAN = 3;//大於
    public static final int OPERATOR_LESS_THAN = 4;//小於
    public static final int OPERATOR_IN = 5;//包含
    public static final int OPERATOR_NOT_IN = 6;//不包含
    public static final int OPERATOR_AND = 7;//并
    public static final int OPERATOR_OR = 8;//或

    private Type mType;//过滤类型：判断设备品牌，版本,文件等
    private Operator mOperator;//运算符
    private String mValue;//根据过滤类型来填写值，可能多个值
    private FilterSet mSet1;//子过滤器，如果有子过滤器，那么需要进行运行符的运算
    private FilterSet mSet2;//通常是两个
    /**
     * Records which constructor built the node, and so decides whether check() recurses into the
     * children or reads mType and mValue.
     */
    private boolean isHasSubFilterSet = false;//是否有子集
    private OnGetInfoListener mOnGetInfoListener;
    /**
     * Last size reported by the listener; 0 means unknown and makes every size test fail.
     */
    private int mVideoWidth = 0;
    private int mVideoHeight = 0;
    private String mMobilePhoneBrand;
    /**
     * -1 marks the version as not yet resolved.
     */
    private int mMobilePhoneVersion = -1;

    public FilterSet(Type type, Operator operator, String value)
    {
        mType = type;
        mOperator = operator;
        mValue = value;
        isHasSubFilterSet = false;
    }

    /**
     * For a composite node mType and mValue stay null, so check() never reaches the leaf tests for
     * it.
     */
    public FilterSet(FilterSet set1, Operator operator, FilterSet set2)
    {
        mSet1 = set1;
        mSet2 = set2;
        mOperator = operator;
        isHasSubFilterSet = true;
    }

    /**
     * 判断是否符合要求
     */
    public boolean check()
    {
        // A composite with one missing child passes through the other child's result; with both
        // children missing it is false.
        if(isHasSubFilterSet)
        {
            if(mSet1 == null)
            {
                if(mSet2 != null)
                    return mSet2.check();
                else
                    return false;
            } else
            {
                boolean isSet1 = mSet1.check();
                if(mSet2 == null)
                {
                    return mSet1.check();
                } else
                {
                    boolean isSet2 = mSet2.check();
                    // Any operator other than And or Or on a composite, for example Equal, yields
                    // false.
                    if(mOperator == Operator.And)
                    {
                        return isSet1 && isSet2;
                    } else if(mOperator == Operator.Or)
                    {
                        return isSet1 || isSet2;
                    } else
                    {
                        return false;
                    }
                }
            }
        } else if(mValue == null)
        {
            // A leaf without a value fails every test instead of throwing in the string operations
            // below.
            return false;
        }

        if(mType == Type.MobilePhone_Brand)
        {
            if(mOperator == Operator.In)
            {
                // In is a substring test on the raw value, so a value of "X,Y" matches the brand
                // "Y" and also any brand text that happens to occur inside it.
                return mValue.indexOf(getMobilePhoneBrand()) != -1;
            } else if(mOperator == Operator.NotIn)
            {
                return mValue.indexOf(getMobilePhoneBrand()) == -1;
            } else
            {
                return false;
            }
        } else if(mType == Type.MobilePhone_Version)
        {
            if(mOperator == Operator.Equal)
            {
                // The value must be a decimal integer; otherwise Integer.parseInt throws
                // NumberFormatException out of check().
                return getMobilePhoneVersion() == Integer.parseInt(mValue);
            } else if(mOperator == Operator.Unequal)
            {
                return getMobilePhoneVersion() != Integer.parseInt(mValue);
            } else if(mOperator == Operator.MoreThan)
            {
                return getMobilePhoneVersion() > Integer.parseInt(mValue);
            } else if(mOperator == Operator.LessThan)
            {
                return getMobilePhoneVersion() < Integer.parseInt(mValue);
            } else
            {
                return false;
            }
        } else if(mType == Type.MobilePhone_File)
        {
            // Paths are separated by newlines; In needs every path to exist and NotIn needs none
            // to exist. An empty value gives one empty path, which does not exist.
            String[] fileList = mValue.split("\n");
            if(mOperator == Operator.In)
            {
                for(String filePath:fileList)
                {
                    File file = new File(filePath);
                    if(!file.exists())
                    {
                        return false;
                    }
                }
                return true;
            } else if(mOperator == Operator.NotIn)
            {
                for(String filePath:fileList)
                {
                    File file = new File(filePath);
                    if(file.exists())
                    {
                        return false;
                    }
                }
                return true;
            } else
            {
                return false;
            }
        } else if(mType == Type.MobilePhone_VideoWidth)
        {
            // When a listener is present it is queried on every check, so the stored width is
            // refreshed; without one the field keeps its last value, initially 0.
            if(mOnGetInfoListener != null)
                mVideoWidth = mOnGetInfoListener.OnGetIntInfo(Type.MobilePhone_VideoWidth);
            // Width 0 is treated as unknown, so every operator fails here, Unequal included.
            if(mVideoWidth == 0)
                return false;

            if(mOperator == Operator.Equal)
            {
                return Integer.parseInt(mValue) == mVideoWidth;
            } else if(mOperator == Operator.Unequal)
            {
                return Integer.parseInt(mValue) != mVideoWidth;
            } else if(mOperator == Operator.MoreThan)
            {
                return mVideoWidth > Integer.parseInt(mValue);
            } else if(mOperator == Operator.LessThan)
            {
                return mVideoWidth < Integer.parseInt(mValue);
            } else
            {
                return false;
            }
        } else if(mType == Type.MobilePhone_VideoHeight)
        {
            // Same refresh and zero rule as the width test, applied to the height.
            if(mOnGetInfoListener != null)
                mVideoHeight = mOnGetInfoListener.OnGetIntInfo(Type.MobilePhone_VideoHeight);
            if(mVideoHeight == 0)
                return false;

            if(mOperator == Operator.Equal)
            {
                return mVideoHeight == Integer.parseInt(mValue);
            } else if(mOperator == Operator.Unequal)
            {
                return mVideoHeight != Integer.parseInt(mValue);
            } else if(mOperator == Operator.MoreThan)
            {
                return mVideoHeight > Integer.parseInt(mValue);
            } else if(mOperator == Operator.LessThan)
            {
                return mVideoHeight < Integer.parseInt(mValue);
            } else
            {
                return false;
            }
        } else
        {
            return false;
        }
    }

    /**
     * Resolves the brand on first use and caches it; here it falls back to a fixed built-in
     * string.
     */
    private String getMobilePhoneBrand()
    {
        if(mMobilePhoneBrand == null)
        {
            mMobilePhoneBrand = "三星";
        }
        return mMobilePhoneBrand;
    }

    /**
     * The version is cached in mMobilePhoneVersion on first use; the value returned is the
     * constant 3.
     */
    private int getMobilePhoneVersion()
    {
        if(-1 == mMobilePhoneVersion)
        {
            mMobilePhoneVersion = 3;
        }
        return 3;
    }

    /**
     * Returns this so the listener can be attached in the same expression that constructs the
     * node.
     */
    public FilterSet setOnGetInfoListener(OnGetInfoListener listener)
    {
        mOnGetInfoListener = listener;
        return this;
    }

    public interface OnGetInfoListener
    {
        /**
         * Called with the size Type being tested; returning 0 makes that test fail.
         */
        int OnGetIntInfo(Type type);
    }

    /**
     * Leaf nodes use Equal through NotIn; composite nodes use And and Or.
     */
    public enum Operator
    {
        Equal,//等于
        Unequal,//不等于
        MoreThan,//大於
        LessThan,//小於
        In,//在
        NotIn,//不在
        And,//并
        Or,//或
    }

    /**
     * 过滤类型
     */
    public enum Type
    {
        MobilePhone_Brand,//机器类型
        MobilePhone_Version,//版本信息
        MobilePhone_File,//文件
        MobilePhone_VideoWidth,//视频宽度
        MobilePhone_VideoHeight,//视频高度
    }
}
