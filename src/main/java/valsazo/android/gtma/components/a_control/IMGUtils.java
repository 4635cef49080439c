package valsazo.android.gtma.components.a_control;

/**
 * 图片编辑工具方法
 */
public class IMGUtils {

    /**
     * The decoder only uses powers of two, so the raw ratio is rounded up to the next one
     * (3 gives 4) and the decoded image stays within the limit.
     */
    public static int inSampleSize(int rawSampleSize) {
        int size = 1;
        while (size < rawSampleSize) {
            size <<= 1;
        }
        return size;
    }
}
