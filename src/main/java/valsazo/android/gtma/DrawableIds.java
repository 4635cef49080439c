/*
 * Gives each drawable resource a field name, every field holding the int id of the R.drawable
 * entry on its right. The class has no behaviour or state beyond these values, so its only upkeep
 * is staying in step with the resources: renaming or deleting a drawable removes its R field and
 * stops this class from compiling, and a new drawable needs a line here before code can reach it
 * through this class.
 */
package valsazo.android.gtma;

/**
 * Drawable ids, forwarded from R.
 */
public final class DrawableIds {
    /**
     * L through P forward the five server_* drawables (new, plain, default, vpn, default_vpn)
     * under one-letter names; the R entry on the right, not the letter, tells which image a field
     * means, and changing a letter renames a public field.
     */
    public static final int L = R.drawable.server_new;
    public static final int M = R.drawable.server_plain;
    public static final int N = R.drawable.server_default;
    public static final int O = R.drawable.server_vpn;
    public static final int P = R.drawable.server_default_vpn;
    /**
     * The other fields spell the resource name in camel case, so the R entry can be found from the
     * field: appIcon is app_icon, and iconPDFDoc is icon_p_d_f_doc, one capital per
     * underscore-separated letter.
     */
    public static final int appIcon = R.drawable.app_icon;
    public static final int clearableEditText = R.drawable.clearable_edit_text;
    public static final int editTextEnabled = R.drawable.edit_text_enabled;
    public static final int editTextFocused = R.drawable.edit_text_focused;
    /**
     * gifPlayDocTakeAudio and gifRecordDocTakeAudio are distinct ids, but both are plain ints, so
     * passing one where the other is meant compiles without error; the field name is the only
     * guard.
     */
    public static final int gifPlayDocTakeAudio = R.drawable.gif_play_doc_take_audio;
    public static final int gifRecordDocTakeAudio = R.drawable.gif_record_doc_take_audio;
    public static final int ic_edit = R.drawable.ic_edit;
    public static final int ic_new = R.drawable.ic_new;
    public static final int ic_ver_standard = R.drawable.ic_ver_standard;
    public static final int ic_ver_uics = R.drawable.ic_ver_uics;
    /**
     * Each icon...Doc id points at its own drawable even where kinds are close, such as
     * iconAudioDoc and iconAudioRecordDoc or iconVideoDoc and iconVideoRecordDoc.
     */
    public static final int iconAudioDoc = R.drawable.icon_audio_doc;
    public static final int iconAudioRecordDoc = R.drawable.icon_audio_record_doc;
    public static final int iconButtonComment = R.drawable.icon_button_comment;
    public static final int iconCameraDoc = R.drawable.icon_camera_doc;
    public static final int iconCheckedListItem = R.drawable.icon_checked_list_item;
    public static final int iconDwgDoc = R.drawable.icon_dwg_doc;
    public static final int iconExcelDoc = R.drawable.icon_excel_doc;
    public static final int iconFileDoc = R.drawable.icon_file_doc;
    public static final int iconHomeBack = R.drawable.icon_home_back;
    public static final int iconHtmlDoc = R.drawable.icon_html_doc;
    public static final int iconImageDoc = R.drawable.icon_image_doc;
    public static final int iconMore = R.drawable.icon_more;
    public static final int iconNFCDisabled = R.drawable.icon_n_f_c_disabled;
    public static final int iconNFCEnabled = R.drawable.icon_n_f_c_enabled;
    public static final int iconNumberTag = R.drawable.icon_number_tag;
    public static final int iconPDFDoc = R.drawable.icon_p_d_f_doc;
    public static final int iconPPTDoc = R.drawable.icon_p_p_t_doc;
    public static final int iconPauseDoc = R.drawable.icon_pause_doc;
    public static final int iconPlayDoc = R.drawable.icon_play_doc;
    public static final int iconPullToRefresh = R.drawable.icon_pull_to_refresh;
    public static final int iconScanDoc = R.drawable.icon_scan_doc;
    public static final int iconSvgDoc = R.drawable.icon_svg_doc;
    public static final int iconTextDoc = R.drawable.icon_text_doc;
    /**
     * Every iconToolbar* id comes from an icon_toolbar_* resource; iconToolbarSubmit and
     * iconToolbarSubmitEx are two separate drawables.
     */
    public static final int iconToolbarBack = R.drawable.icon_toolbar_back;
    public static final int iconToolbarComment = R.drawable.icon_toolbar_comment;
    public static final int iconToolbarCopy = R.drawable.icon_toolbar_copy;
    public static final int iconToolbarDelete = R.drawable.icon_toolbar_delete;
    public static final int iconToolbarDeliver = R.drawable.icon_toolbar_deliver;
    public static final int iconToolbarDispatch = R.drawable.icon_toolbar_dispatch;
    public static final int iconToolbarDoc = R.drawable.icon_toolbar_doc;
    public static final int iconToolbarEdit = R.drawable.icon_toolbar_edit;
    public static final int iconToolbarNew = R.drawable.icon_toolbar_new;
    public static final int iconToolbarPullback = R.drawable.icon_toolbar_pullback;
    public static final int iconToolbarRefresh = R.drawable.icon_toolbar_refresh;
    public static final int iconToolbarReturn = R.drawable.icon_toolbar_return;
    public static final int iconToolbarSubmit = R.drawable.icon_toolbar_submit;
    public static final int iconToolbarSubmitEx = R.drawable.icon_toolbar_submit_ex;
    public static final int iconToolbarTraceLog = R.drawable.icon_toolbar_trace_log;
    public static final int iconUncheckedListItem = R.drawable.icon_unchecked_list_item;
    public static final int iconVideoDoc = R.drawable.icon_video_doc;
    public static final int iconVideoRecordDoc = R.drawable.icon_video_record_doc;
    public static final int iconWordDoc = R.drawable.icon_word_doc;
    public static final int iconZ3dDoc = R.drawable.icon_z3d_doc;
    public static final int iconZipDoc = R.drawable.icon_zip_doc;
    /**
     * Fields are sorted by name in character order, capitals first, so a new id goes where its
     * name sorts and a duplicate is easy to spot.
     */
    public static final int imageAdjustSticker = R.drawable.image_adjust_sticker;
    public static final int imageDeleteSticker = R.drawable.image_delete_sticker;
    public static final int selectText = R.drawable.select_text;
}
