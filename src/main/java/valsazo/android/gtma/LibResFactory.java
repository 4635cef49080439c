/*
 * Chooses and caches one ILibRes.ILibRes4 provider that turns a named piece of library UI into an
 * integer resource id. The ids come from static tables: StyleIds, ResourceIds, DrawableIds,
 * LayoutIds, AttrIds, ColorIds, MenuIds and RawIds. getLibRes consults CtrlUtil on the first call
 * only and stores its choice in a static field, so every later caller shares that object.
 * DefaultLibRes answers every lookup. UicsLibRes and XtLibRes extend it and differ only in how
 * they map the default theme id, so all other lookups give the same answer whichever provider is
 * chosen. The lookups keep no state of their own, so one instance can serve the whole process.
 */
package valsazo.android.gtma;

import valsazo.android.gtma.lib.oacb.ILibRes;
import valsazo.android.gtma.lib.util.CtrlUtil;

/**
 * Only static members and nested classes are declared here, so callers use
 * LibResFactory.getLibRes() and never need an instance.
 */
public class LibResFactory {
	
	/**
	 * Shared by every caller and null until the first getLibRes call. No shown code resets it, so
	 * the provider picked first stays in use for as long as the class is loaded.
	 */
	private static ILibRes libRes;
	
	// Lazily picks the resource provider that matches the current XT version.
	public static ILibRes getLibRes(){
		// The null check makes the selection below run once. If CtrlUtil later reports a different
		// version or UICS flag, the cached provider does not change.
		if(libRes==null){
			if(CtrlUtil.getXTVer()==10){
				// isUICSXT is consulted only when the version is 10. It decides whether the
				// default theme becomes the UICS theme or the XT theme.
				if(CtrlUtil.isUICSXT()){
					libRes = new UicsLibRes();
				}else{
					libRes = new XtLibRes();
				}
			}else{
				// With DefaultLibRes, getLibResThemeId returns its argument as is, so callers keep
				// whatever theme they asked for.
				libRes = new DefaultLibRes();
			}
		}
		// After the first call this is always the same cached object.
		return libRes;
	}
	
	/**
	 * Inherits every lookup from DefaultLibRes and overrides only getLibResThemeId. A new ILibRes4
	 * method therefore needs adding only to DefaultLibRes for this class to keep compiling. The
	 * class is package-private, so code outside this package reaches it only through getLibRes.
	 */
	static class UicsLibRes extends DefaultLibRes {
		// Replaces the default theme with the UICS theme.
	    @Override
	    public int getLibResThemeId(int themeId) {
	    	// Exact int comparison. StyleIds.defaultTheme maps to StyleIds.uicsTheme, and any
	    	// other id comes back untouched, including uicsTheme itself. So applying the mapping
	    	// twice gives the same result as applying it once.
	    	if(themeId==StyleIds.defaultTheme){
	    		return StyleIds.uicsTheme;
	    	}else{
	    		return themeId;
	    	}
	    }
	}
	
	/**
	 * Same shape as UicsLibRes but with the XT theme as target. Every other resource id is
	 * inherited unchanged from DefaultLibRes.
	 */
	static class XtLibRes extends DefaultLibRes {   
		// Replaces the default theme with the XT theme.
	    @Override
	    public int getLibResThemeId(int themeId) {
	    	// For example, passing StyleIds.defaultTheme returns StyleIds.xtTheme, while passing
	    	// StyleIds.uicsTheme or any other id returns that same id.
	    	if(themeId==StyleIds.defaultTheme){
	    		return StyleIds.xtTheme;
	    	}else{
	    		return themeId;
	    	}
	    }
	}
	
	/**
	 * Base provider. Each method returns one constant from a static id table with no computation
	 * or branching, so instances carry no state and the single cached one can be shared. Because
	 * both theme variants extend this class, any change to a lookup here also changes their
	 * answers.
	 */
	static class DefaultLibRes implements ILibRes.ILibRes4{

	    @Override
	    public int getLibResThemeId(int themeId) {
	    	// Identity mapping for the non-version-10 case; the two subclasses replace only this
	    	// method.
	    	return themeId;
	    }

	    @Override
	    public int getAnimstyleGTToolButtonResId() {
	    	// Reads StyleIds, not ResourceIds, because the value is a style used as an animation
	    	// style for the tool button.
	    	return StyleIds.animstyleGTToolButton;
		}

		@Override
		public int[] getAttrColorRadioDocImageEditActivityOptionResId() {
			// The only lookup here that returns an int array. It comes from AttrIds, and the same
			// array reference is handed to every caller, so callers must treat it as read-only.
			return AttrIds.colorRadioDocImageEditActivityOption;
		}
		
			@Override
			public int getAttrImageColorRadioDocImageEditActivityOptionResId() {
				// Returns a single attribute id from AttrIds, not an array like the lookup above.
				// The stroke-colour variant below is handled the same way.
				return AttrIds.imageColorRadioDocImageEditActivityOption;
			}

			@Override
			public int getAttrImageStrokeColorRadioDocImageEditActivityOptionResId() {
				return AttrIds.imageStrokeColorRadioDocImageEditActivityOption;
			}
		
		@Override
		public int getButtonAllMultiSelectDialogFragmentResId() {
			// View ids for buttons begin here, all from ResourceIds. Each name ends with the
			// screen or dialog that owns the view, and that suffix matters when picking which
			// getter to call.
			return ResourceIds.buttonAllMultiSelectDialogFragment;
		}

