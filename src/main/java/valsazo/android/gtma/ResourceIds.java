/*
 * Declares int constants in two parts: literal values in lettered groups, and view ids taken from
 * R. Each uppercase group resX has a base, a 0 and a 1 member, and resA also has resA2. Each
 * lowercase group res_x has a base, a 0, a 1 and a 2 member. In numeric order the literals run:
 * lowercase bases, uppercase bases, lowercase 0s, uppercase 0s, lowercase 1s, uppercase 1s,
 * lowercase 2s, then resA2. They rise strictly along that order, so no two literals share a value.
 * Values inside a tier skip numbers in places, so no member can be computed from a neighbour by
 * adding one.
 */
package valsazo.android.gtma;

public final class ResourceIds {
    /**
     * resA's base, 2131099689, is one above res_z (2131099688). resA0 (2131099754) is one above
     * res_z0 (2131099753), and resA1 (2131099820) is one above res_z1 (2131099819). So each
     * uppercase tier starts right after the matching lowercase tier.
     */
    public static final int resA = 2131099689;
	public static final int resA0 = 2131099754;
	public static final int resA1 = 2131099820;
	/**
	 * resA2 is the only uppercase member with a 2 suffix. At 2131099907 it is the largest literal
	 * here, one above res_z2 (2131099906).
	 */
	public static final int resA2 = 2131099907;
	
	/**
	 * resB's members, 2131099690, 2131099759 and 2131099821, sit 1, 5 and 1 above resA's. The
	 * tiers do not keep a fixed offset between letters.
	 */
	public static final int resB = 2131099690;
	public static final int resB0 = 2131099759;
	public static final int resB1 = 2131099821;
	
	/**
	 * resC0 (2131099762) is 3 above resB0, while resC1 is 1 above resB1. From resC0 to resM0
	 * (2131099772) the 0 tier has no gaps.
	 */
	public static final int resC = 2131099691;
	public static final int resC0 = 2131099762;
	public static final int resC1 = 2131099822;
	
	/**
	 * resD1 (2131099827) jumps 5 above resC1 (2131099822). From here the 1 tier has no gaps up to
	 * resS1 (2131099842).
	 */
	public static final int resD = 2131099692;
	public static final int resD0 = 2131099763;
	public static final int resD1 = 2131099827;
	
	/**
	 * resE through resK are each one above the previous letter in every tier. For example, resE,
	 * resE0 and resE1 are 2131099693, 2131099764 and 2131099828, each one above resD's.
	 */
	public static final int resE = 2131099693;
	public static final int resE0 = 2131099764;
	public static final int resE1 = 2131099828;
	
	public static final int resF = 2131099694;
	public static final int resF0 = 2131099765;
	public static final int resF1 = 2131099829;
	
	public static final int resG = 2131099695;
	public static final int resG0 = 2131099766;
	public static final int resG1 = 2131099830;
	
	public static final int resH = 2131099696;
	public static final int resH0 = 2131099767;
	public static final int resH1 = 2131099831;
	
	public static final int resI = 2131099697;
	public static final int resI0 = 2131099768;
	public static final int resI1 = 2131099832;
	
	public static final int resJ = 2131099698;
	public static final int resJ0 = 2131099769;
	public static final int resJ1 = 2131099833;
	
	/**
	 * resK ends the first run of uppercase bases at 2131099699. The next base, resL, is
	 * 2131099704.
	 */
	public static final int resK = 2131099699;
	public static final int resK0 = 2131099770;
	public static final int resK1 = 2131099834;
	
	/**
	 * resL's base skips four values after resK's. resL0 (2131099771) and resL1 (2131099835) still
	 * follow resK0 and resK1 by one, so only the base tier has a gap here.
	 */
	public static final int resL = 2131099704;
	public static final int resL0 = 2131099771;
	public static final int resL1 = 2131099835;
	
