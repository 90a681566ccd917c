/*
 * Holds the details of one board resource: ids, title, per-page images and conversion state. It
 * has plain getters and setters, and isPureWhiteboard is derived from the resource id.
 */
package com.solnevia.doodleview.net.data;

import java.util.ArrayList;

/**
 * 白板资源详情: 资源id、白板id、标题、各页图片与转换状态(3 为完成)
 */
public class DetailRequestBean {
    /**
     * Resource id; 0 marks a board with no resource, as isPureWhiteboard checks.
     */
    private long id;
    /**
     * Whiteboard id, kept apart from the resource id above.
     */
    private long wb_id;
    private String title;
    /**
     * Null unless set or filled from JSON; callers should check it before iterating.
     */
    private ArrayList<ImagesBean> images;
    /**
     * Page count, stored on its own and not computed from images.
     */
    private int totalPage;
    private int convert_flag;
    private boolean isSuccess;

    /**
     * One page image: its page number, file URL and size in floats.
     */
    public static class ImagesBean {
        private int page;
        private String file_url;
        private float width;
        private float height;

        public int getPage() {
            return page;
        }

        public String getFile_url() {
            return file_url;
        }

        public float getWidth() {
            return width;
        }

        public float getHeight() {
            return height;
        }
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public long getWb_id() {
        return wb_id;
    }

    public void setWb_id(long wb_id) {
        this.wb_id = wb_id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public ArrayList<ImagesBean> getImages() {
        return images;
    }

    public void setImages(ArrayList<ImagesBean> images) {
        this.images = images;
    }

    public int getTotalPage() {
        return totalPage;
    }

    public void setTotalPage(int totalPage) {
        this.totalPage = totalPage;
    }

    public int getConvert_flag() {
        return convert_flag;
    }

    public void setConvert_flag(int convert_flag) {
        this.convert_flag = convert_flag;
    }

    /**
     * 没有关联资源(资源id为0)的是纯白板
     */
    public boolean isPureWhiteboard() {
        return id == 0;
    }

    /**
     * The getter is isSuccess and the setter is setSuccess, not setIsSuccess, so the field name
     * and the accessor names differ.
     */
    public boolean isSuccess() {
        return isSuccess;
    }

    public void setSuccess(boolean success) {
        isSuccess = success;
    }
}