		@Override
		public int getButtonCancelDocImageEditActivityClipResId() {
			// The clip panel and the option panel of DocImageEditActivity each have their own
			// cancel and done ids. Swapping them would bind a handler to the wrong panel's button.
			return ResourceIds.buttonCancelDocImageEditActivityClip;
		}

		@Override
		public int getButtonCancelDocImageEditActivityOptionResId() {
			return ResourceIds.buttonCancelDocImageEditActivityOption;
		}

		@Override
		public int getButtonCancelDocImageEditTextDialogResId() {
			// This id belongs to the text dialog of the image editor, not to the activity panels
			// above.
			return ResourceIds.buttonCancelDocImageEditTextDialog;
		}

		@Override
		public int getButtonCancelDocTakeAudioActivityResId() {
			// The audio and video capture screens have parallel button sets: cancel, OK, play and
			// record. Each set has separate ids, so audio ids must not be used on the video
			// layout.
			return ResourceIds.buttonCancelDocTakeAudioActivity;
		}   
		
		@Override
		public int getButtonCancelDocTakeVideoActivityResId() {
			return ResourceIds.buttonCancelDocTakeVideoActivity;
		}		

		@Override
		public int getButtonCancelMultiSelectDialogFragmentResId() {
			// The MultiSelectDialogFragment buttons are all, none, OK and cancel, each a separate
			// id from ResourceIds.
			return ResourceIds.buttonCancelMultiSelectDialogFragment;
		}

		@Override
		public int getButtonCancelNfcWriteTagActivityResId() {
			return ResourceIds.buttonCancelNfcWriteTagActivity;
		}
		
		@Override
		public int getButtonClipDocImageEditActivityOptionResId() {
			// The clip, doodle, mosaic, text and undo option buttons of the image editor follow
			// the same ResourceIds pattern.
			return ResourceIds.buttonClipDocImageEditActivityOption;
		}

		@Override
		public int getButtonDoneDocImageEditActivityClipResId() {
			return ResourceIds.buttonDoneDocImageEditActivityClip;
		}

		@Override
		public int getButtonDoneDocImageEditActivityOptionResId() {
			return ResourceIds.buttonDoneDocImageEditActivityOption;
		}

		@Override
		public int getButtonDoneDocImageEditTextDialogResId() {
			return ResourceIds.buttonDoneDocImageEditTextDialog;
		}

		@Override
		public int getButtonDoodleDocImageEditActivityOptionResId() {
			return ResourceIds.buttonDoodleDocImageEditActivityOption;
		}

		@Override
		public int getButtonMosaicDocImageEditActivityOptionResId() {
			return ResourceIds.buttonMosaicDocImageEditActivityOption;
		}
		
		@Override
		public int getButtonNoneMultiSelectDialogFragmentResId() {
			return ResourceIds.buttonNoneMultiSelectDialogFragment;
		}
		
		@Override
		public int getButtonOKDocPickActivityResId() {
			// The OK button id for DocPickActivity; that screen has no cancel id among these
			// lookups.
			return ResourceIds.buttonOKDocPickActivity;
		}
		
		@Override
		public int getButtonOKDocTakeAudioActivityResId() {
			return ResourceIds.buttonOKDocTakeAudioActivity;
		}
		
		@Override
		public int getButtonOKDocTakeVideoActivityResId() {
			return ResourceIds.buttonOKDocTakeVideoActivity;
		}

		@Override
		public int getButtonOKMultiSelectDialogFragmentResId() {
			return ResourceIds.buttonOKMultiSelectDialogFragment;
		}
		
		@Override
		public int getButtonPlayDocTakeAudioActivityResId() {
			return ResourceIds.buttonPlayDocTakeAudioActivity;
		}
		
		@Override
		public int getButtonPlayDocTakeVideoActivityResId() {
			return ResourceIds.buttonPlayDocTakeVideoActivity;
		}	

		@Override
		public int getButtonRecordDocTakeAudioActivityResId() {
			return ResourceIds.buttonRecordDocTakeAudioActivity;
		}
		
		@Override
		public int getButtonRecordDocTakeVideoActivityResId() {
			return ResourceIds.buttonRecordDocTakeVideoActivity;
		}

		@Override
		public int getButtonResetDocImageEditActivityClipResId() {
			// Reset and rotate-left or rotate-right buttons all belong to the clip panel of the
			// image editor.
			return ResourceIds.buttonResetDocImageEditActivityClip;
		}

		@Override
		public int getButtonRotateLeftDocImageEditActivityClipResId() {
			return ResourceIds.buttonRotateLeftDocImageEditActivityClip;
		}

		@Override
		public int getButtonRotateRightDocImageEditActivityClipResId() {
			return ResourceIds.buttonRotateRightDocImageEditActivityClip;
		}
		
		@Override
		public int getButtonTextDocImageEditActivityOptionResId() {
			return ResourceIds.buttonTextDocImageEditActivityOption;
		}

		@Override
		public int getButtonUndoDocImageEditActivityOptionResId() {
			return ResourceIds.buttonUndoDocImageEditActivityOption;
		}
		
		@Override
		public int getCheckBoxUserWorkflowSelectDialogResId() {
			// Checkbox view ids come from ResourceIds like the buttons.
			return ResourceIds.checkBoxUserWorkflowSelectDialog;
		}

		@Override
		public int getCheckOriginalImageDocPickActivityResId() {
			// The original-image checkbox of DocPickActivity.
			return ResourceIds.checkOriginalImageDocPickActivity;
		}

		@Override
		public int getClearableEditTextDrawableResId() {
			// Reads DrawableIds, so this is a drawable resource and not a view id. The edit-text
			// enabled and focused getters below work the same way.
			return DrawableIds.clearableEditText;
		}

