package com.netease.ntunisdk.base;

import android.graphics.Bitmap;

import java.util.List;
import java.util.Map;

/**
 * What the game asks to share, and to which channel (a share platform code).
 */
public class ShareInfo {
    private int shareChannel;
    private String type;
    private String title;
    private String text;
    private String desc;
    private String image;
    private String link;
    private String videoUrl;
    private boolean showShareDialog;
    private Bitmap shareBitmap;
    private Bitmap shareThumb;
    private String templateId;
    private List<String> toUserList;
    private Map<String, String> textMsg;
    private Map<String, String> altTextMsg;
    private Map<String, String> linkTextMsg;

    public void setShareChannel(int shareChannel) {
        this.shareChannel = shareChannel;
    }

    public int getShareChannel() {
        return shareChannel;
    }

    public String getTitle() {
        return title;
    }

    public String getText() {
        return text;
    }

    public String getImage() {
        return image;
    }

    public String getLink() {
        return link;
    }

    public Bitmap getShareBitmap() {
        return shareBitmap;
    }

    public Bitmap getShareThumb() {
        return shareThumb;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setText(String text) {
        this.text = text;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public void setLink(String link) {
        this.link = link;
    }

    public void setVideoUrl(String videoUrl) {
        this.videoUrl = videoUrl;
    }

    public void setShowShareDialog(boolean showShareDialog) {
        this.showShareDialog = showShareDialog;
    }

    public void setShareBitmap(Bitmap shareBitmap) {
        this.shareBitmap = shareBitmap;
    }

    public void setShareThumb(Bitmap shareThumb) {
        this.shareThumb = shareThumb;
    }

    public void setTemplateId(String templateId) {
        this.templateId = templateId;
    }

    public void setToUserList(List<String> toUserList) {
        this.toUserList = toUserList;
    }

    public void setTextMsg(Map<String, String> textMsg) {
        this.textMsg = textMsg;
    }

    public void setAltTextMsg(Map<String, String> altTextMsg) {
        this.altTextMsg = altTextMsg;
    }

    public void setLinkTextMsg(Map<String, String> linkTextMsg) {
        this.linkTextMsg = linkTextMsg;
    }
}
