/*
 * Holds one navigation entry as read from JSON, with each field bound to a server key by
 * @SerializedName, and exposes it through the MenuItem interface. getIconId turns the icon key
 * into a local resource id through IconMapper, and getHasNew/setHasNew read and write a local
 * new-message flag. Apart from plain getters and setters, only two methods derive values:
 * parseNewsBsDataSign builds an identifier from code and category, and getUrlShow turns a relative
 * url into a full address.
 */
package com.bh.rb.rbflutter.model;

import com.bh.rb.rbflutter.utils.IconMapper;
import com.blankj.utilcode.util.StringUtils;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.UUID;

/**
 * <p>
 * Class  : MenuItemInfo
 * </p>
 * <p>
 * Description : 数据模型
 * <br>
 */
public class MenuItemInfo implements MenuItem {
    /**
     * 图标标识,通过 IconMapper 映射为本地图标
     */
    @SerializedName("funlogo")
    private String icon;

    /**
     * 标题
     */
    @SerializedName("funtitle")
    private String title;

    /**
     * 编号
     */
    @SerializedName("funcode")
    private String code;

    /**
     * 地址
     */
    @SerializedName("funurl")
    private String url;

    /**
     * 显示
     */
    @SerializedName("isshow")
    private String isShow;

    /**
     * 显示类型
     */
    @SerializedName("phonetype")
    private String phoneType;

    /**
     * 顶部显示标题
     */
    @SerializedName("isshowtitle")
    private String isShowTitle;
    /**
     * 顶部显示右侧按钮
     */
    @SerializedName("isshowrtbtn")
    private String isshowrtbtn;


    /**
     * 认证路由
     */
    @SerializedName("isauthen")
    private String isAuthen;

    /**
     * 排序
     */
    @SerializedName("funsort")
    private int sort;

    /**
     * 类型
     */
    @SerializedName("funtype")
    private String type;

    /**
     * 加载方式
     */
    @SerializedName("funtemplet")
    private String template;

    /**
     * 资讯新闻分类
     */
    @SerializedName("sucaitypeid")
    private String category;

    /**
     * 需要实名
     */
    @SerializedName("needrealname")
    private String needRealname;

    /**
     * 是否可分享
     */
    @SerializedName("isshare")
    private String canShare;

    /**
     * 域名加载方式
     */
    @SerializedName("fundomain")
    private String funDomain;

    /**
     * linkid
     */
    @SerializedName("linkid")
    private String linkid;

    /**
     * linkname
     */
    @SerializedName("linkname")
    private String linkname;

    /**
     * 新消息提醒标记,不参与序列化
     */
    @Expose(serialize = false, deserialize = false)
    private int _hasNew = 0;
    /**
     * 随机编号(防止重复)
     */
    @Expose(serialize = false, deserialize = false)
    private String _code;
    @SerializedName("extrajson")
    private String extrajson;
    @SerializedName("classname")
    private String classname;

    /**
     * Each instance built this way gets a fresh random UUID in _code, returned by getRandomCode,
     * so two items with the same code value still have distinct identifiers.
     */
    public MenuItemInfo() {
        _code = UUID.randomUUID().toString();
    }

    /**
     * Sets only icon and title; every other field, _code included, keeps its default value.
     */
    public MenuItemInfo(String icon, String title) {
        this.icon = icon;
        this.title = title;
    }

    /**
     * 根据编号或者分类生成一个数据标识
     */
    public String parseNewsBsDataSign() {
        // Null and empty count alike here, so a code of "" with a null category also gives "".
        if (StringUtils.isEmpty(code) && StringUtils.isEmpty(category)) return "";
        String sign = "";
        if (!StringUtils.isEmpty(code)) sign += code;
        // The hyphen is added even when code was empty. For example, code "A1" with category "7"
        // gives "A1-7", category "7" alone gives "-7", and code "A1" alone gives "A1".
        if (!StringUtils.isEmpty(category)) sign += "-" + category;
        return sign;
    }

    @Override
    public int getHasNew() {
        return _hasNew;
    }

    @Override
    public void setHasNew(int hasNew) {
        this._hasNew = hasNew;
    }

    @Override
    public int getIconId() {
        // The icon key is looked up again on every call; getIconDisplay does the same lookup.
        return IconMapper.get(icon);
    }

    @Override
    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getIconDisplay() {
        return IconMapper.get(this.icon);
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getUrl() {
        return url;
    }

    public String getUrlShow() {
        // Null or empty url is returned unchanged, so callers may still receive null here.
        if (StringUtils.isEmpty(url)) {
            return url;
        }
        // Any url starting with "http", "https" included, is taken as absolute. Anything else,
        // such as "page/list", is appended directly to the fixed base below with no slash
        // inserted, giving the base followed by "page/list".
        if (url.startsWith("http")) {
            return url;
        } else {
            String localhost = "https://api.example/erp-app/";
            return localhost + url;
        }
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getIsShow() {
        return isShow;
    }

    public void setIsShow(String isShow) {
        this.isShow = isShow;
    }

    public String getPhoneType() {
        return phoneType;
    }

    public void setPhoneType(String phoneType) {
        this.phoneType = phoneType;
    }

    public String getIsShowTitle() {
        return isShowTitle;
    }

    public void setIsShowTitle(String isShowTitle) {
        this.isShowTitle = isShowTitle;
    }

    public String getIsAuthen() {
        return isAuthen;
    }

    public void setIsAuthen(String isAuthen) {
        this.isAuthen = isAuthen;
    }

    /**
     * Stays 0 when the JSON has no funsort value, since the field is a primitive int.
     */
    public int getSort() {
        return sort;
    }

    public void setSort(int sort) {
        this.sort = sort;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getFunDomain() {
        return funDomain;
    }

    public void setFunDomain(String funDomain) {
        this.funDomain = funDomain;
    }

    public String getTemplate() {
        return template;
    }

    public void setTemplate(String template) {
        this.template = template;
    }

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public String getNeedRealname() {
        return needRealname;
    }

    public void setNeedRealname(String needRealname) {
        this.needRealname = needRealname;
    }

    /**
     * Returns the UUID set in the no-arg constructor, not the server-supplied code.
     */
    public String getRandomCode() {
        return this._code;
    }

    public String getCanShare() {
        return canShare;
    }

    public void setCanShare(String canShare) {
        this.canShare = canShare;
    }

    public String getIsshowrtbtn() {
        return isshowrtbtn;
    }

    public void setIsshowrtbtn(String isshowrtbtn) {
        this.isshowrtbtn = isshowrtbtn;
    }

    public String getLinkid() {
        return linkid;
    }

    public void setLinkid(String linkid) {
        this.linkid = linkid;
    }

    public String getLinkname() {
        return linkname;
    }

    public void setLinkname(String linkname) {
        this.linkname = linkname;
    }

    public String getExtrajson() {
        return extrajson;
    }

    public void setExtrajson(String extrajson) {
        this.extrajson = extrajson;
    }

    public String getClassname() {
        return classname;
    }

    public void setClassname(String classname) {
        this.classname = classname;
    }
}