		@Override
		public int getDatePickerDateTimePickerDialogResId() {
			// Date picker view in the date-time dialog; the matching time picker id is returned by
			// getTimePickerDateTimePickerDialogResId.
			return ResourceIds.datePickerDateTimePickerDialog;
		}

		@Override
		public int getDrawableGifPlayDocTakeAudioActivityResId() {
			// A drawable id from DrawableIds. It is a different value from
			// getGifPlayDocTakeAudioActivityResId, which reads ResourceIds, so pick by whether a
			// drawable or a view is needed.
			return DrawableIds.gifPlayDocTakeAudio;
		}

		@Override
		public int getDrawableGifRecordDocTakeAudioActivityResId() {
			// The drawable counterpart of getGifRecordTakeAudioActivityResId, which reads
			// ResourceIds instead.
			return DrawableIds.gifRecordDocTakeAudio;
		}

		@Override
		public int getEditTextCYYJWFReturnDialogFragmentResId() {
			// Edit-text view ids for the return and submit dialog fragments come in a pair. The
			// spinner ids for the same dialogs appear further down.
			return ResourceIds.editTextCYYJWFReturnDialogFragment;
		}
		
		@Override
		public int getEditTextCYYJWFSubmitDialogFragmentResId() {
			return ResourceIds.editTextCYYJWFSubmitDialogFragment;
		}
		
		@Override
		public int getEditTextDocImageEditTextDialogResId() {
			return ResourceIds.editTextDocImageEditTextDialog;
		}
		
		@Override
		public int getEditViewClyjWorkflowSelectDialogResId() {
			// The two edit views of the workflow select dialog are distinct ids; the search one
			// and the other one must not be mixed.
			return ResourceIds.editViewClyjWorkflowSelectDialog;
		}
		
		@Override
		public int getEditViewSearchWorkflowSelectDialogResId() {
			return ResourceIds.editViewSearchWorkflowSelectDialog;
		}
		
		@Override
		public int getEditeTextEnabledDrawableResId() {
			// State drawables for edit text, enabled and focused, both read from DrawableIds.
			return DrawableIds.editTextEnabled;
		}

		@Override
		public int getEditeTextFocusedDrawableResId() {
			return DrawableIds.editTextFocused;
		}

		@Override
		public int getFinderviewBarcodeCaptureActivityResId() {
			// Part of the barcode capture screen's view ids, together with the preview, result
			// view, image view and text view getters further down.
			return ResourceIds.finderviewBarcodeCaptureActivity;
		}

		@Override
		public int getFragmentConditionContainerResId() {
			// Container view ids from ResourceIds. The four lookups here name the condition, main,
			// foot and list containers.
			return ResourceIds.fragmentConditionContainer;
		}
		
		@Override
		public int getFragmentContainerResId() {
			return ResourceIds.fragmentContainer;
		}

		@Override
		public int getFragmentFootContainerResId() {
			return ResourceIds.fragmentFootContainer;
		}

		@Override
		public int getFragmentListContainerResId() {
			return ResourceIds.fragmentListContainer;
		}
		
		@Override
		public int getFrameDocPickActivityResId() {
			// DocPickActivity frame ids. The main frame and the image frame are separate values.
			return ResourceIds.frameDocPickActivity;
		}
		
		@Override
		public int getFrameImageDocPickActivityResId() {
			return ResourceIds.frameImageDocPickActivity;
		}	

		@Override
		public int getFrameInnerPullToRefreshResId() {
			// A frame inside the pull-to-refresh view, from ResourceIds.
			return ResourceIds.frameInnerPullToRefresh;
		}
		
		@Override
		public int getFrameListFragmentItemResId() {
			return ResourceIds.frameListFragmentItem;
		}
		
		@Override
		public int getFrameMultiSelectDialogFragmentItemResId() {
			return ResourceIds.frameMultiSelectDialogFragmentItem;
		}
		
		@Override
		public int getFramePlayDocTakeAudioActivityResId() {
			// The play and record frames of the audio capture screen each have their own id.
			return ResourceIds.framePlayDocTakeAudioActivity;
		}
		@Override
		public int getFrameRecordDocTakeAudioActivityResId() {
			return ResourceIds.frameRecordDocTakeAudioActivity;
		}
		@Override
		public int getFrameSingleSelectDialogFragmentResId() {
			return ResourceIds.frameSingleSelectDialogFragment;
		}
		@Override
		public int getGTDocListResId() {
			// List view ids for the document list and the workflow trace list.
			return ResourceIds.gtDocList;
		}

		@Override
		public int getGTWFTraceListResId() {
			return ResourceIds.gtWFTraceList;
		}

		@Override
		public int getGifPlayDocTakeAudioActivityResId() {
			// A view id from ResourceIds, not the drawable returned by
			// getDrawableGifPlayDocTakeAudioActivityResId.
			return ResourceIds.gifPlayDocTakeAudioActivity;
		}

		@Override
		public int getGifRecordTakeAudioActivityResId() {
			return ResourceIds.gifRecordTakeAudioActivity;
		}

		@Override
		public int getGridImageDocPickActivityResId() {
			return ResourceIds.gridImageDocPickActivity;
		}

		/**
		 * Icon lookups from here read DrawableIds, one drawable per document or media type shown
		 * in the document activity.
		 */
		@Override
		public int getIconAudioDocActivityResId() {
			return DrawableIds.iconAudioDoc;
		}
		@Override
		public int getIconAudioRecordDocActivityResId() {
			return DrawableIds.iconAudioRecordDoc;
		}
		@Override
		public int getIconButtonCommentResId() {
			return DrawableIds.iconButtonComment;
		}
		@Override
		public int getIconCameraDocActivityResId() {
			return DrawableIds.iconCameraDoc;
		}
		
