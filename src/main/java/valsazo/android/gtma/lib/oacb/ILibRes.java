package valsazo.android.gtma.lib.oacb;

/**
 * 应用模块组件扩展接口基类，资源支持
 * 
 * 本接口只负责提供功能资源，所有方法只返回资源Id，由具体实现提供
 */
public interface ILibRes {
		
	/**
	 * 取得主题资源
	 * 
	 * @return 
	 */
	public int getLibResThemeId(int themeId);
	
	/**
	 * 动画样式-工具按钮
	 * @return 
	 */
	public int getAnimstyleGTToolButtonResId();
    
	/**
	 * 获取按钮-更多
	 * @return 
	 */
	public int getIconMoreGTToolButtonResId();
	
	/**
	 * 获取按钮-更多弹出
	 * @return 
	 */
	public int getIconMorePopGTToolButtonResId();
	
	
    /**
     * 获取按钮-后退
     * @return 
     */
    public int getIconHomeBackResId();
    
	/**
	 * 图标-标识号
	 * @return 
	 */
	public int getIconNumberTagResId();
	
	/**
	 * 按钮-评论
	 * @return 
	 */
	public int getIconButtonCommentResId();
	
	/**
	 * 图标-扫描
	 * @return 
	 */
	public int getIconScanDocActivityResId();
	

	/**
	 * 图标-图片
	 * @return 
	 */
	public int getIconImageDocActivityResId();
	

    /**
     * 获取图标-拍摄图片
     * @return 
     */
    public int getIconCameraDocActivityResId();
    
    /**
     * 获取图标-摄像
     * @return 
     */ 
    public int getIconVideoRecordDocActivityResId();
    
	/**
	 * 图标-视频
	 * @return 
	 */
	public int getIconVideoDocActivityResId();
	
	/**
	 * 图标-音频
	 * @return 
	 */
	public int getIconAudioDocActivityResId();
	
	
	/**
	 * 图标-录音
	 * @return 
	 */
	public int getIconAudioRecordDocActivityResId();

	
	/**
	 * 图标-文本
	 * @return 
	 */
	public int getIconTextDocActivityResId();
    
    /**
     * 图标-文件
     * @return 
     */
    public int getIconFileDocActivityResId();
	
	/**
	 * 图标-pdf
	 * @return 
	 */
	public int getIconPDFDocActivityResId();
	
	/**
	 * 图标-zip
	 * @return 
	 */
	public int getIconZipDocActivityResId();
	
	/**
	 * 图标-html
	 * @return 
	 */
	public int getIconHtmlDocActivityResId();

	/**
	 * 图标-dwg
	 * @return 
	 */
	public int getIconDwgDocActivityResId();
	

	/**
	 * 图标-svg
	 * @return 
	 */
	public int getIconSvgDocActivityResId();
	
    /**
     * 图标-z3d
     * @return 
     */
    public int getIconZ3dDocActivityResId();
	
	/**
	 * 图标-PPT
	 * @return 
	 */
	public int getIconPPTDocActivityResId();
   
	/**
	 * 图标-word
	 * @return 
	 */
	public int getIconWordDocActivityResId();
    
	/**
	 * 图标-Excel
	 * @return 
	 */
	public int getIconExcelDocActivityResId();
	
    /**
     * 图标-播放
     * @return 
     */
    public int getIconPlayDocActivityResId();

    /**
     * 图标-暂停
     * @return 
     */
    public int getIconPauseDocActivityResId();
    
	/**
	 * 图标：已选择 勾选图标
	 * @return 
	 */
	public int getIconCheckedListFragementItemResId();
	
	/**
	 * 图标：未选择 勾选图标
	 * @return 
	 */
	public int getIconUncheckedListFragementItemResId();

	/**
	 * 图标-NFC已启用
	 * @return 
	 */
	public int getIconNFCEnabledResId();
	
	/**
	 * 图标-NFC已禁用
	 * @return 
	 */
	public int getIconNFCDisabledResId();
	
	/**
	 * 图标-测试主窗口模块
	 * @return 
	 */
	public int getIconModuleTestMainActivityResId();
	
