/*
 * Describes one navigation tab: its id, name, type, order, selection and active flags, and the
 * columns shown under it. It also holds picture URLs for the normal, bottom-focused and
 * left-focused states, plus a matching drawable resource id for each. The only constructor takes
 * the name and the three resource ids, so every other field keeps its default until a setter runs.
 * Two independent selection flags exist, each with its own accessors, and no method links them.
 */
package com.zalmevik.appstore.sdk.bean.appstore.datamodel;

import com.zalmevik.appstore.sdk.bean.appstore.entity.ColumnInfo;

import java.io.Serializable;
import java.util.List;

/***
 * 导航条图片及文字本地控件
 */
public class TabInfo implements Serializable {

    /**
     * Table 类型：普通
     */
    public static final int TAB_TYPE_NORMAL = 0;
    /**
     * Table 类型：搜索
     */
    public static final int TAB_TYPE_SEARCH = 1;
    /**
     * Table 类型：收藏列表
     */
    public static final int TAB_TYPE_FAVOURITE = 2;

    /**
     * Fixed serialization version; keep it unchanged so stored tabs stay readable.
     */
    private static final long serialVersionUID = 8965854329524085791L;
    
    /**
     * 某种特殊的状态
     */
    private boolean isActive;
    
    /**
     * TabId。
     */
    private long tabId;
    
    /**
     * Tab名称
     */
    private String tabName;
    
    /**
     * Tab类型(普通：0，搜索：1，收藏列表：2)。
     */
    private int tabType;
    
    /**
     * 排序顺序。
     */
    private int tabOrder;
    
    /**
     * 是否被选中
     */
    private boolean selectedFlag;
    
    /**
     * 是否被选中
     */
    private boolean mselectedFlag=false;
    
    /***
     * 正常状态下的图片
     */
    private String normalPicUrl;

    /***
     * 底部带箭头的图片
     */
    private String focusPicUrl;

    /***
     * 左侧带箭头的图片
     */
    private String leftFocusPicUrl;

    /***
     * 背景图片的ulr地址
     */
    private String backgroundUrl;

    /***
     * 正常状态下的图片的res id
     */
    private int normalPicId;

    /***
     * 聚焦带箭头的图片的res_id
     */
    private int focusPicId;

    /***
     * 左侧带箭头的图片的res_id
     */
    private int leftFocusPicId;

    /**
     * Leaves tabId, tabType and tabOrder at 0, isActive and both selection flags false, and every
     * URL and columnInfo null. A tabType of 0 matches TAB_TYPE_NORMAL.
     */
    public TabInfo(String tabName, int normalPicId, int leftFocusPicId, int focusPicId) {
        this.tabName = tabName;
        this.normalPicId = normalPicId; //这里填的是drawable的资源文件id
        this.leftFocusPicId = leftFocusPicId;
        this.focusPicId = focusPicId;
    }

    /**
     * Written only through setColumnInfo and returned as is by getColumnInfo, so it is null on a
     * tab built by the constructor.
     */
    private List<ColumnInfo> columnInfo;// 列表信息。
    
    /**
     * 获取聚焦带箭头的图片res_id
     * @return
     */
    public int getFocusPicId() {
        return focusPicId;
    }

    public void setFocusPicId(int focusPicId) {
        this.focusPicId = focusPicId;
    }

    public int getLeftFocusPicId() {
        return leftFocusPicId;
    }

    public void setLeftFocusPicId(int leftFocusPicId) {
        this.leftFocusPicId = leftFocusPicId;
    }

    public int getNormalPicId() {
        return normalPicId;
    }

    public void setNormalPicId(int normalPicId) {
        this.normalPicId = normalPicId;
    }

    /**
     * Reports the isActive field, which starts false and changes only through setActive.
     */
    public boolean isActive() {
        return isActive;
    }

    public void setActive(boolean active) {
        isActive = active;
    }

    public long getTabId() {
		return tabId;
	}

	public void setTabId(long tabId) {
		this.tabId = tabId;
	}

	public String getTabName() {
        return tabName;
    }

    public void setTabName(String tabName) {
        this.tabName = tabName;
    }
    
    /**
     * Returns the raw int; setTabType does not reject values other than the three TAB_TYPE
     * constants.
     */
    public int getTabType() {
		return tabType;
	}

	public void setTabType(int tabType) {
		this.tabType = tabType;
	}

	/**
	 * Plain sort key; this class does no ordering itself.
	 */
	public int getTabOrder() {
		return tabOrder;
	}

	public void setTabOrder(int tabOrder) {
		this.tabOrder = tabOrder;
	}

	/**
	 * Reads selectedFlag only. The separate mselectedFlag, read by getmSelectedFlag, is not
	 * changed by setSelectedFlag, so the two can hold different values.
	 */
	public boolean getSelectedFlag() {
        return selectedFlag;
    }


    public boolean getmSelectedFlag() {
		return mselectedFlag;
	}

	/**
	 * Writes mselectedFlag, not selectedFlag, despite the parameter name.
	 */
	public void setmSelectedFlag(boolean selectedFlag) {
		this.mselectedFlag = selectedFlag;
	}

	/**
     * 普通状态下的图片。
     * @param normalPicUrl
     */
    public void setNormalPicUrl(String normalPicUrl) {
        this.normalPicUrl = normalPicUrl;
    }

    /**
     * 普通状态下的图片。
     * @return
     */
    public String getNormalPicUrl() {
        return this.normalPicUrl;
    }

    /**
     * 获取聚焦时底部带箭头的图片。
     * @return
     */
    public String getFocusPicUrl() {
        return this.focusPicUrl;
    }

    public void setFocusPicUrl(String focusPic) {
        this.focusPicUrl = focusPic;
    }
    
    /**
     * 获取聚焦时左边带箭头的图片。
     * @return
     */
    public String getLeftFocusPicUrl() {
        return this.leftFocusPicUrl;
    }

    public void setLeftFocusPicUrl(String focusPic) {
        this.leftFocusPicUrl = focusPic;
    }

    /**
     * 获取背景图片的url地址。
     * @return
     */
    public String getBackgroundUrl() {
        return this.backgroundUrl;
    }

    public void setBackgroundUrl(String backgroundUrl) {
        this.backgroundUrl = backgroundUrl;
    }

	public List<ColumnInfo> getColumnInfo() {
		return columnInfo;
	}

	public void setColumnInfo(List<ColumnInfo> columnInfo) {
		this.columnInfo = columnInfo;
	}
	
	/**
	 * Writes selectedFlag only; mselectedFlag keeps its own value.
	 */
	public void setSelectedFlag(boolean selectedFlag) {
        this.selectedFlag = selectedFlag;
    }
}