		@Override
		public int getIconCheckedListFragementItemResId() {
			// The checked list-item icon pairs with getIconUncheckedListFragementItemResId; both
			// read DrawableIds.
			return DrawableIds.iconCheckedListItem;
		}
		
		@Override
		public int getIconDwgDocActivityResId() {
			return DrawableIds.iconDwgDoc;
		}
		
		@Override
		public int getIconExcelDocActivityResId() {
			return DrawableIds.iconExcelDoc;
		}

		@Override
		public int getIconFileDocActivityResId() {
			return DrawableIds.iconFileDoc;
		}
		
		/**
		 * The home-back icon is separate from the toolbar back icon returned by
		 * getIconToolbarBackResId.
		 */
		@Override
		public int getIconHomeBackResId() {
			return DrawableIds.iconHomeBack;
		}

		@Override
		public int getIconHtmlDocActivityResId() {
			return DrawableIds.iconHtmlDoc;
		}
		
		@Override
		public int getIconImageDocActivityResId() {
			return DrawableIds.iconImageDoc;
		}

		@Override
		public int getIconModuleTestMainActivityResId() {
			// Unlike most icon lookups, this reads ResourceIds rather than DrawableIds.
			return ResourceIds.iconModuleTestMainActivity;
		}
		@Override
		public int getIconMoreGTToolButtonResId() {
			// This lookup and the one below both return DrawableIds.iconMore, so the tool button
			// and its pop-up share one drawable.
			return DrawableIds.iconMore;
		}
		@Override
		public int getIconMorePopGTToolButtonResId() {
			return DrawableIds.iconMore;
		}
		@Override
		public int getIconNFCDisabledResId() {
			// The NFC disabled and enabled icons are a pair of drawables.
			return DrawableIds.iconNFCDisabled;
		}
		@Override
		public int getIconNFCEnabledResId() {
			return DrawableIds.iconNFCEnabled;
		}
		@Override
		public int getIconNumberTagResId() {
			return DrawableIds.iconNumberTag;
		}

		@Override
		public int getIconPDFDocActivityResId() {
			return DrawableIds.iconPDFDoc;
		}
		
		@Override
		public int getIconPPTDocActivityResId() {
			return DrawableIds.iconPPTDoc;
		}

		@Override
		public int getIconPauseDocActivityResId() {
			return DrawableIds.iconPauseDoc;
		}

		@Override
		public int getIconPlayDocActivityResId() {
			return DrawableIds.iconPlayDoc;
		}

		@Override
		public int getIconPullToRefreshResId() {
			return DrawableIds.iconPullToRefresh;
		}
		
		@Override
		public int getIconScanDocActivityResId() {
			return DrawableIds.iconScanDoc;
		}
		
		@Override
		public int getIconSvgDocActivityResId() {
			return DrawableIds.iconSvgDoc;
		}
		
		@Override
		public int getIconTextDocActivityResId() {
			return DrawableIds.iconTextDoc;
		}
		/**
		 * The toolbar icon set begins here, one DrawableIds constant per toolbar action.
		 */
		@Override
		public int getIconToolbarBackResId() {
			return DrawableIds.iconToolbarBack;
		}
		@Override
		public int getIconToolbarCommentResId() {
			return DrawableIds.iconToolbarComment;
		}
		@Override
		public int getIconToolbarCopyResId() {
			return DrawableIds.iconToolbarCopy;
		}
		@Override
		public int getIconToolbarDeleteResId() {
			return DrawableIds.iconToolbarDelete;
		}
		@Override
		public int getIconToolbarDeliverResId() {
			return DrawableIds.iconToolbarDeliver;
		}
		@Override
		public int getIconToolbarDispatchResId() {
			return DrawableIds.iconToolbarDispatch;
		}
		@Override
		public int getIconToolbarDocResId() {
			return DrawableIds.iconToolbarDoc;
		}
		@Override
		public int getIconToolbarEditResId() {
			return DrawableIds.iconToolbarEdit;
		}
		@Override
		public int getIconToolbarNewResId() {
			return DrawableIds.iconToolbarNew;
		}
		@Override
		public int getIconToolbarPullbackResId() {
			return DrawableIds.iconToolbarPullback;
		}
		@Override
		public int getIconToolbarRefreshResId() {
			return DrawableIds.iconToolbarRefresh;
		}
		@Override
		public int getIconToolbarReturnResId() {
			return DrawableIds.iconToolbarReturn;
		}
		@Override
		public int getIconToolbarSubmitExResId() {
			return DrawableIds.iconToolbarSubmitEx;
		}
		@Override
		public int getIconToolbarSubmitResId() {
			return DrawableIds.iconToolbarSubmit;
		}
		@Override
		public int getIconToolbarTraceLogResId() {
			return DrawableIds.iconToolbarTraceLog;
		}
		
		@Override
		public int getIconUncheckedListFragementItemResId() {
			return DrawableIds.iconUncheckedListItem;
		}
		
		@Override
		public int getIconVideoDocActivityResId() {
			return DrawableIds.iconVideoDoc;
		}
		
		@Override
		public int getIconVideoRecordDocActivityResId() {
			return DrawableIds.iconVideoRecordDoc;
		}
		
		@Override
		public int getIconWordDocActivityResId() {
			return DrawableIds.iconWordDoc;
		}
		
		@Override
		public int getIconZ3dDocActivityResId() {
			return DrawableIds.iconZ3dDoc;
		}
		
