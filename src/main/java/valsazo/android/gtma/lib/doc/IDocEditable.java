package valsazo.android.gtma.lib.doc;

/**
 * 可编辑文档接口
 * 
 * 1.tableName 附件关联单据名.<br>
 * 2.grpIdField 附件GRPID属性名.<br>
 * 3.fjsField 附件数属性名.<br>
 * 4.docCondition 附件筛选条件.<br>
 * 5.docPermission 附件许可权限.<br>
 * 6.docPickDocTypes 手动添加文档类型.<br>
 * 7.docNamePrefix 附件文件名前缀.<br>
 */
public interface IDocEditable extends IDoc {

	/**
	 * 包含IDoc附件的原始表名
	 */
	String getDocTableName();

	/**
	 * IDoc附件标识GRPID字段名
	 */
	String getDocGrpIdField();
	/**
	 * IDoc附件数字段名
	 */
	String getDocFjsField();

	/**
	 * 附件筛选条件
	 * 
	 * @return 筛选条件
	 */
	String getDocCondition();

	/**
	 * 附件控制
	 * <ul>
	 * <li>或运算/与运算 -IDoc.PERMISSION_VIEW _ADD _DELETE _ADD_PHOTO _ADD_AUDIO
	 * _ADD_VIDEO _ADD_PICK</li>
	 * <li>扫描运算 -IDoc.PERMISSION_ADD_SCAN</li>
	 * <li>文档类型过滤 -IDoc.PERMISSION_PICK_VIDEO _PICK_AUDIO _PICK_IMAGE
	 * _PICK_PDF _PICK_PPT _PICK_TXT _PICK_EXCEL _PICK_TXT _PICK_DWG</li>
	 * </ul>
	 * 
	 * @see IDoc#PERMISSION_VIEW 查看附件
	 * @see IDoc#PERMISSION_ADD 增加附件
	 * @see IDoc#PERMISSION_DELETE 删除附件
	 * @see IDoc#PERMISSION_ADD_PHOTO 照相加附件
	 * @see IDoc#PERMISSION_ADD_AUDIO 录音加附件
	 * @see IDoc#PERMISSION_ADD_VIDEO 录像加附件
	 * @see IDoc#PERMISSION_ADD_SCAN 智能扫描加附件
	 * @see IDoc#PERMISSION_ADD_PICK 选择加附件
	 * @see IDoc#PERMISSION_PICK_VIDEO 视频文档加附件
	 * @see IDoc#PERMISSION_PICK_AUDIO 音频文档加附件
	 * @see IDoc#PERMISSION_PICK_IMAGE 图像文档加附件
	 * @see IDoc#PERMISSION_PICK_PDF PDF文档加附件
	 * @see IDoc#PERMISSION_PICK_PPT PPT文档加附件
	 * @see IDoc#PERMISSION_PICK_TXT TXT文档加附件
	 * @see IDoc#PERMISSION_PICK_EXCEL EXCEL文档加附件
	 * @see IDoc#PERMISSION_PICK_WORD WORD文档加附件
	 * @see IDoc#PERMISSION_PICK_ZIP ZIP文档加附件
	 * @see IDoc#PERMISSION_PICK_DWG DWG文档加附件
	 * @see IDoc#PERMISSION_PICK_ALL 任意文档加附件
	 * @see IDoc#PERMISSION_PICK_DOCUMENT 任意非多媒体（照相|录音|录像）文档加附件
	 * 
	 * @return 权限数值
	 */
	int getDocPermission();

	/**
	 * 手动加文档功能筛选
	 * 
	 * @return 权限数值
	 */
	int getDocPickDocTypes();

	/**
	 * 附件文件名前缀.
	 * 
	 */
	String getDocNamePrefix();

}
