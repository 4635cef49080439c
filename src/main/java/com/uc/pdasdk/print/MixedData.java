/*
 * Holds text and bitmap items in insertion order.
 */
package com.uc.pdasdk.print;

import androidx.annotation.NonNull;

import java.util.ArrayList;

/**
 * 混合数据，文本，图片等
 */
public class MixedData {
    ArrayList<Object> dataList = new ArrayList<>();

    public MixedData() {
    }

    /**
     * 添加数据
     *
     * @param data 数据
     * @return 更新后的MixedData对象
     */
    public MixedData add(@NonNull Object data) {
        // Keeps only TextData with non-empty text or BitmapData with a bitmap; other data is
        // silently dropped.
        if ( (data instanceof TextData && ((TextData)data).text != null && !((TextData)data).text.isEmpty())
                || (data instanceof BitmapData && ((BitmapData)data).bitmap != null) )
            dataList.add(data);
        return this;
    }
}
