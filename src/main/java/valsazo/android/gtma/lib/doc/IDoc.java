package valsazo.android.gtma.lib.doc;

/**
 * 设计文档接口<br>
 * 
 * 所有接入文档模块的实体类可以实现{@link IDoc}或者 {@link IDocEditable}。<br>
 * 包括：创建文档附件单据（带权限控制）
 * 
 * 查看文档附件单据 编辑文档附件单据 查看已有文档附件 编辑已有文档附件 添加扫描图片进文档附件
 * 添加照相进文档附件<br>
 * 添加录音进文档附件 添加录像进文档附件
 * 从已有PDF添加文档附件<br>
 * 从已有DWG图纸添加文档附件<br>
 * 从已有EXCEL添加文档附件<br>
 * 从已有WORD添加文档附件<br>
 * 从已有TXT添加文档附件<br>
 * 从已有PPT添加文档附件<br>
 * 从已有图片添加文档附件<br>
 * 从已有录像添加文档附件<br>
 * 从已有录音添加文档附件<br>
 * 从已有ZIP添加文档附件<br>
 * 
 * 使用方式：引用{@link valsazo.android.gtma.lib.doc.DocUtil}，
 * 调用{@link valsazo.android.gtma.lib.doc.DocUtil#view(IDoc)}方法.
 */
public interface IDoc {

	int PERMISSION_VIEW = 0;
	int PERMISSION_ADD = 1;
	int PERMISSION_DELETE = 4;
	int PERMISSION_ADD_PHOTO = 8;
	int PERMISSION_ADD_AUDIO = 16;
	int PERMISSION_ADD_VIDEO = 32;
	int PERMISSION_ADD_PICK = 64;
	int PERMISSION_ADD_SCAN = 128;
	int PERMISSION_EDIT = 2;

	int PERMISSION_PICK_ZIP = 512;
	int PERMISSION_PICK_DWG = 256;
	int PERMISSION_PICK_TXT = 128;
	int PERMISSION_PICK_PDF = 64;
	int PERMISSION_PICK_PPT = 32;
	int PERMISSION_PICK_WORD = 8;
	int PERMISSION_PICK_EXCEL = 16;
	int PERMISSION_PICK_VIDEO = 4;
	int PERMISSION_PICK_AUDIO = 2;
	int PERMISSION_PICK_IMAGE = 1;
	int PERMISSION_PICK_ALL = 1023;
	int PERMISSION_PICK_DOCUMENT = PERMISSION_PICK_ALL - PERMISSION_PICK_IMAGE
			- PERMISSION_PICK_AUDIO - PERMISSION_PICK_VIDEO;

	int REQUEST_DOC_ATTACH = 1101;

	/**
	 * IDoc附件标识
	 * 
	 * @return DOC_GRPID
	 */
	int getDOCGRPID();

	/**
	 * IDoc GRPID附件标识Setter
	 * 
	 * @param DOC_GRPID
	 *            GRPID附件标识
	 */
	void setDOCGRPID(int DOC_GRPID);


	int getFJS();


	void setFJS(int fjs);
	/**
	 * IDoc主键, 一般是由关键字段组成的主键字串
	 */
	String key();

}
