/*
 * Keeps the ordered list of recorded segments that together make up one video, and manages their
 * files. buildMediaPart appends a segment whose duration counts up from its start time, and
 * stopRecord later replaces that running value with the duration read from the finished file, or
 * drops the segment if the file cannot be read. getDuration sums all segments, so a segment still
 * being recorded contributes its elapsed time. Removal methods can also delete each segment's
 * video and watermark files from disk.
 */
package com.norsalor.camera.beans;

import android.content.Context;
import android.media.MediaMetadataRetriever;
import android.net.Uri;

import com.norsalor.camera.sp.FilterBean;

import java.io.File;
import java.io.Serializable;
import java.util.LinkedList;

/**
 * Description: 一个段视频可能会有多段，这里包装了多段信息
 *
 */
public class MediaObject implements Serializable {

    /**
     * Oldest segment first; the last entry is the one currently being recorded.
     */
    private LinkedList<MediaPart> mMediaList = new LinkedList<>();

    /**
     * Deletes both the video file and the watermark file of every segment, skipping null or empty
     * paths; the results of delete are ignored.
     */
    private void deleteTempFile() {
        for (int i = 0; i < mMediaList.size(); i++) {
            String mediaPath = mMediaList.get(i).mediaPath;
            if (null != mediaPath && mediaPath.length() > 0) {
                File file = new File(mediaPath);
                file.delete();
            }
            mediaPath = mMediaList.get(i).waterMaskPath;
            if (null != mediaPath && mediaPath.length() > 0) {
                File file = new File(mediaPath);
                file.delete();
            }
        }
    }

    /**
     * Leaving duration at 0 makes MediaPart.getDuration report time elapsed since startTime until
     * setDuration is called; entity must not be null.
     */
    public MediaPart buildMediaPart(String path, String conversion, FilterBean entity, int rotation) {
        MediaPart part = new MediaPart();
        part.mediaPath = path;
        part.duration = 0;
        part.startTime = System.currentTimeMillis();
        part.conversion = conversion;
        part.filterIntensity = entity.getIntensity();
        part.rotation = rotation;
        mMediaList.add(part);
        return part;
    }

    /**
     * Returns the conversion of the first segment whose value differs from the empty string, or
     * the empty string when the list is empty; a null conversion also differs and is returned as
     * null.
     */
    public String findFirstWaterMaskConversion() {
        String ans = "";
        if (mMediaList != null && mMediaList.size() > 0) {
            for (int i = 0; i < mMediaList.size(); i++) {
                String conversion = mMediaList.get(i).conversion;
                if (!"".equals(conversion)) {
                    ans = conversion;
                    break;
                }
            }
        }
        return ans;
    }

    /**
     * The last segment, or null when nothing has been recorded.
     */
    public MediaPart getCurrentPart() {
        if (null != mMediaList && mMediaList.size() > 0) {
            return mMediaList.get(mMediaList.size() - 1);
        } else {
            return null;
        }
    }

    /**
     * 获取所有分段的合成时长
     *
     * @return 时长毫秒
     */
    public int getDuration() {
        // Example: finished segments of 3000 ms and 2500 ms plus one started 800 ms ago give 6300.
        int duration = 0;
        if (null != mMediaList) {
            for (int j = 0; j < mMediaList.size(); j++) {
                duration += mMediaList.get(j).getDuration();
            }
        }
        return duration;
    }

    public int getListCount() {
        return mMediaList.size();
    }

    /**
     * Returns the live list, so changes made by the caller change this object.
     */
    public LinkedList<MediaPart> getMediaParts() {
        return mMediaList;
    }

    /**
     * 释放缓存
     */
    public void removeAllPart(boolean deleteFile) {
        if (null != mMediaList) {
            // Files are deleted before clear because deleteTempFile walks the list.
            if (deleteFile) {
                deleteTempFile();
            }
            mMediaList.clear();
        }
    }

    public void removePart(MediaPart part, boolean deleteFile) {

        if (null != mMediaList) {
            mMediaList.remove(part);
        }

        if (part != null) {
            // Only an existing regular file is deleted; a missing path or a directory is left
            // alone.
            if (deleteFile && part.mediaPath != null && part.mediaPath.length() > 0) {
                File file = new File(part.mediaPath);
                if (file.exists() && !file.isDirectory()) {
                    file.delete();
                }
            }

            if (deleteFile && part.waterMaskPath != null && part.waterMaskPath.length() > 0) {
                File file = new File(part.waterMaskPath);
                if (file.exists() && !file.isDirectory()) {
                    file.delete();
                }
            }

            mMediaList.remove(part);

        }
    }


    /**
     * Works on the obj argument rather than on this instance, finishing its last segment.
     */
    public void stopRecord(Context context, MediaObject obj) {
        if (null != obj) {
            MediaPart part = obj.getCurrentPart();
            if (null != part) {
                MediaMetadataRetriever retriever = new MediaMetadataRetriever();
                try {
                    retriever.setDataSource(context, Uri.parse(part.getMediaPath()));
                    // METADATA_KEY_DURATION is a millisecond string; a null value or unreadable
                    // file throws and is handled below.
                    part.setDuration(Integer.parseInt(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION)));
                } catch (Exception e) {
                    e.printStackTrace();
                    // The failed segment leaves the list but its file is kept on disk.
                    obj.removePart(part, false);
                } finally {
                    try {
                        // release sits in finally so the retriever is freed on both success and
                        // failure.
                        retriever.release();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    /**
     * A non-static inner class, so each segment holds a reference to its enclosing MediaObject and
     * serializing a segment also serializes that object.
     */
    public class MediaPart implements Serializable {

        public long startTime;
        public int duration;
        public int rotation;
        public String waterMaskPath;
        public String conversion;
        public String mediaPath;
        public float filterIntensity;

        public int getDuration() {
            // Example: duration 0 and a start 1200 ms ago gives 1200; after setDuration(4000) it
            // gives 4000.
            return duration <= 0 ? (int) (System.currentTimeMillis() - startTime) : duration;
        }

        public String getMediaPath() {
            return mediaPath;
        }

        public void setDuration(int duration) {
            this.duration = duration;
        }

    }


}