	public static final int resM = 2131099705;
	public static final int resM0 = 2131099772;
	public static final int resM1 = 2131099836;
	
	/**
	 * resN0 is 2131099774, two above resM0 (2131099772). resN and resN1 each stay one above
	 * resM's.
	 */
	public static final int resN = 2131099706;
	public static final int resN0 = 2131099774;
	public static final int resN1 = 2131099837;
	
	/**
	 * resO0 jumps three, from 2131099774 to 2131099777. From there the 0 tier has no gaps through
	 * resV0 (2131099784).
	 */
	public static final int resO = 2131099707;
	public static final int resO0 = 2131099777;
	public static final int resO1 = 2131099838;
	
	public static final int resP = 2131099708;
	public static final int resP0 = 2131099778;
	public static final int resP1 = 2131099839;
	
	public static final int resQ = 2131099709;
	public static final int resQ0 = 2131099779;
	public static final int resQ1 = 2131099840;
	
	public static final int resR = 2131099710;
	public static final int resR0 = 2131099780;
	public static final int resR1 = 2131099841;
	
	public static final int resS = 2131099711;
	public static final int resS0 = 2131099781;
	public static final int resS1 = 2131099842;
	
	/**
	 * resT1 is 2131099849, seven above resS1 (2131099842), which is the widest step in the
	 * uppercase 1 tier. resT and resT0 follow resS's by one.
	 */
	public static final int resT = 2131099712;
	public static final int resT0 = 2131099782;
	public static final int resT1 = 2131099849;
	
	public static final int resU = 2131099713;
	public static final int resU0 = 2131099783;
	public static final int resU1 = 2131099850;
	
	public static final int resV = 2131099714;
	public static final int resV0 = 2131099784;
	public static final int resV1 = 2131099851;

	/**
	 * resW's base is 2131099722, eight above resV (2131099714). resW0 is two above resV0, and
	 * resW1 is one above resV1.
	 */
	public static final int resW = 2131099722;
	public static final int resW0 = 2131099786;
	public static final int resW1 = 2131099852;
   
	/**
	 * resX0 (2131099788) and resY0 (2131099790) each step by two, while their bases and 1 members
	 * step by one.
	 */
	public static final int resX = 2131099723;
	public static final int resX0 = 2131099788;
	public static final int resX1 = 2131099853;
	
	public static final int resY = 2131099724;
	public static final int resY0 = 2131099790;
	public static final int resY1 = 2131099854;
	
	/**
	 * resZ closes the uppercase tiers. Its base 2131099725 sits just below res_a0 (2131099726),
	 * resZ0 (2131099791) just below res_a1, and resZ1 (2131099855) just below res_a2 (2131099856).
	 */
	public static final int resZ = 2131099725;
	public static final int resZ0 = 2131099791;
	public static final int resZ1 = 2131099855;
	
	/**
	 * res_a's base, 2131099653, is the smallest literal in the class. The lowercase bases run from
	 * here to res_z at 2131099688, all below resA.
	 */
	public static final int res_a = 2131099653;
	/**
	 * From res_a0 (2131099726) to res_j0 (2131099735) the lowercase 0 tier has no gaps.
	 */
	public static final int res_a0 = 2131099726;
	public static final int res_a1 = 2131099792;
	public static final int res_a2 = 2131099856;
	
	/**
	 * res_b's base is two above res_a's (2131099655 against 2131099653). Its 0, 1 and 2 members
	 * each sit one above res_a's.
	 */
	public static final int res_b = 2131099655;
	public static final int res_b0 = 2131099727;
	public static final int res_b1 = 2131099793;
	public static final int res_b2 = 2131099857;
	
	/**
	 * res_c's base steps three, to 2131099658, and its other members step by one again.
	 */
	public static final int res_c = 2131099658;
	public static final int res_c0 = 2131099728;
	public static final int res_c1 = 2131099794;
	public static final int res_c2 = 2131099858;
	
