/*
 * Gives each layout resource a field name, each field holding the int id of the R.layout entry on
 * its right, for code that inflates views or sets content through this class. There is no logic;
 * the class only has to match the resources, and a deleted or renamed layout file stops it from
 * compiling. Two names can share one layout, as H and dialog_privacy do.
 */
package valsazo.android.gtma;

/**
 * Layout ids, forwarded from R.
 */
public final class LayoutIds {
    /**
     * H forwards dialog_privacy, the same id as the dialog_privacy field further down; both names
     * are valid and equal.
     */
    public static final int H = R.layout.dialog_privacy;
    /**
     * K forwards the item layout layout_server_list2_item, while N forwards layout_server_list2
     * itself; the list and its row are separate layouts.
     */
    public static final int K = R.layout.layout_server_list2_item;
    /**
     * Layout* fields spell the resource name in camel case with a leading capital:
     * LayoutWFTraceLogActivity is layout_w_f_trace_log_activity, each capital of an acronym having
     * been its own underscore-separated letter.
     */
    public static final int LayoutActivity = R.layout.layout_activity;
    public static final int LayoutBarcodeCaptureActivity = R.layout.layout_barcode_capture_activity;
    public static final int LayoutDateTimePickerDialog = R.layout.layout_date_time_picker_dialog;
    public static final int LayoutDocActivity = R.layout.layout_doc_activity;
    public static final int LayoutDocImageEditActivity = R.layout.layout_doc_image_edit_activity;
    public static final int LayoutDocImageEditTextDialog = R.layout.layout_doc_image_edit_text_dialog;
    public static final int LayoutDocPickActivity = R.layout.layout_doc_pick_activity;
    public static final int LayoutDocPickDocumentSpinnerItem = R.layout.layout_doc_pick_document_spinner_item;
    public static final int LayoutDocPickImageGridItem = R.layout.layout_doc_pick_image_grid_item;
    public static final int LayoutDocPickImageSpinnerItem = R.layout.layout_doc_pick_image_spinner_item;
    public static final int LayoutDocPickListItem = R.layout.layout_doc_pick_list_item;
    public static final int LayoutDocTakeAudioActivity = R.layout.layout_doc_take_audio_activity;
    public static final int LayoutDocTakeVideoActivity = R.layout.layout_doc_take_video_activity;
    public static final int LayoutInfoFragment = R.layout.layout_info_fragment;
    public static final int LayoutListActivity = R.layout.layout_list_activity;
    public static final int LayoutListFragment = R.layout.layout_list_fragment;
    public static final int LayoutListFragmentItem = R.layout.layout_list_fragment_item;
    public static final int LayoutListItemDocActivity = R.layout.layout_list_item_doc_activity;
    public static final int LayoutListItemMoreListFragment = R.layout.layout_list_item_more_list_fragment;
    public static final int LayoutListItemTestMainActivity = R.layout.layout_list_item_test_main_activity;
    public static final int LayoutListItemWFTracelogActivity = R.layout.layout_list_item_w_f_tracelog_activity;
    public static final int LayoutListItemWorkflowSelectDialog = R.layout.layout_list_item_workflow_select_dialog;
    public static final int LayoutMapFragment = R.layout.layout_map_fragment;
    public static final int LayoutMultiSelectDialogFragment = R.layout.layout_multi_select_dialog_fragment;
    public static final int LayoutMultiSelectDialogFragmentItem = R.layout.layout_multi_select_dialog_fragment_item;
    public static final int LayoutNfcWriteTagActivity = R.layout.layout_nfc_write_tag_activity;
    public static final int LayoutNoScrollFragment = R.layout.layout_no_scroll_fragment;
    /**
     * This name matches its resource name letter for letter; renaming the layout file means
     * renaming this field too.
     */
    public static final int LayoutPullToRefresHeaderLayout = R.layout.layout_pull_to_refres_header_layout;
    public static final int LayoutSingleSelectDialogFragment = R.layout.layout_single_select_dialog_fragment;
    public static final int LayoutSingleSelectDialogFragmentItem = R.layout.layout_single_select_dialog_fragment_item;
    public static final int LayoutViewPager = R.layout.layout_view_pager;
    public static final int LayoutWFReturnDialogFragment = R.layout.layout_w_f_return_dialog_fragment;
    public static final int LayoutWFSubmitDialogFragment = R.layout.layout_w_f_submit_dialog_fragment;
    public static final int LayoutWFTraceLogActivity = R.layout.layout_w_f_trace_log_activity;
    public static final int LayoutWebFragment = R.layout.layout_web_fragment;
    public static final int LayoutWorkflowSelectDialog = R.layout.layout_workflow_select_dialog;
    public static final int N = R.layout.layout_server_list2;
    /**
     * The lower-case fields use the file names almost unchanged, so login and activity_login are
     * two different layouts, as are server_list_item and the server_list2 pair above.
     */
    public static final int activity_login = R.layout.activity_login;
    public static final int activity_server = R.layout.activity_server;
    public static final int activity_server_list = R.layout.activity_server_list;
    public static final int appWidget = R.layout.app_widget;
    public static final int dialog_privacy = R.layout.dialog_privacy;
    public static final int fragment_server = R.layout.fragment_server;
    public static final int frameworkMain = R.layout.framework_main;
    public static final int login = R.layout.login;
    public static final int server_list_item = R.layout.server_list_item;
}
