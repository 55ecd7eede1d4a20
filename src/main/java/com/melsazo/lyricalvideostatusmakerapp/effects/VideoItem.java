/*
 * Holds one list row's data as plain fields behind getters and setters that neither check nor
 * convert values, so a caller reads back exactly what it set. Strings that were never set stay
 * null, numbers stay 0 and flags stay false.
 */
package com.melsazo.lyricalvideostatusmakerapp.effects;

import com.google.android.gms.ads.formats.UnifiedNativeAd;

import java.io.Serializable;

/**
 * One row of any list in the app: a template video (server, search, favourite, my template,
 * push), a creation, a category, an event, a winner or a push setting. It travels in Intent
 * extras, so it is Serializable; the native ad of an ad row is not.
 */
public class VideoItem implements Serializable {
    /**
     * Strings are kept exactly as set, with no trimming or checks. No serialVersionUID is
     * declared, so the stream ID is computed from the class's shape; adding or removing fields
     * makes copies serialized before the change unreadable.
     */
    private String id, name, title, sampleUrl, videoUrl, videoThumbnail, imageUrl, maskUrl, frameUrl;
    private String effect, filePath, path, date, type, eventType, eventNote, categoryId;
    // 1 = server video, 3 = creation, 21 = favourite/push/how-to, 22 = my template
    private int itemType;
    private int alpha, badgeCount, downloadId;
    /**
     * The counts are long, so totals beyond the int range fit. The count setters of
     * VideoView.VideoControls take Strings, so these values must be converted to text before
     * display.
     */
    private long viewCount, shareCount, usedCount;
    private boolean multiple, pushEnabled;
    /**
     * Transient, so Java serialization leaves it out: a copy read back from a stream has a null
     * ad.
     */
    private transient UnifiedNativeAd nativeAd;

    /**
     * equals is not overridden, so two VideoItems with the same id count as different objects to
     * equals and to list lookups such as indexOf or remove(Object).
     */
    public String getId() { return id; }
    public void setId(String id) { this.id = id; }
    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public String getTitle() { return title; }
    public void setTitle(String title) { this.title = title; }
    public String getSampleUrl() { return sampleUrl; }
    public void setSampleUrl(String sampleUrl) { this.sampleUrl = sampleUrl; }
    public String getVideoUrl() { return videoUrl; }
    public void setVideoUrl(String videoUrl) { this.videoUrl = videoUrl; }
    public String getVideoThumbnail() { return videoThumbnail; }
    public void setVideoThumbnail(String videoThumbnail) { this.videoThumbnail = videoThumbnail; }
    public String getImageUrl() { return imageUrl; }
    public void setImageUrl(String imageUrl) { this.imageUrl = imageUrl; }
    public String getMaskUrl() { return maskUrl; }
    public void setMaskUrl(String maskUrl) { this.maskUrl = maskUrl; }
    public String getFrameUrl() { return frameUrl; }
    public void setFrameUrl(String frameUrl) { this.frameUrl = frameUrl; }
    public String getEffect() { return effect; }
    public void setEffect(String effect) { this.effect = effect; }
    public String getFilePath() { return filePath; }
    public void setFilePath(String filePath) { this.filePath = filePath; }
    public String getPath() { return path; }
    public void setPath(String path) { this.path = path; }
    public String getDate() { return date; }
    public void setDate(String date) { this.date = date; }
    public void setType(String type) { this.type = type; }
    public String getEventType() { return eventType; }
    public void setEventType(String eventType) { this.eventType = eventType; }
    public String getEventNote() { return eventNote; }
    public void setEventNote(String eventNote) { this.eventNote = eventNote; }
    public String getCategoryId() { return categoryId; }
    public void setCategoryId(String categoryId) { this.categoryId = categoryId; }
    public int getItemType() { return itemType; }
    public void setItemType(int itemType) { this.itemType = itemType; }
    public void setAlpha(int alpha) { this.alpha = alpha; }
    public int getBadgeCount() { return badgeCount; }
    public void setBadgeCount(int badgeCount) { this.badgeCount = badgeCount; }
    public int getDownloadId() { return downloadId; }
    public void setDownloadId(int downloadId) { this.downloadId = downloadId; }
    public long getViewCount() { return viewCount; }
    public void setViewCount(long viewCount) { this.viewCount = viewCount; }
    public long getShareCount() { return shareCount; }
    public void setShareCount(long shareCount) { this.shareCount = shareCount; }
    public long getUsedCount() { return usedCount; }
    public void setUsedCount(long usedCount) { this.usedCount = usedCount; }
    public boolean isMultiple() { return multiple; }
    public void setMultiple(boolean multiple) { this.multiple = multiple; }
    public boolean isPushEnabled() { return pushEnabled; }
    public void setPushEnabled(boolean pushEnabled) { this.pushEnabled = pushEnabled; }
    public UnifiedNativeAd getNativeAd() { return nativeAd; }
    /**
     * Stores the reference as given; the ad object is not copied.
     */
    public void setNativeAd(UnifiedNativeAd nativeAd) { this.nativeAd = nativeAd; }
}