	/**
	 * res_d1 is 2131099797, three above res_c1 (2131099794). From res_d1 the 1 tier has no gaps to
	 * res_z1 (2131099819). The rest of res_d steps by one.
	 */
	public static final int res_d = 2131099659;
	public static final int res_d0 = 2131099729;
	public static final int res_d1 = 2131099797;
	public static final int res_d2 = 2131099859;
	
	public static final int res_e = 2131099660;
	public static final int res_e0 = 2131099730;
	public static final int res_e1 = 2131099798;
	public static final int res_e2 = 2131099860;
	
	/**
	 * res_f's base jumps seven above res_e's, from 2131099660 to 2131099667. res_f2 jumps from
	 * 2131099860 to 2131099864. res_f0 and res_f1 step by one.
	 */
	public static final int res_f = 2131099667;
	public static final int res_f0 = 2131099731;
	public static final int res_f1 = 2131099799;
	public static final int res_f2 = 2131099864;
	
	/**
	 * res_g2 (2131099866) is two above res_f2. The lowercase 2 tier keeps skipping where the 0 and
	 * 1 tiers do not.
	 */
	public static final int res_g = 2131099668;
	public static final int res_g0 = 2131099732;
	public static final int res_g1 = 2131099800;
	public static final int res_g2 = 2131099866;
	
	/**
	 * res_h (2131099670) is two above res_g. From res_h the lowercase bases have no gaps to res_z
	 * (2131099688).
	 */
	public static final int res_h = 2131099670;
	public static final int res_h0 = 2131099733;
	public static final int res_h1 = 2131099801;
	public static final int res_h2 = 2131099867;
	
	/**
	 * res_i2 is 2131099869, two above res_h2 (2131099867).
	 */
	public static final int res_i = 2131099671;
	public static final int res_i0 = 2131099734;
	public static final int res_i1 = 2131099802;
	public static final int res_i2 = 2131099869;
	
	public static final int res_j = 2131099672;
	public static final int res_j0 = 2131099735;
	public static final int res_j1 = 2131099803;
	public static final int res_j2 = 2131099870;
	
	/**
	 * res_k0 (2131099737) skips two after res_j0 (2131099735). res_l0 (2131099739) then skips two
	 * again, and from res_l0 the 0 tier has no gaps to res_z0 (2131099753).
	 */
	public static final int res_k = 2131099673;
	public static final int res_k0 = 2131099737;
	public static final int res_k1 = 2131099804;
	public static final int res_k2 = 2131099871;
	
	/**
	 * res_l2 jumps five, from 2131099871 to 2131099876. res_m2 through res_p2 then follow with no
	 * gaps, up to 2131099880.
	 */
	public static final int res_l = 2131099674;
	public static final int res_l0 = 2131099739;
	public static final int res_l1 = 2131099805;
	public static final int res_l2 = 2131099876;
	
	public static final int res_m = 2131099675;
	public static final int res_m0 = 2131099740;
	public static final int res_m1 = 2131099806;
	public static final int res_m2 = 2131099877;
	
	public static final int res_n = 2131099676;
	public static final int res_n0 = 2131099741;
	public static final int res_n1 = 2131099807;
	public static final int res_n2 = 2131099878;
	
	public static final int res_o = 2131099677;
	public static final int res_o0 = 2131099742;
	public static final int res_o1 = 2131099808;
	public static final int res_o2 = 2131099879;
	
	public static final int res_p = 2131099678;
	public static final int res_p0 = 2131099743;
	public static final int res_p1 = 2131099809;
	public static final int res_p2 = 2131099880;
	
	/**
	 * res_q2 is 2131099894, fourteen above res_p2 (2131099880). This is the widest step between
	 * neighbouring letters in any tier here.
	 */
	public static final int res_q = 2131099679;
	public static final int res_q0 = 2131099744;
	public static final int res_q1 = 2131099810;
	public static final int res_q2 = 2131099894;
	