	/**
	 * 文本-测试主窗口模块
	 * @return 
	 */
	public int getTextModuleTestMainActivityResId();

	/**
	 * 按钮-撤消
	 * @return 
	 */
	public int getButtonUndoDocImageEditActivityOptionResId();
	
	/**
	 * 按钮-取消
	 * @return 
	 */
	public int getButtonCancelDocImageEditActivityOptionResId();

	/**
	 * 按钮-完成
	 * @return 
	 */
	public int getButtonDoneDocImageEditActivityOptionResId();
	
	/**
	 * 按钮-涂鸦
	 * @return 
	 */
	public int getButtonDoodleDocImageEditActivityOptionResId();
	
	/**
	 * 按钮-文字
	 * @return 
	 */
	public int getButtonTextDocImageEditActivityOptionResId();
	
	/**
	 * 按钮-马赛克
	 * @return 
	 */
	public int getButtonMosaicDocImageEditActivityOptionResId();
	
	/**
	 * 按钮-剪切
	 * @return 
	 */
	public int getButtonClipDocImageEditActivityOptionResId();
 
	/**
	 * 按钮-完成
	 * @return 
	 */
	public int getButtonDoneDocImageEditTextDialogResId();
	
	/**
	 * 按钮-取消
	 * @return 
	 */
	public int getButtonCancelDocImageEditTextDialogResId();
	
	/**
	 * 按钮-重置
	 * @return 
	 */
	public int getButtonResetDocImageEditActivityClipResId();
	
	/**
	 * 按钮-左旋
	 * @return 
	 */
	public int getButtonRotateLeftDocImageEditActivityClipResId();

	/**
	 * 按钮-右旋
	 * @return 
	 */
	public int getButtonRotateRightDocImageEditActivityClipResId();
	
	/**
	 * 按钮-完成
	 * @return 
	 */
	public int getButtonDoneDocImageEditActivityClipResId();
	
	/**
	 * 按钮-取消
	 * @return 
	 */
	public int getButtonCancelDocImageEditActivityClipResId();
	
	/**
	 * 开关-马赛克、涂鸦、文字
	 * @return 
	 */
	public int getSwitcherOptionDocImageEditActivityResId();
	
	/**
	 * 复选框-用户
	 * @return 
	 */
	public int getCheckBoxUserWorkflowSelectDialogResId();
	
	/**
	 * 开关-马赛克、涂鸦、文字的颜色
	 * @return 
	 */
	public int getSwitcherSubOptionDocImageEditActivityOptionResId();
	
	/**
	 * 单选组-涂鸦的笔触
	 * @return 
	 */
	public int getRadioGroupModeDocImageEditActivityOptionResId();
	
	/**
	 * 单选组-选择颜色
	 * @return 
	 */
	public int getRadioGroupColorDocImageEditActivityOptionResId();
	
    /**
     * 属性样式-按钮-选择颜色
     * @return 
     */
	public int[] getAttrColorRadioDocImageEditActivityOptionResId();
	
	/**
	 * 属性样式-按钮-选择颜色组中的颜色图标
	 * @return 
	 */
	public int getAttrImageColorRadioDocImageEditActivityOptionResId();
	
	/**
	 * 属性样式-按钮-选择颜色组中的颜色图标的描边
	 * @return 
	 */
	public int getAttrImageStrokeColorRadioDocImageEditActivityOptionResId();
    
	/**
	 * 线性辅助操作条
	 * @return 
	 */
	public int getLinearSubOptionDocImageEditActivityOptionResId();
	

	/**
	 * 布局框架
	 * @return 
	 */
	public int getFrameDocPickActivityResId();
	
    /**
     * 获取图片编辑画布
     * @return 
     */
    public int getImageCanvasDocImageEditActivityResId();
	/**
	 * 文本-已选
	 * @return 
	 */
	public int getTextSelectedDocPickActivityResId();
	
	/**
	 * 按钮-完成
	 * @return 
	 */
	public int getButtonOKDocPickActivityResId();
    
	/**
	 * 列表-文件或者图片选择
	 * @return 
	 */
	public int getListDocPickActivityResId();
	
