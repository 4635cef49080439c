/*
 * Carries the outcome of one file upload as a data transfer object, with a getter and setter for
 * success, error message, group id and file id.
 */
package valsazo.android.gtma.lib.doc;

import valsazo.android.gtma.lib.service.IDTO;

/**
 * 上传文件结果
 * 
 */
public class UploadFileResult implements IDTO {

	/**
	 * Until set, a result reads as failed, with no message and both ids 0.
	 */
	private boolean Success = false;
	private String ErrorMessage = null;
	private int GroupId = 0;
	private int FileId = 0;

	public String getErrorMessage() {
		return ErrorMessage;
	}

	public int getFileId() {
		return FileId;
	}

	public int getGroupId() {
		return GroupId;
	}

	public boolean isSuccess() {
		return Success;
	}

	public void setErrorMessage(String errorMessage) {
		ErrorMessage = errorMessage;
	}

	public void setFileId(int fileId) {
		FileId = fileId;
	}

	public void setGroupId(int groupId) {
		GroupId = groupId;
	}

	public void setSuccess(boolean success) {
		Success = success;
	}

}