		@Override
		public int getIconZipDocActivityResId() {
			return DrawableIds.iconZipDoc;
		}

		@Override
		public int getImageAddCyyjWorkflowSelectDialogResId() {
			// Image-related lookups from here are mostly view ids from ResourceIds; the two
			// sticker lookups read DrawableIds instead.
			return ResourceIds.imageAddCyyjWorkflowSelectDialog;
		}
		@Override
		public int getImageAdjustDocImageEditActivityStickerResId() {
			return DrawableIds.imageAdjustSticker;
		}

		@Override
		public int getImageCanvasDocImageEditActivityResId() {
			// The canvas view of the image editor, from ResourceIds.
			return ResourceIds.imageCanvasDocImageEditActivity;
		}
		
		@Override
		public int getImageCheckFileDocPickActivityResId() {
			// DocPickActivity has separate check-image ids for file rows and grid cells.
			return ResourceIds.imageCheckFileDocPickActivity;
		}
		
		@Override
		public int getImageCheckGridDocPickActivityResId() {
			return ResourceIds.imageCheckGridDocPickActivity;
		}
		
		@Override
		public int getImageCheckMultiSelectDialogFragmentItemResId() {
			return ResourceIds.imageCheckMultiSelectDialogFragmentItem;
		}
		
		@Override
		public int getImageCheckedListFragmentItemResId() {
			return ResourceIds.imageCheckedListFragmentItem;
		}
		
		@Override
		public int getImageDeleteDocActivityResId() {
			return ResourceIds.imageDeleteDocActivity;
		}
		@Override
		public int getImageDeleteDocImageEditActivityStickerResId() {
			// A drawable, like the adjust sticker above; it is not a view id.
			return DrawableIds.imageDeleteSticker;
		}

		@Override
		public int getImageEditDocActivityResId() {
			return ResourceIds.imageEditDocActivity;
		}
		@Override
		public int getImageLxDocActivityResId() {
			return ResourceIds.imageLxDocActivity;
		}
		
		@Override
		public int getImagePullToRefreshResId() {
			// Pull-to-refresh parts are each looked up separately: this image, the progress bar,
			// the text view and the sub text view.
			return ResourceIds.imagePullToRefresh;
		}
		
		@Override
		public int getImageSpinnerImageDocPickActivityResId() {
			return ResourceIds.imageSpinnerImageDocPickActivity;
		}

		@Override
		public int getImageThumbnailDocPickActivityResId() {
			return ResourceIds.imageThumbnailDocPickActivity;
		}
		
		@Override
		public int getImageViewBarcodeCaptureActivityResId() {
			// An image view on the barcode capture screen, kept apart from the document activity's
			// image view below.
			return ResourceIds.imageViewBarcodeCaptureActivity;
		}

		@Override
		public int getImageViewDocActivityResId() {
			return ResourceIds.imageViewDocActivity;
		}
		
		@Override
		public int getImageViewGridDocPickActivityResId() {
			return ResourceIds.imageViewGridDocPickActivity;
		}
		
		@Override
		public int getImageViewRadioOnSingleSelectDialogFragmentResId() {
			// The radio-on image view of the single select dialog fragment.
			return ResourceIds.imageViewRadioOnSingleSelectDialogFragment;
		}

		@Override
		public int getInfoFragmentContainerResId() {
			return ResourceIds.infoFragmentContainer;
		}
		
		@Override
		public int getLayoutActivityResId() {
			// Layout lookups from here all read LayoutIds. They return layout resources to
			// inflate, not view ids inside them.
			return LayoutIds.LayoutActivity;
		}

		@Override
		public int getLayoutBarcodeCaptureActivityResId() {
			return LayoutIds.LayoutBarcodeCaptureActivity;
		}
		
		@Override
		public int getLayoutDateTimePickerDialogResId() {
			return LayoutIds.LayoutDateTimePickerDialog;
		}

		@Override
		public int getLayoutDocActivityResId() {
			return LayoutIds.LayoutDocActivity;
		}

		@Override
		public int getLayoutDocImageEditActivityResId() {
			// The image editor activity and its text dialog each have their own layout.
			return LayoutIds.LayoutDocImageEditActivity;
		}
		
		@Override
		public int getLayoutDocImageEditTextDialogResId() {
			return LayoutIds.LayoutDocImageEditTextDialog;
		}
		
		@Override
		public int getLayoutDocPickActivityResId() {
			return LayoutIds.LayoutDocPickActivity;
		}
		
		/**
		 * DocPickActivity uses separate item layouts for the document spinner, the image grid, the
		 * image spinner and the list.
		 */
		@Override
		public int getLayoutDocPickDocumentSpinnerItemResId() {
			return LayoutIds.LayoutDocPickDocumentSpinnerItem;
		}
		
		@Override
		public int getLayoutDocPickImageGridItemResId() {
			return LayoutIds.LayoutDocPickImageGridItem;
		}
		

		@Override
		public int getLayoutDocPickImageSpinnerItemResId() {
			return LayoutIds.LayoutDocPickImageSpinnerItem;
		}
		
		@Override
		public int getLayoutDocPickListItemResId() {
			return LayoutIds.LayoutDocPickListItem;
		}
		
		@Override
		public int getLayoutDocTakeAudioActivityResId() {
			// The audio and video capture activities have separate layouts, matching their
			// separate view ids above.
			return LayoutIds.LayoutDocTakeAudioActivity;
		}
		
		@Override
		public int getLayoutDocTakeVideoActivityResId() {
			return LayoutIds.LayoutDocTakeVideoActivity;
		}
		