	/**
	 * 布局框架-图库浏览
	 * @return 
	 */
	public int getFrameImageDocPickActivityResId();
	

	/**
	 * 按钮-查看原图
	 * @return 
	 */
	public int getCheckOriginalImageDocPickActivityResId();
	
	/**
	 * 栅格视图-图库浏览
	 * @return 
	 */
	public int getGridImageDocPickActivityResId();
	
	/**
	 * 图来源选择框
	 * @return 
	 */
	public int getSpinnerImageDocPickActivityResId();
	
	/**
	 * 文本-缩略图浏览
	 * @return 
	 */
	public int getTextImageDocPickActivityResId();
	
	/**
	 * 缩略图
	 * @return 
	 */
	public int getImageThumbnailDocPickActivityResId();
	
	/**
	 * 文件来源选择框
	 * @return 
	 */
	public int getSpinnerDocPickActivityResId();
    
	/**
	 * 勾选图片
	 * @return 
	 */
	public int getImageCheckGridDocPickActivityResId();
	
	/**
	 * 图片浏览区
	 * @return 
	 */
	public int getImageViewGridDocPickActivityResId();
    
	/**
	 * 列表项布局-文件或者图片项布局	
	 * @return 
	 */
	public int getLayoutDocPickListItemResId();
    
	/**
	 * 勾选图片
	 * @return 
	 */
	public int getImageCheckFileDocPickActivityResId();
	
	/**
	 * 文本-录音列表
	 * @return 
	 */
	public int getTextAudioDocPickActivityResId();
	
	/**
	 * 文本-视频列表
	 * @return 
	 */
	public int getTextVideoDocPickActivityResId();
	
	/**
	 * 文本-文件列表
	 * @return 
	 */
	public int getTextDocumentDocPickActivityResId();
	

	/**
	 * 文本-音频信息
	 * @return 
	 */
	public int getTextAudioInfoDocTakeAudioActivityResId();
	
	
	/**
	 * 布局框架-录音
	 * @return 
	 */
	public int getFrameRecordDocTakeAudioActivityResId();
	
	/**
	 * 布局框架-播放录音
	 * @return 
	 */
	public int getFramePlayDocTakeAudioActivityResId();
    
	/**
	 * 图片-删除
	 * @return 
	 */
	public int getImageDeleteDocImageEditActivityStickerResId();
	
	/**
	 * 图片-调整大小
	 * @return 
	 */
	public int getImageAdjustDocImageEditActivityStickerResId();
	
	/**
	 * 文本-录音时长
	 * @return 
	 */
	public int getTextDurationDocTakeAudioActivityResId();
	

	/**
	 * 按钮-取消
	 * @return 
	 */
	public int getButtonCancelDocTakeAudioActivityResId();
	

	/**
	 * 按钮-完成
	 * @return 
	 */
	public int getButtonOKDocTakeAudioActivityResId();
	
	/**
	 * 按钮-开始录音
	 * @return 
	 */
	public int getButtonRecordDocTakeAudioActivityResId();
	

	/**
	 * 按钮-播放录音
	 * @return 
	 */
	public int getButtonPlayDocTakeAudioActivityResId();
    
	/**
	 * 图片-播放
	 * @return 
	 */
	public int getDrawableGifPlayDocTakeAudioActivityResId();
	
	/**
	   * 图片-录音
	 * @return 
	 */
	 public int getDrawableGifRecordDocTakeAudioActivityResId();

	/**
	 * 动画-播放
	 * @return 
	 */
	public int getGifPlayDocTakeAudioActivityResId();
    
	/**
	 * 动画-录音
	 * @return 
	 */
	public int getGifRecordTakeAudioActivityResId();
    
	/**
	 * 面板-录制
	 * @return 
	 */
	public int getPanelRecordDocTakeVideoActivityResId();
	    
	/**
	 * 视频辅助信息-视频信息
	 * @return 
	 */
	public int getTextVideoInfoDocTakeVideoActivityResId();

	/**
	 * 按钮-取消
	 * @return 
	 */
	public int getButtonCancelDocTakeVideoActivityResId();
	
