package valsazo.android.gtma;

/**
 * The colour radio attributes: the styleable and the indices of its attributes, forwarded from R.
 */
public final class AttrIds {
    public static final int[] colorRadioDocImageEditActivityOption = R.styleable.IMGColorRadio;
    public static final int imageColorRadioDocImageEditActivityOption = R.styleable.IMGColorRadio_imageColor;
    public static final int imageStrokeColorRadioDocImageEditActivityOption = R.styleable.IMGColorRadio_imageStrokeColor;
}
