/*
 * Holds one image entry's path, creation time, category and selection flag as a mutable bean.
 * Equality and hashing use only the path, so two entries for the same file match in collections
 * even when their type, time or selection differ.
 */
package com.fenlerex.screen.recorder.provider.entity;

import java.util.Objects;

public class ImageInfo {

    private String path;
    private long createTime;
    private Type type;
    private boolean selected;

    public enum Type {
        ALL, ORIGIN, EDIT, GIF
    }

    public long getCreateTime() {
        return createTime;
    }

    public String getPath() {
        return path;
    }

    public Type getType() {
        return type;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    @Override
    public boolean equals(Object object) {
        if (this == object) return true;
        // Exact class comparison rather than instanceof means a subclass instance never equals an
        // ImageInfo; only path is compared, and two null paths count as equal.
        if (object == null || ImageInfo.class != object.getClass()) return false;
        ImageInfo imageInfo = (ImageInfo) object;
        return Objects.equals(path, imageInfo.path);
    }

    public void setPath(String path) {
        this.path = path;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public void setType(Type type) {
        this.type = type;
    }

    @Override
    public int hashCode() {
        return Objects.hash(path);
    }

    @Override
    public String toString() {
        return "ImageInfo{" +
                "path='" + path + '\'' +
                ", createTime=" + createTime +
                ", type=" + type +
                ", selected=" + selected +
                '}';
    }
}