	/**
	 * 按钮-完成
	 * @return 
	 */
	public int getButtonOKDocTakeVideoActivityResId();
    
	/**
	 * 视频录制
	 * @return 
	 */
	public int getSurfaceDocTakeVideoActivityResId();
	    
	/**
	 * 按钮-开始录制
	 * @return 
	 */
	public int getButtonRecordDocTakeVideoActivityResId();
	
	/**
	 * 按钮-播放录制
	 * @return 
	 */
	public int getButtonPlayDocTakeVideoActivityResId();
	
	/**
	 * 面板-播放
	 * @return 
	 */
	public int getPanelPlayDocTakeVideoActivityResId();
	
	/**
	 * 文本-时长
	 * @return 
	 */
	public int getTextDurationDocTakeVideoActivityResId();

	/**
	 * 文件信息
	 * @return 
	 */
	public int getTextFileinfoDocPickActivityResId();
    
	/**
	 * 文件名称
	 * @return 
	 */
	public int getTextFilenameDocPickActivityResId();
	
	/**
	 * 文件时间
	 * @return 
	 */
	public int getTextFiletimeDocPickActivityResId();
	
	/**
	 * 列表-文档
	 * @return 
	 */
	public int getListViewDocActivityResId();

	/**
	 * 图片-删除
	 * @return 
	 */
	public int getImageDeleteDocActivityResId();
	
	/**
	 * 图片-编辑
	 * @return 
	 */
	public int getImageEditDocActivityResId();
	
	/**
	 * 图片-文档
	 * @return 
	 */
	public int getImageViewDocActivityResId();
	
	/**
	 * 文本-文档名称
	 * @return 
	 */
	public int getTextViewNameDocActivityResId();
	
	/**
	 * 文本-文档大小
	 * @return 
	 */
	public int getTextViewSizeDocActivityResId();

	/**
	 * 图片-来源选择框中的图片
	 * @return 
	 */
	public int getImageSpinnerImageDocPickActivityResId();

	/**
	 * 图片-离线图片
	 * @return 
	 */
    public int getImageLxDocActivityResId();
	
	/**
	 * 按钮-确定
	 * @return 
	 */
	public int getButtonOKMultiSelectDialogFragmentResId();

	/**
	 * 按钮-取消
	 * @return 
	 */
	public int getButtonCancelMultiSelectDialogFragmentResId();

	/**
	 * 按钮-全部
	 * @return 
	 */
    public int getButtonAllMultiSelectDialogFragmentResId();

	/**
	 * 按钮-反选
	 * @return 
	 */
    public int getButtonNoneMultiSelectDialogFragmentResId();

	/**
	 * 单选按钮
	 * @return 
	 */
	public int getImageViewRadioOnSingleSelectDialogFragmentResId();
	
	/**
	 * 布局框架-单选对话框
	 * @return 
	 */
	public int getFrameSingleSelectDialogFragmentResId();

	/**
	 * 文本-审批意见
	 * @return 
	 */
	public int getEditTextCYYJWFReturnDialogFragmentResId();
	
	/**
	 * 列表-抄阅意见选择
	 * @return 
	 */
	public int getSpinnerCYYJWFReturnDialogFragmentResId();

	/**
	 * 文本-审批意见
	 * @return 
	 */
	public int getEditTextCYYJWFSubmitDialogFragmentResId();
	
	/**
	 * 列表-抄阅意见选择
	 * @return 
	 */
	public int getSpinnerCYYJWFSubmitDialogFragmentResId();
	
	/**
	 * 按钮-取消
	 * @return 
	 */
	public int getButtonCancelNfcWriteTagActivityResId();
    
	/**
	 * 文本-内容
	 * @return 
	 */ 
	public int getTextViewContentBarcodeCaptureActivityResId();
    
	/**
	 * 布局框架-扫描框
	 * @return 
	 */
	public int getFinderviewBarcodeCaptureActivityResId();
    
	/**
	 * 结果框
	 * @return 
	 */
	public int getResultviewBarcodeCaptureActivityResId();
	