		@Override
		public int getLayoutInfoFragmentResId() {
			return LayoutIds.LayoutInfoFragment;
		}

		@Override
		public int getLayoutListActivityResId() {
			return LayoutIds.LayoutListActivity;
		}
		
		/**
		 * List fragment item layout; the list fragment layout itself is the next lookup.
		 */
		@Override
		public int getLayoutListFragmentItemResId() {
			return LayoutIds.LayoutListFragmentItem;
		}
		
		@Override
		public int getLayoutListFragmentResId() {
			return LayoutIds.LayoutListFragment;
		}

		@Override
		public int getLayoutListItemDocActivityResId() {
			return LayoutIds.LayoutListItemDocActivity;
		}
		
		/**
		 * Several list-item layouts follow, one per list owner: more list, test main, trace log
		 * and workflow select.
		 */
		@Override
		public int getLayoutListItemMoreListFragmentResId() {
			return LayoutIds.LayoutListItemMoreListFragment;
		}
		
		@Override
		public int getLayoutListItemTestMainActivityResId() {
			return LayoutIds.LayoutListItemTestMainActivity;
		}
		
		@Override
		public int getLayoutListItemWFTracelogActivityResId() {
			return LayoutIds.LayoutListItemWFTracelogActivity;
		}
		
		@Override
		public int getLayoutListItemWorkflowSelectDialogResId() {
			return LayoutIds.LayoutListItemWorkflowSelectDialog;
		}
		
		@Override
		public int getLayoutMapFragmentResId() {
			return LayoutIds.LayoutMapFragment;
		}
		
		@Override
		public int getLayoutMultiSelectDialogFragmentItemResId() {
			// The multi-select dialog fragment has one layout for the dialog and one for each
			// item, as does the single-select one.
			return LayoutIds.LayoutMultiSelectDialogFragmentItem;
		}
		
		@Override
		public int getLayoutMultiSelectDialogFragmentResId() {
			return LayoutIds.LayoutMultiSelectDialogFragment;
		}
		
		@Override
		public int getLayoutNfcWriteTagActivityResId() {
			return LayoutIds.LayoutNfcWriteTagActivity;
		}
		
		@Override
		public int getLayoutNoScrollFragmentResId() {
			return LayoutIds.LayoutNoScrollFragment;
		}
		
		@Override
		public int getLayoutPullToRefresHeaderLayoutResId() {
			// The pull-to-refresh header layout; the views inside it are found through the
			// pull-to-refresh view-id lookups.
			return LayoutIds.LayoutPullToRefresHeaderLayout;
		}
		
		@Override
		public int getLayoutSingleSelectDialogFragmentItemResId() {
			return LayoutIds.LayoutSingleSelectDialogFragmentItem;
		}
		
		@Override
		public int getLayoutSingleSelectDialogFragmentResId() {
			return LayoutIds.LayoutSingleSelectDialogFragment;
		}
		
		@Override
		public int getLayoutViewPagerResId() {
			return LayoutIds.LayoutViewPager;
		}

		@Override
		public int getLayoutWFReturnDialogFragmentResId() {
			// The workflow return and submit dialog fragments have separate layouts.
			return LayoutIds.LayoutWFReturnDialogFragment;
		}
		
		@Override
		public int getLayoutWFSubmitDialogFragmentResId() {
			return LayoutIds.LayoutWFSubmitDialogFragment;
		}
		
		@Override
		public int getLayoutWFTraceLogActivityResId() {
			return LayoutIds.LayoutWFTraceLogActivity;
		}
		
		@Override
		public int getLayoutWebFragmentResId() {
			// The web fragment layout; the WebView inside it is found through
			// getWebViewWebFragmentResId.
			return LayoutIds.LayoutWebFragment;
		}
	
		@Override
		public int getLayoutWorkflowSelectDialogResId() {
			return LayoutIds.LayoutWorkflowSelectDialog;
		}
	
		@Override
		public int getLinearSubOptionDocImageEditActivityOptionResId() {
			// The sub-option container of the image editor option panel.
			return ResourceIds.linearSubOptionDocImageEditActivityOption;
		}

		@Override
		public int getListDocPickActivityResId() {
			// List view ids from here are per screen, all from ResourceIds.
			return ResourceIds.listDocPickActivity;
		}
		
		@Override
		public int getListMemberWorkflowSelectDialogResId() {
			// The workflow select dialog has separate member and next-users lists.
			return ResourceIds.listMemberWorkflowSelectDialog;
		}
		
		@Override
		public int getListNextUsersWorkflowSelectDialogResId() {
			return ResourceIds.listNextUsersWorkflowSelectDialog;
		}

		@Override
		public int getListViewDocActivityResId() {
			return ResourceIds.listViewDocActivity;
		}
		
		@Override
		public int getListViewListFragmentResId() {
			return ResourceIds.listViewListFragment;
		}
		
		@Override
		public int getListViewMultiSelectDialogFragmentResId() {
			return ResourceIds.listViewMultiSelectDialogFragment;
		}
		
		@Override
		public int getListViewSingleSelectDialogFragmentResId() {
			return ResourceIds.listViewSingleSelectDialogFragment;
		}
		
		@Override
		public int getListViewWFTraceLogActivityResId() {
			return ResourceIds.listViewWFTraceLogActivity;
		}
		
		@Override
		public int getMatchedTextForegroundResId() {
			// The only lookup that reads ColorIds. It is a colour for matched text, not a view or
			// drawable.
			return ColorIds.matchedTextForeground;
		}

