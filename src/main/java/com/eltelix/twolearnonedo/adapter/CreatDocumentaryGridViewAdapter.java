/*
 * Reuses LeaveManageListPicAdapter unchanged, so each Bitmap appears as one square, center-cropped
 * thumbnail.
 */
package com.eltelix.twolearnonedo.adapter;

import android.content.Context;
import android.graphics.Bitmap;

import java.util.List;

/**
 * 记实页选中照片的缩略图，一张一格（与请假申请的缩略图相同）；调用方按位置查看大图。
 */
public class CreatDocumentaryGridViewAdapter extends LeaveManageListPicAdapter {

    public CreatDocumentaryGridViewAdapter(Context context, List<Bitmap> bitmaps) {
        super(context, bitmaps);
    }
}