	/**
	 * 预览框
	 * @return 
	 */
	public int getPreviewBarcodeCaptureActivityResId();
	
	/**
	 * 图片-高亮框
	 * @return 
	 */
	public int getImageViewBarcodeCaptureActivityResId();
    
	/**
	 * 文本-状态
	 * @return 
	 */
	public int getTextViewStatusBarcodeCaptureActivityResId();
    
	/**
	 * 动作提示音
	 * @return 
	 */
	public int getRawBeepFileBarcodeCaptureActivityResId();
	
	/**
	 * 错误提示音
	 * @return 
	 */
	public int getRawErrorFileResId();
	
	/**
	 * 信息提示音
	 * @return 
	 */
	public int getRawInfoFileResId();
	
	/**
	 * 选择框-下一步骤
	 * @return 
	 */
	public int getSpinnerNextWPWorkflowSelectDialogResId();
	
	/**
	 * 文本-下一步骤
	 * @return 
	 */
	public int getTextViewNextWPWorkflowSelectDialogResId();
	
	/**
	 * 列表-下一步用户选择
	 * @return 
	 */
	public int getListNextUsersWorkflowSelectDialogResId();

	/**
	 * 编辑文本-搜索条件
	 * @return 
	 */
	public int getEditViewSearchWorkflowSelectDialogResId();
	

	/**
	 * 可编辑文本框
	 * @return 
	 */
	public int getEditViewClyjWorkflowSelectDialogResId();
	
	/**
	 * 列表-成员选择
	 * @return 
	 */
	public int getListMemberWorkflowSelectDialogResId();
	
	/**
	 * 按钮-添加抄阅意见
	 * @return 
	 */
	public int getImageAddCyyjWorkflowSelectDialogResId();
	
	/**
	 * 列表-常用抄阅意见选择
	 * @return 
	 */
	public int getSpinnerCyyjWorkflowSelectDialogResId();
	
	/**
	 * 列表项布局-流程选择
	 * @return 
	 */
	public int getLayoutListItemWorkflowSelectDialogResId();
	

	/**
	 * 文本-用户
	 * @return 
	 */
	public int getTextViewUserWorkflowSelectDialogResId();
    
	/**
	 * 图片-勾选
	 * @return 
	 */
	public int getImageCheckedListFragmentItemResId();
	
	/**
	 * 栅格视图-列表项
	 * @return 
	 */
	public int getLayoutDocPickImageGridItemResId();
    
	/**
	 * 图片-勾选
	 * @return 
	 */
	public int getImageCheckMultiSelectDialogFragmentItemResId();
	

	/**
	 * 框架布局
	 * @return 
	 */
	public int getFrameMultiSelectDialogFragmentItemResId();
	  
	/**
	 * 文本-信息
	 * @return 
	 */
	public int getTextViewInfoWFTracelogActivityResId();
	
	/**
	 * 文本-意见
	 * @return 
	 */
	public int getTextViewOptionWFTracelogActivityResId();
	
	/**
	 * 文本-状态
	 * @return 
	 */
	public int getTextViewStateWFTracelogActivityResId();
	
	/**
	 * 列表-流转日志
	 * @return 
	 */
	public int getListViewWFTraceLogActivityResId();
    
	/**
	 * 列表-当前流转状态
	 * @return 
	 */
	public int getGTWFTraceListResId();
	
	/**
	 * 布局框架
	 * @return 
	 */
	public int getFrameListFragmentItemResId();
	
	/**
	 * 工具条-流转状态
	 * @return 
	 */
	public int getToolBarWFTraceLogActivityResId();
	
	/**
	 * 列表
	 * @return 
	 */
	public int getListViewMultiSelectDialogFragmentResId();
	
	/**
	 * 可编辑文本框
	 * @return 
	 */
	public int getEditTextDocImageEditTextDialogResId();
	
	
	/**
	 * 单选组-文字颜色
	 * @return 
	 */
    public int getRadioGroupColorDocImageEditTextDialogResId();

	/**
	 * 列表
	 * @return 
	 */
	public int getListViewSingleSelectDialogFragmentResId();

