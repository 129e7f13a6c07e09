/*
 * Holds one list item with two groups of string fields side by side. The Chapter group has a code,
 * a course count and a total time. The video group has course and chapter codes, a title, total
 * and learned time, a type, a watched value, a course type and a url. Title, Type, viewType and
 * showLine stand apart from both groups. Every field is set and read only through plain accessors,
 * and no field depends on another.
 */
package com.zalvatra.safe.model;

public class VideoListBean {
    private String Title;
    private String Type;
    /**
     * A plain int with no range check; the caller sets its meaning.
     */
    private int viewType;
    /**
     * Stays false until setShowLine changes it.
     */
    private boolean showLine = false;

    public boolean isShowLine() {
        return showLine;
    }

    public void setShowLine(boolean showLine) {
        this.showLine = showLine;
    }

    /**
     * ChapterCode is declared further down, after these accessors.
     */
    public String getChapterCode() {
        return ChapterCode;
    }

    public void setChapterCode(String chapterCode) {
        ChapterCode = chapterCode;
    }

    public String getTitle() {
        return Title;
    }

    public void setTitle(String title) {
        Title = title;
    }

    public String getType() {
        return Type;
    }

    public int getViewType() {
        return viewType;
    }

    public void setViewType(int viewType) {
        this.viewType = viewType;
    }

    public void setType(String type) {
        Type = type;
    }

    public String getChapterCourseNum() {
        return ChapterCourseNum;
    }

    public void setChapterCourseNum(String chapterCourseNum) {
        ChapterCourseNum = chapterCourseNum;
    }

    public String getChapterTotalTL() {
        return ChapterTotalTL;
    }

    public void setChapterTotalTL(String chapterTotalTL) {
        ChapterTotalTL = chapterTotalTL;
    }

    /**
     * Capitalised names are used as they stand, both in the fields and in the accessors that write
     * them.
     */
    private String ChapterCode;
    private String ChapterCourseNum;
    private String ChapterTotalTL;
    /**
     * Every video field is a String; nothing here parses the durations or the url.
     */
    private String videoCourseCode;
    private String videoChapterCode;
    private String videoTitle;
    private String videoTotalTL;
    private String videoLearnTL;
    private String videoType;
    /**
     * Stored as a String, not a boolean, so callers compare its text.
     */
    private String videoIsLook;
    private String videoCourceType;
    private String videoUrl;

    public String getVideoCourseCode() {
        return videoCourseCode;
    }

    public void setVideoCourseCode(String videoCourseCode) {
        this.videoCourseCode = videoCourseCode;
    }


    public String getVideoChapterCode() {
        return videoChapterCode;
    }

    public void setVideoChapterCode(String videoChapterCode) {
        this.videoChapterCode = videoChapterCode;
    }


    public String getVideoTitle() {
        return videoTitle;
    }

    public void setVideoTitle(String videoTitle) {
        this.videoTitle = videoTitle;
    }


    public String getVideoTotalTL() {
        return videoTotalTL;
    }

    public void setVideoTotalTL(String videoTotalTL) {
        this.videoTotalTL = videoTotalTL;
    }


    public String getVideoLearnTL() {
        return videoLearnTL;
    }

    public void setVideoLearnTL(String videoLearnTL) {
        this.videoLearnTL = videoLearnTL;
    }


    public String getVideoType() {
        return videoType;
    }

    public void setVideoType(String videoType) {
        this.videoType = videoType;
    }


    public String getVideoIsLook() {
        return videoIsLook;
    }

    public void setVideoIsLook(String videoIsLook) {
        this.videoIsLook = videoIsLook;
    }


    public String getVideoCourceType() {
        return videoCourceType;
    }

    public void setVideoCourceType(String videoCourceType) {
        this.videoCourceType = videoCourceType;
    }


    /**
     * Returns the url exactly as set, with no checks, and null until setVideoUrl is called.
     */
    public String getVideoUrl() {
        return videoUrl;
    }

    public void setVideoUrl(String videoUrl) {
        this.videoUrl = videoUrl;
    }
}