	/**
	 * res_r2 (2131099896) skips two after res_q2. res_r2 to res_y2 then have no gaps, up to
	 * 2131099903.
	 */
	public static final int res_r = 2131099680;
	public static final int res_r0 = 2131099745;
	public static final int res_r1 = 2131099811;
	public static final int res_r2 = 2131099896;
	
	public static final int res_s = 2131099681;
	public static final int res_s0 = 2131099746;
	public static final int res_s1 = 2131099812;
	public static final int res_s2 = 2131099897;
	
	public static final int res_t = 2131099682;
	public static final int res_t0 = 2131099747;
	public static final int res_t1 = 2131099813;
	public static final int res_t2 = 2131099898;
	
	public static final int res_u = 2131099683;
	public static final int res_u0 = 2131099748;
	public static final int res_u1 = 2131099814;
	public static final int res_u2 = 2131099899;
	
	public static final int res_v = 2131099684;
	public static final int res_v0 = 2131099749;
	public static final int res_v1 = 2131099815;
	public static final int res_v2 = 2131099900;
	
	public static final int res_w = 2131099685;
	public static final int res_w0 = 2131099750;
	public static final int res_w1 = 2131099816;
	public static final int res_w2 = 2131099901;

	public static final int res_x = 2131099686;
	public static final int res_x0 = 2131099751;
	public static final int res_x1 = 2131099817;
	public static final int res_x2 = 2131099902;

	public static final int res_y = 2131099687;
	public static final int res_y0 = 2131099752;
	public static final int res_y1 = 2131099818;
	public static final int res_y2 = 2131099903;

	/**
	 * res_z2 is 2131099906, three above res_y2. Only resA2 (2131099907) is above it among the
	 * literals.
	 */
	public static final int res_z = 2131099688;
	public static final int res_z0 = 2131099753;
	public static final int res_z1 = 2131099819;
	public static final int res_z2 = 2131099906;