	/**
	 * 列表
	 * @return 
	 */
	public int getListViewListFragmentResId();

	/**
	 * 文本-页码
	 * @return 
	 */
	public int getTextViewPageListFragmentResId();
	
	/**
	 * 侧边栏
	 * @return 
	 */
	public int getSideBarListFragmentResId();

	/**
	 * 工具条
	 * @return 
	 */
	public int getToolBarDocActivityResId();
	
	/**
	 * 工具条
	 * @return 
	 */
	public int getToolBarResId();
	
	/**
	 * 图标-文档
	 * @return 
	 */
	public int getIconToolbarDocResId();
	
	/**
	 * 日期选择器
	 * @return 
	 */
	public int getDatePickerDateTimePickerDialogResId();
	
	
	/**
	 * 时间选择器
	 * @return 
	 */
	public int getTimePickerDateTimePickerDialogResId();

	/**
	 * 文本-星期
	 * @return 
	 */
	public int getTextViewDayOfWeekDateTimePickerDialogResId();
	
	/**
	 * 样式-图片编辑文字对话框
	 * @return 
	 */
	public int getStyleTextDialogDocImageEditResId();

	/**
	 * 文本-文件来源
	 * @return 
	 */
	public int getTextSpinnerDocumentDocPickActivityResId();
	
	/**
	 * 文本-图片来源
	 * @return 
	 */
	public int getTextSpinnerImageDocPickActivityResId();
 	
 	/**
	 * 文本-维护时间
	 * @return 
	 */
	public int getTextViewWhsjDocActivityResId();
	
	/**
	 * 文本-维护人
	 * @return 
	 */
	public int getTextViewWhrDocActivityResId();
	
	/**
	 * 切换面板
	 * @return 
	 */
	public int getViewPagerInfoFragmentResId();

	/**
	 * 布局框架-信息容器
	 * @return 
	 */
	public int getInfoFragmentContainerResId();
	
	/**
	 * 布局框架-条件容器
	 * @return 
	 */
	public int getFragmentConditionContainerResId();
	
	/**
	 * 布局框架-底部容器
	 * @return 
	 */
	public int getFragmentFootContainerResId();
	
	/**
	 * 布局框架-功能组件Fragment容器
	 * @return 
	 */
	public int getFragmentContainerResId();
	
	/**
	 * 布局框架-列表容器
	 * @return 
	 */
	public int getFragmentListContainerResId();
	
	/**
	 * 文档列表
	 * @return 
	 */
	public int getGTDocListResId();
	
	/**
	 * 网页视图
	 * @return 
	 */
	public int getWebViewWebFragmentResId();
	
	/**
	 * 菜单-网页
	 * @return 
	 */
	public int getMenuWebViewResId();
	
	/**
	 * 菜单项-完成
	 * @return 
	 */
	public int getMenuItemSaveResId();
    
	/**
	 * 菜单项-取消
	 * @return 
	 */
	public int getMenuItemCancelResId();
	
	/**
	 * 菜单-编辑
	 * @return 
	 */
	public int getMenuEditResId();
    
	/**
	 * 菜单项-复制
	 * @return 
	 */
	public int getMenuItemCopyWebViewResId();

	/**
	 * 菜单项-剪切
	 * @return 
	 */
	public int getMenuItemCutWebViewResId();
	
	/**
	 * 菜单-粘贴
	 * @return 
	 */
	public int getMenuItemPasteWebViewResId();
    
	/**
	 * 菜单-删除
	 * @return 
	 */
	public int getMenuItemDeleteWebViewResId();
	
	/**
	 * 编辑框获得焦点时的背景
	 * @return 
	 */
	public int getEditeTextFocusedDrawableResId();
    
	/**
	 * RFID扫描键提示音
	 * @return 
	 */
	public int getRawScanKeyFileRFIDResId();
	
	 /**
   	 * RFID发现标签提示音
   	 * @return 
   	 */
	public int getRawFoundFileRFIDResId();
	
	/**
	 * 编辑框可用时的背景
	 * @return 
	 */
	public int getEditeTextEnabledDrawableResId();
	
