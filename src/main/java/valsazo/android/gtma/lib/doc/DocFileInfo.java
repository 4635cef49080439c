/*
 * Holds one attachment's server fields. It derives the document type, MIME type and editability
 * from the file name, and the download URL from GroupId and FileId.
 */
package valsazo.android.gtma.lib.doc;

import android.webkit.MimeTypeMap;

import valsazo.android.gtma.lib.service.IDTO;
import valsazo.android.gtma.lib.service.ServiceEndpoint;

import java.util.Arrays;
import java.util.Date;
import java.util.Locale;

/**
 * 文档附件信息 (N_WDJK GetFilesInfoOnlyAttach 的列表项)
 */
public class DocFileInfo implements IDTO {

	/** 文档类型，由文件扩展名决定 */
	public enum DocType {
		/**
		 * getDocType returns the first constant whose list holds the extension, so order decides
		 * overlaps; entries are lower case with the dot, matching getFileExtname.
		 */
		WORD("application/msword", ".doc", ".docx", ".wps"),
		EXCEL("application/vnd.ms-excel", ".xls", ".xlsx", ".et"),
		PPT("application/vnd.ms-powerpoint", ".ppt", ".pptx", ".dps"),
		PDF("application/pdf", ".pdf"),
		TXT("text/plain", ".txt"),
		IMAGE("image/*", ".bmp", ".gif", ".jpg", ".jpeg", ".png"),
		AUDIO("audio/*", ".mp3", ".wav", ".wma", ".ogg", ".aac"),
		VIDEO("video/*", ".mp4", ".3gp", ".avi", ".mpg", ".mpeg", ".mov", ".asf"),
		DWG("application/acad", ".dwg", ".dxf"),
		HTML("text/html", ".html", ".htm"),
		SVG("image/svg+xml", ".svg"),
		Z3D("application/octet-stream", ".z3d"),
		ZIP("application/zip", ".zip", ".rar"),
		/**
		 * Has no extensions, so it is reached only as the fallback.
		 */
		OTHER("*/*");

		final String mime;
		final String[] exts;

		DocType(String mime, String... exts) {
			this.mime = mime;
			this.exts = exts;
		}
	}

	private int FileId = 0;
	private String FileName = null;
	private long FileSize = 0;
	private int GroupId = 0;
	private String WHR = null;
	private String WHRID = null;
	private Date WHSJ = null;

	public DocFileInfo() {
	}

	public DocType getDocType() {
		String ext = getFileExtname();
		for (DocType type : DocType.values())
			if (Arrays.asList(type.exts).contains(ext))
				return type;
		return DocType.OTHER;
	}

	/** 下载地址 */
	public String getDownloadURL() {
		// The endpoint string is joined directly to the relative path, with no separator added.
		return ServiceEndpoint.get().getEndpoint() + "N_WDJK/Download.ashx?GroupId=" + GroupId + "&FileId=" + FileId;
	}

	/** 扩展名（含"."，小写），无扩展名时为"" */
	public String getFileExtname() {
		int p = FileName == null ? -1 : FileName.lastIndexOf('.');
		// Cut at the last dot: "Report.Final.DOCX" gives ".docx", "README" and a null name give
		// "", and "name." gives ".".
		return p < 0 ? "" : FileName.substring(p).toLowerCase(Locale.ROOT);
	}

	public int getFileId() {
		return FileId;
	}

	public String getFileName() {
		return FileName;
	}

	public long getFileSize() {
		return FileSize;
	}

	public int getGroupId() {
		return GroupId;
	}

	public String getMIMEType() {
		String ext = getFileExtname();
		String mime = ext.isEmpty() ? null : MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext.substring(1));
		return mime != null ? mime : getDocType().mime;
	}

	public String getWHR() {
		return WHR;
	}

	public Date getWHSJ() {
		return WHSJ;
	}

	/** Office、文本和图片可编辑 */
	public boolean isEditableDocType() {
		switch (getDocType()) {
		case WORD: case EXCEL: case PPT: case TXT: case IMAGE:
			return true;
		default:
			return false;
		}
	}

	public void setFileId(int fileId) {
		FileId = fileId;
	}

	public void setFileName(String fileName) {
		FileName = fileName;
	}

	public void setFileSize(long fileSize) {
		FileSize = fileSize;
	}

	public void setGroupId(int groupId) {
		GroupId = groupId;
	}

	public void setWHR(String wHR) {
		WHR = wHR;
	}

	public void setWHRID(String wHRID) {
		WHRID = wHRID;
	}

	public void setWHSJ(Date wHSJ) {
		WHSJ = wHSJ;
	}
}