	// View ids, forwarded from R.
    public static final int appWidgetBadge = R.id.appWidgetBadge;
    /**
     * Like appWidgetBadge above, these fields read R.id, so they change whenever R is regenerated,
     * while the literals above stay fixed. Each takes the name of its R.id field, except the two
     * privacy entries below.
     */
    public static final int appWidgetIcon = R.id.appWidgetIcon;
    public static final int appWidgetTitle = R.id.appWidgetTitle;
    public static final int btnLoginCancel = R.id.btnLoginCancel;
    public static final int btnLoginOK = R.id.btnLoginOK;
    public static final int btn_login_ok = R.id.btn_login_ok;
    public static final int btn_server_config = R.id.btn_server_config;
    public static final int btn_set_default = R.id.btn_set_default;
    public static final int buttonAllMultiSelectDialogFragment = R.id.buttonAllMultiSelectDialogFragment;
    public static final int buttonCancelDocImageEditActivityClip = R.id.buttonCancelDocImageEditActivityClip;
    public static final int buttonCancelDocImageEditActivityOption = R.id.buttonCancelDocImageEditActivityOption;
    public static final int buttonCancelDocImageEditTextDialog = R.id.buttonCancelDocImageEditTextDialog;
    public static final int buttonCancelDocTakeAudioActivity = R.id.buttonCancelDocTakeAudioActivity;
    public static final int buttonCancelDocTakeVideoActivity = R.id.buttonCancelDocTakeVideoActivity;
    public static final int buttonCancelMultiSelectDialogFragment = R.id.buttonCancelMultiSelectDialogFragment;
    public static final int buttonCancelNfcWriteTagActivity = R.id.buttonCancelNfcWriteTagActivity;
    public static final int buttonClipDocImageEditActivityOption = R.id.buttonClipDocImageEditActivityOption;
    public static final int buttonDoneDocImageEditActivityClip = R.id.buttonDoneDocImageEditActivityClip;
    public static final int buttonDoneDocImageEditActivityOption = R.id.buttonDoneDocImageEditActivityOption;
    public static final int buttonDoneDocImageEditTextDialog = R.id.buttonDoneDocImageEditTextDialog;
    public static final int buttonDoodleDocImageEditActivityOption = R.id.buttonDoodleDocImageEditActivityOption;
    public static final int buttonMosaicDocImageEditActivityOption = R.id.buttonMosaicDocImageEditActivityOption;
    public static final int buttonNoneMultiSelectDialogFragment = R.id.buttonNoneMultiSelectDialogFragment;
    public static final int buttonOKDocPickActivity = R.id.buttonOKDocPickActivity;
    public static final int buttonOKDocTakeAudioActivity = R.id.buttonOKDocTakeAudioActivity;
    public static final int buttonOKDocTakeVideoActivity = R.id.buttonOKDocTakeVideoActivity;
    public static final int buttonOKMultiSelectDialogFragment = R.id.buttonOKMultiSelectDialogFragment;
    public static final int buttonPlayDocTakeAudioActivity = R.id.buttonPlayDocTakeAudioActivity;
    public static final int buttonPlayDocTakeVideoActivity = R.id.buttonPlayDocTakeVideoActivity;
    public static final int buttonRecordDocTakeAudioActivity = R.id.buttonRecordDocTakeAudioActivity;
    public static final int buttonRecordDocTakeVideoActivity = R.id.buttonRecordDocTakeVideoActivity;
    public static final int buttonResetDocImageEditActivityClip = R.id.buttonResetDocImageEditActivityClip;
    public static final int buttonRotateLeftDocImageEditActivityClip = R.id.buttonRotateLeftDocImageEditActivityClip;
    public static final int buttonRotateRightDocImageEditActivityClip = R.id.buttonRotateRightDocImageEditActivityClip;
    public static final int buttonTextDocImageEditActivityOption = R.id.buttonTextDocImageEditActivityOption;
    public static final int buttonUndoDocImageEditActivityOption = R.id.buttonUndoDocImageEditActivityOption;
    public static final int cb_default = R.id.cb_default;
    public static final int checkBoxUserWorkflowSelectDialog = R.id.checkBoxUserWorkflowSelectDialog;
    public static final int checkOriginalImageDocPickActivity = R.id.checkOriginalImageDocPickActivity;
    public static final int chkLoginConnect = R.id.chkLoginConnect;
    public static final int chkLoginConnectLabel = R.id.chkLoginConnectLabel;
    public static final int chk_is_default = R.id.chk_is_default;
    public static final int connectItem = R.id.connectItem;
    public static final int datePickerDateTimePickerDialog = R.id.datePickerDateTimePickerDialog;
    public static final int disconnectItem = R.id.disconnectItem;
    public static final int editTextCYYJWFReturnDialogFragment = R.id.editTextCYYJWFReturnDialogFragment;
    public static final int editTextCYYJWFSubmitDialogFragment = R.id.editTextCYYJWFSubmitDialogFragment;
    public static final int editTextDocImageEditTextDialog = R.id.editTextDocImageEditTextDialog;
    public static final int editViewClyjWorkflowSelectDialog = R.id.editViewClyjWorkflowSelectDialog;
    public static final int editViewSearchWorkflowSelectDialog = R.id.editViewSearchWorkflowSelectDialog;
    public static final int edtLoginPassword = R.id.edtLoginPassword;
    public static final int edtLoginUserID = R.id.edtLoginUserID;
    public static final int edt_login_password = R.id.edt_login_password;
    public static final int edt_login_user_id = R.id.edt_login_user_id;
    public static final int edt_server_name = R.id.edt_server_name;
    public static final int edt_url = R.id.edt_url;
    public static final int edt_vpn_address = R.id.edt_vpn_address;
    public static final int edt_vpn_ip_mask = R.id.edt_vpn_ip_mask;
    public static final int edt_vpn_password = R.id.edt_vpn_password;
    public static final int edt_vpn_username = R.id.edt_vpn_username;
    public static final int finderviewBarcodeCaptureActivity = R.id.finderviewBarcodeCaptureActivity;
    public static final int fragmentConditionContainer = R.id.fragmentConditionContainer;
    public static final int fragmentContainer = R.id.fragmentContainer;
    public static final int fragmentFootContainer = R.id.fragmentFootContainer;
    public static final int fragmentListContainer = R.id.fragmentListContainer;
    public static final int frameDocPickActivity = R.id.frameDocPickActivity;
    public static final int frameImageDocPickActivity = R.id.frameImageDocPickActivity;
    public static final int frameInnerPullToRefresh = R.id.frameInnerPullToRefresh;
    public static final int frameListFragmentItem = R.id.frameListFragmentItem;
    public static final int frameMultiSelectDialogFragmentItem = R.id.frameMultiSelectDialogFragmentItem;
    public static final int framePlayDocTakeAudioActivity = R.id.framePlayDocTakeAudioActivity;
    public static final int frameRecordDocTakeAudioActivity = R.id.frameRecordDocTakeAudioActivity;
    public static final int frameSingleSelectDialogFragment = R.id.frameSingleSelectDialogFragment;
    public static final int gifPlayDocTakeAudioActivity = R.id.gifPlayDocTakeAudioActivity;
    public static final int gifRecordTakeAudioActivity = R.id.gifRecordTakeAudioActivity;
    public static final int gridImageDocPickActivity = R.id.gridImageDocPickActivity;
    public static final int gtDocList = R.id.gtDocList;
    public static final int gtWFTraceList = R.id.gtWFTraceList;
    public static final int iconModuleTestMainActivity = R.id.iconModuleTestMainActivity;
    public static final int imageAddCyyjWorkflowSelectDialog = R.id.imageAddCyyjWorkflowSelectDialog;
    public static final int imageCanvasDocImageEditActivity = R.id.imageCanvasDocImageEditActivity;
    public static final int imageCheckFileDocPickActivity = R.id.imageCheckFileDocPickActivity;
    public static final int imageCheckGridDocPickActivity = R.id.imageCheckGridDocPickActivity;
    public static final int imageCheckMultiSelectDialogFragmentItem = R.id.imageCheckMultiSelectDialogFragmentItem;
    public static final int imageCheckedListFragmentItem = R.id.imageCheckedListFragmentItem;
    public static final int imageDeleteDocActivity = R.id.imageDeleteDocActivity;
    public static final int imageEditDocActivity = R.id.imageEditDocActivity;
    public static final int imageLxDocActivity = R.id.imageLxDocActivity;
    public static final int imagePullToRefresh = R.id.imagePullToRefresh;
    public static final int imageSpinnerImageDocPickActivity = R.id.imageSpinnerImageDocPickActivity;
    public static final int imageThumbnailDocPickActivity = R.id.imageThumbnailDocPickActivity;
    public static final int imageViewBarcodeCaptureActivity = R.id.imageViewBarcodeCaptureActivity;
    public static final int imageViewDocActivity = R.id.imageViewDocActivity;
    public static final int imageViewGridDocPickActivity = R.id.imageViewGridDocPickActivity;
    public static final int imageViewRadioOnSingleSelectDialogFragment = R.id.imageViewRadioOnSingleSelectDialogFragment;
    public static final int img_ver = R.id.img_ver;
    public static final int infoFragmentContainer = R.id.infoFragmentContainer;
    public static final int iv_delete = R.id.iv_delete;
    public static final int iv_vpn = R.id.iv_vpn;
    public static final int lay_vpn_detail = R.id.lay_vpn_detail;
    public static final int lbl_bar = R.id.lbl_bar;
    public static final int lbl_bar_from_local = R.id.lbl_bar_from_local;
    public static final int linearSubOptionDocImageEditActivityOption = R.id.linearSubOptionDocImageEditActivityOption;
    public static final int listDocPickActivity = R.id.listDocPickActivity;
    public static final int listMemberWorkflowSelectDialog = R.id.listMemberWorkflowSelectDialog;
    public static final int listNextUsersWorkflowSelectDialog = R.id.listNextUsersWorkflowSelectDialog;
    public static final int listViewDocActivity = R.id.listViewDocActivity;
    public static final int listViewListFragment = R.id.listViewListFragment;
    public static final int listViewMultiSelectDialogFragment = R.id.listViewMultiSelectDialogFragment;
    public static final int listViewSingleSelectDialogFragment = R.id.listViewSingleSelectDialogFragment;
    public static final int listViewWFTraceLogActivity = R.id.listViewWFTraceLogActivity;
    public static final int loginItem = R.id.loginItem;
    public static final int logoutItem = R.id.logoutItem;
    public static final int lv_server_list = R.id.lv_server_list;
    public static final int menuItemCancel = R.id.menuItemCancel;
    public static final int menuItemCopyWebView = R.id.menuItemCopyWebView;
    public static final int menuItemCutWebView = R.id.menuItemCutWebView;
    public static final int menuItemDeleteWebView = R.id.menuItemDeleteWebView;
    public static final int menuItemPasteWebView = R.id.menuItemPasteWebView;
    public static final int menuItemSave = R.id.menuItemSave;
    public static final int menu_cancel = R.id.menu_cancel;
    public static final int menu_save = R.id.menu_save;
    public static final int pager_server = R.id.pager_server;
    public static final int panelPlayDocTakeVideoActivity = R.id.panelPlayDocTakeVideoActivity;
    public static final int panelRecordDocTakeVideoActivity = R.id.panelRecordDocTakeVideoActivity;
    public static final int previewBarcodeCaptureActivity = R.id.previewBarcodeCaptureActivity;
    public static final int progressBarPullToRefresh = R.id.progressBarPullToRefresh;
    public static final int radioGroupColorDocImageEditActivityOption = R.id.radioGroupColorDocImageEditActivityOption;
    public static final int radioGroupColorDocImageEditTextDialog = R.id.radioGroupColorDocImageEditTextDialog;
    public static final int radioGroupModeDocImageEditActivityOption = R.id.radioGroupModeDocImageEditActivityOption;
    public static final int resultviewBarcodeCaptureActivity = R.id.resultviewBarcodeCaptureActivity;
    public static final int serverSettingItem = R.id.serverSettingItem;
    public static final int server_list_toolbar = R.id.server_list_toolbar;
    public static final int server_toolbar = R.id.server_toolbar;
    public static final int sideBarListFragment = R.id.sideBarListFragment;
    public static final int spinnerCYYJWFReturnDialogFragment = R.id.spinnerCYYJWFReturnDialogFragment;
    public static final int spinnerCYYJWFSubmitDialogFragment = R.id.spinnerCYYJWFSubmitDialogFragment;
    public static final int spinnerCyyjWorkflowSelectDialog = R.id.spinnerCyyjWorkflowSelectDialog;
    public static final int spinnerDocPickActivity = R.id.spinnerDocPickActivity;
    public static final int spinnerImageDocPickActivity = R.id.spinnerImageDocPickActivity;
    public static final int spinnerNextWPWorkflowSelectDialog = R.id.spinnerNextWPWorkflowSelectDialog;
    public static final int spn_vpn_auth_type = R.id.spn_vpn_auth_type;
    public static final int spn_vpn_type = R.id.spn_vpn_type;
    public static final int surfaceDocTakeVideoActivity = R.id.surfaceDocTakeVideoActivity;
    public static final int switcherOptionDocImageEditActivity = R.id.switcherOptionDocImageEditActivity;
    public static final int switcherSubOptionDocImageEditActivityOption = R.id.switcherSubOptionDocImageEditActivityOption;
    public static final int textAudioDocPickActivity = R.id.textAudioDocPickActivity;
    public static final int textAudioInfoDocTakeAudioActivity = R.id.textAudioInfoDocTakeAudioActivity;
    public static final int textDocumentDocPickActivity = R.id.textDocumentDocPickActivity;
    public static final int textDurationDocTakeAudioActivity = R.id.textDurationDocTakeAudioActivity;
    public static final int textDurationDocTakeVideoActivity = R.id.textDurationDocTakeVideoActivity;
    public static final int textFileinfoDocPickActivity = R.id.textFileinfoDocPickActivity;
    public static final int textFilenameDocPickActivity = R.id.textFilenameDocPickActivity;
    public static final int textFiletimeDocPickActivity = R.id.textFiletimeDocPickActivity;
    public static final int textImageDocPickActivity = R.id.textImageDocPickActivity;
    public static final int textModuleTestMainActivity = R.id.textModuleTestMainActivity;
    public static final int textSelectedDocPickActivity = R.id.textSelectedDocPickActivity;
    public static final int textSpinnerDocumentDocPickActivity = R.id.textSpinnerDocumentDocPickActivity;
    public static final int textSpinnerImageDocPickActivity = R.id.textSpinnerImageDocPickActivity;
    public static final int textVideoDocPickActivity = R.id.textVideoDocPickActivity;
    public static final int textVideoInfoDocTakeVideoActivity = R.id.textVideoInfoDocTakeVideoActivity;
    public static final int textViewContentBarcodeCaptureActivity = R.id.textViewContentBarcodeCaptureActivity;
    public static final int textViewDayOfWeekDateTimePickerDialog = R.id.textViewDayOfWeekDateTimePickerDialog;
    public static final int textViewInfoWFTracelogActivity = R.id.textViewInfoWFTracelogActivity;
    public static final int textViewNameDocActivity = R.id.textViewNameDocActivity;
    public static final int textViewNextWPWorkflowSelectDialog = R.id.textViewNextWPWorkflowSelectDialog;
    public static final int textViewOptionWFTracelogActivity = R.id.textViewOptionWFTracelogActivity;
    public static final int textViewPageListFragment = R.id.textViewPageListFragment;
    public static final int textViewPullToRefresh = R.id.textViewPullToRefresh;
    public static final int textViewSizeDocActivity = R.id.textViewSizeDocActivity;
    public static final int textViewStateWFTracelogActivity = R.id.textViewStateWFTracelogActivity;
    public static final int textViewStatusBarcodeCaptureActivity = R.id.textViewStatusBarcodeCaptureActivity;
    public static final int textViewSubPullToRefresh = R.id.textViewSubPullToRefresh;
    public static final int textViewUserWorkflowSelectDialog = R.id.textViewUserWorkflowSelectDialog;
    public static final int textViewWhrDocActivity = R.id.textViewWhrDocActivity;
    public static final int textViewWhsjDocActivity = R.id.textViewWhsjDocActivity;
    public static final int timePickerDateTimePickerDialog = R.id.timePickerDateTimePickerDialog;
    public static final int toolBar = R.id.toolBar;
    public static final int toolBarDocActivity = R.id.toolBarDocActivity;
    public static final int toolBarWFTraceLogActivity = R.id.toolBarWFTraceLogActivity;
    public static final int tv_server_name = R.id.tv_server_name;
    public static final int tv_server_url = R.id.tv_server_url;
    /**
     * R.id.res_t2 and R.id.res_u2 are R's fields, not this class's res_t2 and res_u2 literals
     * (2131099898 and 2131099899), so the same names can carry different values.
     */
    public static final int txt_privacy_content = R.id.res_t2;
    public static final int txt_privacy_title = R.id.res_u2;
    public static final int txt_server_default = R.id.txt_server_default;
    public static final int viewPagerInfoFragment = R.id.viewPagerInfoFragment;
    public static final int webViewWebFragment = R.id.webViewWebFragment;
}