	/**
	 * 匹配文字的前景色
	 * @return 
	 */
	public int getMatchedTextForegroundResId();
	
	/**
	 * Drawable used as the clear button inside the clearable edit text component.
	 * @return 
	 */
	public int getClearableEditTextDrawableResId();
	
	/**
	 * 选中文字的背景
	 * @return 
	 */
	 public int getSelectTextDrawableResId();
	
	/**
	 * 列表项布局-单选对话框
	 * @return 
	 */
	public int getLayoutSingleSelectDialogFragmentItemResId();

	/**
	 * 列表项布局-多选对话框
	 * @return 
	 */
 	public int getLayoutMultiSelectDialogFragmentItemResId();

	/**
	 * 列表项布局-列表
	 * @return 
	 */
	public int getLayoutListFragmentItemResId();

	/**
	 * 列表项布局-更多列表
	 * @return 
	 */
	public int getLayoutListItemMoreListFragmentResId();

	/**
	 * 布局-不滚动
	 * @return 
	 */
	public int getLayoutNoScrollFragmentResId();

	/**
	 * 布局-单选对话框
	 * @return 
	 */
	public int getLayoutSingleSelectDialogFragmentResId();

	/**
	 * 多窗口浏览
	 * @return 
	 */
	public int getLayoutViewPagerResId();

	/**
	 * 布局框架-列表
	 * @return 
	 */
	public int getLayoutListFragmentResId();
	
	/**
	 * 布局框架-列表窗口
	 * @return 
	 */
	public int getLayoutListActivityResId(); 
	
	/**
	 * 布局框架-窗口
	 * @return 
	 */
	public int getLayoutActivityResId();

	/**
	 * 列表项布局-文件来源
	 * @return
	 */	
	public int getLayoutDocPickDocumentSpinnerItemResId();

	/**
	 * 布局-多选对话框
	 * @return 
	 */
	public int getLayoutMultiSelectDialogFragmentResId();

	/**
	 * 布局-地图
	 * @return 
	 */	
	public int getLayoutMapFragmentResId();

	/**
	 * 布局-流程提交对话框
	 * @return 
	 */
	public int getLayoutWFSubmitDialogFragmentResId();
	
	/**
	 * 布局-流程退回对话框
	 * @return 
	 */
	public int getLayoutWFReturnDialogFragmentResId();
	
	/**
	 * 布局-网页
	 * @return 
	 */
	public int getLayoutWebFragmentResId();
	
	/**
	 * 布局-信息
	 * @return 
	 */
	public int getLayoutInfoFragmentResId();

	/**
	 * 布局-流程选择对话框
	 * @return 
	 */
	public int getLayoutWorkflowSelectDialogResId();

	/**
	 * 布局-流转日志
	 * @return 
	 */
	public int getLayoutWFTraceLogActivityResId();
	
	/**
	 * 布局-条码扫描
	 * @return 
	 */
	public int getLayoutBarcodeCaptureActivityResId();

	/**
	 * 列表项布局-测试主窗口
	 * @return 
	 */
	public int getLayoutListItemTestMainActivityResId();

	/**
	 * 列表项布局-流转日志
	 * @return 
	 */
	public int getLayoutListItemWFTracelogActivityResId();

	/**
	 * 列表项布局-文档
	 * @return 
	 */
	public int getLayoutListItemDocActivityResId();

	/**
	 * 布局框架-普通文档浏览
	 * @return 
	 */
	public int getLayoutDocActivityResId();

	/**
	 * 布局框架
	 * @return 
	 */
	public int getLayoutNfcWriteTagActivityResId();
	
	/**
	 * 布局框架-摄像
	 * @return 
	 */
	public int getLayoutDocTakeVideoActivityResId();

	/**
	 * 布局框架-录音
	 * @return 
	 */
	public int getLayoutDocTakeAudioActivityResId();

	/**
	 * 布局框架-文件选择
	 * @return 
	 */
	public int getLayoutDocPickActivityResId();
	
	/**
	 * 列表项布局-图片来源
	 * @return 
	 */
	public int getLayoutDocPickImageSpinnerItemResId();

