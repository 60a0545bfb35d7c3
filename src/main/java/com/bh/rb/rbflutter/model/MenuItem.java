package com.bh.rb.rbflutter.model;

/**
 * <p>
 * Class  : MenuItem
 * </p>
 * <p>
 * Description : 数据模型 --> 导航项目
 * <br>
 */
public interface MenuItem {
    /**
     * 获取项目的新消息提醒
     */
    int getHasNew();

    /**
     * 设置项目的新消息提醒
     */
    void setHasNew(int hasNew);

    /**
     * 获取图标资源 id
     */
    int getIconId();

    /**
     * 获取标题
     */
    String getTitle();

}
