/*
 * Editing modes of IMGView; in NONE it ignores touches.
 */
package valsazo.android.gtma.components.a_control;

/**
 * 图片编辑模式
 */
public enum IMGMode {
    NONE, DOODLE, MOSAIC, CLIP
}