	/**
	 * 布局-下拉刷新头部
	 * @return 
	 */
	public int getLayoutPullToRefresHeaderLayoutResId();

	/**
	 * 布局-图片编辑文字对话框
	 * @return 
	 */
	public int getLayoutDocImageEditTextDialogResId();

	/**
	 * 布局-日期时间选择对话框
	 * @return 
	 */
	public int getLayoutDateTimePickerDialogResId();

	/**
	 * 布局框架-图片编辑
	 * @return 
	 */
	public int getLayoutDocImageEditActivityResId();
	

	/**
	 * 图标-评论
	 * @return 
	 */
	public int getIconToolbarCommentResId();
    
	/**
	 * 图标-新建
	 * @return 
	 */
	public int getIconToolbarNewResId();
    
	/**
	 * 图片-刷新
	 * @return 
	 */
	public int getIconToolbarRefreshResId();
	

	/**
	 * 图标-编辑
	 * @return 
	 */
	public int getIconToolbarEditResId();
	
	/**
	 * 图片-后退
	 * @return 
	 */
	public int getIconToolbarBackResId();
	
	/**
	 * 图片-下达
	 * @return 
	 */

	public int getIconToolbarDispatchResId();
	
	/**
	 * 图片-提交
	 * @return 
	 */
	public int getIconToolbarSubmitResId();
	
    /**
     * 图标-拓展提交
     * @return 
     */
    public int getIconToolbarSubmitExResId();

	/**
	 * 图片-退回
	 * @return 
	 */
	public int getIconToolbarReturnResId();
	
	

	/**
	 * 图片-转交
	 * @return 
	 */
	public int getIconToolbarDeliverResId();
	
	/**
	 * 工具条-拷贝
	 * @return 
	 */
	public int getIconToolbarCopyResId();
	
	/**
	 * 图标-删除
	 * @return 
	 */
	public int getIconToolbarDeleteResId();
	
	/**
	 * 图标-撤回流程
	 * @return 
	 */
	public int getIconToolbarPullbackResId();
	
	/**
	 * 图标- 流程日志
	 * @return 
	 */
	public int getIconToolbarTraceLogResId();

	/**
	 * 图标-PullToRefresh
	 * @return 
	 */
	public int getImagePullToRefreshResId();
	
	/**
	 * 图标-PullToRefresh
	 * @return 
	 */
	public int getIconPullToRefreshResId();

	/**
	 * 文本-PullToRefresh更新时间
	 * @return 
	 */
	public int getTextViewPullToRefreshResId();


	/**
	 * 文本-PullToRefresh
	 * @return 
	 */
	public int getTextViewSubPullToRefreshResId();


	
	/**
	 * 进度条-PullToRefresh
	 * @return 
	 */
	public int getProgressBarPullToRefreshResId();
	
	
	/**
	 * 框架-PullToRefresh
	 * @return 
	 */
	public int getFrameInnerPullToRefreshResId();

	/**
	 * An empty marker level: ILibRes4 adds no methods, so an implementation must still provide
	 * every method declared in ILibRes. Nested member interfaces are implicitly public and static,
	 * and Java allows this one to name ILibRes3 before ILibRes3 is declared, so these three
	 * declarations can appear in any order. An object of type ILibRes4 can always be passed where
	 * ILibRes3, ILibRes2 or ILibRes is expected. The reverse needs an instanceof check, because a
	 * plain ILibRes implementation need not implement any of these levels.
	 */
	interface ILibRes4 extends ILibRes.ILibRes3 {}

	/**
	 * ILibRes3 sits between ILibRes4 and ILibRes2 and declares nothing of its own. A method added
	 * here would have to be implemented by every ILibRes3 and ILibRes4 class, but not by classes
	 * that stop at ILibRes2 or ILibRes.
	 */
	interface ILibRes3 extends ILibRes.ILibRes2 {}

	/**
	 * ILibRes2 is the root of the chain and inherits all resource getters from ILibRes unchanged.
	 * A method added to ILibRes itself reaches every level at once and breaks every implementer
	 * until it is provided.
	 */
	interface ILibRes2 extends ILibRes {}
}