		@Override
		public int getMenuEditResId() {
			// Reads MenuIds, so this is a menu resource to inflate. The menu-item lookups that
			// follow read ResourceIds and identify items inside menus.
			return MenuIds.menuEdit;
		}
		
		@Override
		public int getMenuItemCancelResId() {
			return ResourceIds.menuItemCancel;
		}
		
		@Override
		public int getMenuItemCopyWebViewResId() {
			// Copy, cut, delete and paste are the web view's item ids, meant for its own menu.
			return ResourceIds.menuItemCopyWebView;
		}

		@Override
		public int getMenuItemCutWebViewResId() {
			return ResourceIds.menuItemCutWebView;
		}
		
		@Override
		public int getMenuItemDeleteWebViewResId() {
			return ResourceIds.menuItemDeleteWebView;
		}
		
		@Override
		public int getMenuItemPasteWebViewResId() {
			return ResourceIds.menuItemPasteWebView;
		}

		@Override
		public int getMenuItemSaveResId() {
			return ResourceIds.menuItemSave;
		}
		
		@Override
		public int getMenuWebViewResId() {
			// The second menu resource from MenuIds, holding the web view items above.
			return MenuIds.menuWebView;
		}

		@Override
		public int getPanelPlayDocTakeVideoActivityResId() {
			// Play and record panel ids of the video capture screen.
			return ResourceIds.panelPlayDocTakeVideoActivity;
		}
		@Override
		public int getPanelRecordDocTakeVideoActivityResId() {
			return ResourceIds.panelRecordDocTakeVideoActivity;
		}
		
		@Override
		public int getPreviewBarcodeCaptureActivityResId() {
			return ResourceIds.previewBarcodeCaptureActivity;
		}
		
		@Override
		public int getProgressBarPullToRefreshResId() {
			return ResourceIds.progressBarPullToRefresh;
		}

		@Override
		public int getRadioGroupColorDocImageEditActivityOptionResId() {
			// Radio-group ids: the colour group exists in both the editor option panel and the
			// text dialog, and the mode group only in the option panel.
			return ResourceIds.radioGroupColorDocImageEditActivityOption;
		}

		@Override
		public int getRadioGroupColorDocImageEditTextDialogResId() {
			return ResourceIds.radioGroupColorDocImageEditTextDialog;
		}

		@Override
		public int getRadioGroupModeDocImageEditActivityOptionResId() {
			return ResourceIds.radioGroupModeDocImageEditActivityOption;
		}
		
		@Override
		public int getRawBeepFileBarcodeCaptureActivityResId() {
			// Raw resources, one per sound or data file, are read from RawIds by this and the next
			// four lookups.
			return RawIds.rawBeepFileBarcodeCaptureActivity;
		}

		@Override
		public int getRawErrorFileResId() {
			return RawIds.rawErrorFile;
		}
		
		@Override
		public int getRawFoundFileRFIDResId() {
			// The two RFID raw files, found and scan key, are separate entries.
			return RawIds.rawFoundFileRFID;
		}
		
		@Override
		public int getRawInfoFileResId() {
			return RawIds.rawInfoFile;
		}
		
		@Override
		public int getRawScanKeyFileRFIDResId() {
			return RawIds.rawScanKeyFileRFID;
		}
		
		@Override
		public int getResultviewBarcodeCaptureActivityResId() {
			return ResourceIds.resultviewBarcodeCaptureActivity;
		}

		@Override
		public int getSelectTextDrawableResId() {
			// Another DrawableIds value, used for text selection.
			return DrawableIds.selectText;
		}

		@Override
		public int getSideBarListFragmentResId() {
			// The side bar view of the list fragment.
			return ResourceIds.sideBarListFragment;
		}
		
		@Override
		public int getSpinnerCYYJWFReturnDialogFragmentResId() {
			return ResourceIds.spinnerCYYJWFReturnDialogFragment;
		}
		
		
		@Override
		public int getSpinnerCYYJWFSubmitDialogFragmentResId() {
			return ResourceIds.spinnerCYYJWFSubmitDialogFragment;
		}
		
		@Override
		public int getSpinnerCyyjWorkflowSelectDialogResId() {
			return ResourceIds.spinnerCyyjWorkflowSelectDialog;
		}
		
		@Override
		public int getSpinnerDocPickActivityResId() {
			return ResourceIds.spinnerDocPickActivity;
		}
		
		@Override
		public int getSpinnerImageDocPickActivityResId() {
			return ResourceIds.spinnerImageDocPickActivity;
		}
		
		@Override
		public int getSpinnerNextWPWorkflowSelectDialogResId() {
			return ResourceIds.spinnerNextWPWorkflowSelectDialog;
		}

		@Override
		public int getStyleTextDialogDocImageEditResId() {
			// A style from StyleIds for the image editor's text dialog; it is not passed through
			// getLibResThemeId.
			return StyleIds.styleTextDialogDocImageEdit;
		}
		
		@Override
		public int getSurfaceDocTakeVideoActivityResId() {
			// The surface view for video capture.
			return ResourceIds.surfaceDocTakeVideoActivity;
		}
		
		@Override
		public int getSwitcherOptionDocImageEditActivityResId() {
			// The image editor has a top-level option switcher and a sub-option switcher, each
			// with its own id.
			return ResourceIds.switcherOptionDocImageEditActivity;
		}

		@Override
		public int getSwitcherSubOptionDocImageEditActivityOptionResId() {
			return ResourceIds.switcherSubOptionDocImageEditActivityOption;
		}

		@Override
		public int getTextAudioDocPickActivityResId() {
			// DocPickActivity text view ids start here, covering category labels, file rows and
			// spinner labels.
			return ResourceIds.textAudioDocPickActivity;
		}
		
		@Override
		public int getTextAudioInfoDocTakeAudioActivityResId() {
			return ResourceIds.textAudioInfoDocTakeAudioActivity;
		}
		
		@Override
		public int getTextDocumentDocPickActivityResId() {
			return ResourceIds.textDocumentDocPickActivity;
		}
		
		@Override
		public int getTextDurationDocTakeAudioActivityResId() {
			// The audio and video capture screens each have their own duration and info text ids.
			return ResourceIds.textDurationDocTakeAudioActivity;
		}
		
		@Override
		public int getTextDurationDocTakeVideoActivityResId() {
			return ResourceIds.textDurationDocTakeVideoActivity;
		}

		@Override
		public int getTextFileinfoDocPickActivityResId() {
			return ResourceIds.textFileinfoDocPickActivity;
		}
		
		@Override
		public int getTextFilenameDocPickActivityResId() {
			return ResourceIds.textFilenameDocPickActivity;
		}
		
		@Override
		public int getTextFiletimeDocPickActivityResId() {
			return ResourceIds.textFiletimeDocPickActivity;
		}
		
		@Override
		public int getTextImageDocPickActivityResId() {
			return ResourceIds.textImageDocPickActivity;
		}
		
		@Override
		public int getTextModuleTestMainActivityResId() {
			return ResourceIds.textModuleTestMainActivity;
		}
		
		@Override
		public int getTextSelectedDocPickActivityResId() {
			return ResourceIds.textSelectedDocPickActivity;
		}
		
		@Override
		public int getTextSpinnerDocumentDocPickActivityResId() {
			return ResourceIds.textSpinnerDocumentDocPickActivity;
		}
		
		@Override
		public int getTextSpinnerImageDocPickActivityResId() {
			return ResourceIds.textSpinnerImageDocPickActivity;
		}
		
		@Override
		public int getTextVideoDocPickActivityResId() {
			return ResourceIds.textVideoDocPickActivity;
		}
		
		@Override
		public int getTextVideoInfoDocTakeVideoActivityResId() {
			return ResourceIds.textVideoInfoDocTakeVideoActivity;
		}
		
		@Override
		public int getTextViewContentBarcodeCaptureActivityResId() {
			// Text view ids for the barcode screen, date-time dialog, trace log, document activity
			// and workflow dialog follow, all from ResourceIds.
			return ResourceIds.textViewContentBarcodeCaptureActivity;
		}
		
		@Override
		public int getTextViewDayOfWeekDateTimePickerDialogResId() {
			return ResourceIds.textViewDayOfWeekDateTimePickerDialog;
		}
		
		@Override
		public int getTextViewInfoWFTracelogActivityResId() {
			// The trace log activity has info, option and state text views, each a separate id.
			return ResourceIds.textViewInfoWFTracelogActivity;
		}
		@Override
		public int getTextViewNameDocActivityResId() {
			return ResourceIds.textViewNameDocActivity;
		}
		
		@Override
		public int getTextViewNextWPWorkflowSelectDialogResId() {
			return ResourceIds.textViewNextWPWorkflowSelectDialog;
		}
		
		@Override
		public int getTextViewOptionWFTracelogActivityResId() {
			return ResourceIds.textViewOptionWFTracelogActivity;
		}
		
		@Override
		public int getTextViewPageListFragmentResId() {
			return ResourceIds.textViewPageListFragment;
		}
		
		@Override
		public int getTextViewPullToRefreshResId() {
			return ResourceIds.textViewPullToRefresh;
		}

		@Override
		public int getTextViewSizeDocActivityResId() {
			return ResourceIds.textViewSizeDocActivity;
		}
		
		@Override
		public int getTextViewStateWFTracelogActivityResId() {
			return ResourceIds.textViewStateWFTracelogActivity;
		}

		@Override
		public int getTextViewStatusBarcodeCaptureActivityResId() {
			return ResourceIds.textViewStatusBarcodeCaptureActivity;
		}
		
		@Override
		public int getTextViewSubPullToRefreshResId() {
			return ResourceIds.textViewSubPullToRefresh;
		}
		
		@Override
		public int getTextViewUserWorkflowSelectDialogResId() {
			return ResourceIds.textViewUserWorkflowSelectDialog;
		}
		
		@Override
		public int getTextViewWhrDocActivityResId() {
			// The document activity has two metadata text view ids.
			return ResourceIds.textViewWhrDocActivity;
		}
		
		@Override
		public int getTextViewWhsjDocActivityResId() {
			return ResourceIds.textViewWhsjDocActivity;
		}
		
		@Override
		public int getTimePickerDateTimePickerDialogResId() {
			return ResourceIds.timePickerDateTimePickerDialog;
		}
		
		@Override
		public int getToolBarDocActivityResId() {
			return ResourceIds.toolBarDocActivity;
		}

		@Override
		public int getToolBarResId() {
			// A general toolbar id, separate from the per-activity toolbar ids on either side.
			return ResourceIds.toolBar;
		}
		
		@Override
		public int getToolBarWFTraceLogActivityResId() {
			return ResourceIds.toolBarWFTraceLogActivity;
		}
		
		@Override
		public int getViewPagerInfoFragmentResId() {
			return ResourceIds.viewPagerInfoFragment;
		}

		@Override
		public int getWebViewWebFragmentResId() {
			// The last lookup. A method added to ILibRes.ILibRes4 goes in this class, and both
			// theme variants then inherit it.
			return ResourceIds.webViewWebFragment;
		}
	}

}
