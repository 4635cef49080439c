/*
 * Serializable workflow permission record: boolean flags for actions such as submitting,
 * rejecting, returning or suspending, plus a list of FieldRight entries for individual fields. All
 * flags are false, and the list is null, until a setter runs.
 */
package valsazo.android.gtma.lib.workflow;

import valsazo.android.gtma.lib.service.IDTO;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 工作流权限
 *
 */
public class WorkFlowRights implements IDTO,Serializable{
	/**
	 * Pinned serial version; changing it makes previously serialized instances unreadable.
	 */
	private static final long serialVersionUID = -5076965750187148396L;
	private boolean CanComment;
	private boolean CanDelete;
	private boolean CanDeliver;
	private boolean CanDispatch;
	private boolean CanEdit;
	private boolean CanHandle;
	private boolean CanPullback;
	private boolean CanReject;
	private boolean CanReturn;
	private boolean CanSubmit;
	private boolean CanSuspend;
	private boolean CanTrace;
	private boolean CanWfDebug;
	private boolean CanWfDispose;
	/**
	 * Stored and returned by reference: getFieldRights hands out this same list, so changes a
	 * caller makes to it show up here.
	 */
	private ArrayList<FieldRight> FieldRights;
	
	/**
	 * Most flags are read through methods named like the field itself, but CanDelete and CanEdit
	 * use isCanDelete and isCanEdit, so search for both forms when renaming.
	 */
	public boolean CanComment() {
		return CanComment;
	}
	public boolean CanDeliver() {
		return CanDeliver;
	}
	public boolean CanDispatch() {
		return CanDispatch;
	}
	public boolean CanHandle() {
		return CanHandle;
	}

	public boolean CanPullback() {
		return CanPullback;
	}
	public boolean CanReject() {
		return CanReject;
	}
	public boolean CanReturn() {
		return CanReturn;
	}
	public boolean CanSubmit() {
		return CanSubmit;
	}
	public boolean CanSuspend() {
		return CanSuspend;
	}
	public boolean CanTrace() {
		return CanTrace;
	}
	public boolean CanWfDebug() {
		return CanWfDebug;
	}
	public boolean CanWfDispose() {
		return CanWfDispose;
	}
	/**
	 * Returns null when setFieldRights was never called.
	 */
	public ArrayList<FieldRight> getFieldRights() {
		return FieldRights;
	}
	public boolean isCanDelete() {
		return CanDelete;
	}
	public boolean isCanEdit() {
		return CanEdit;
	}

	public void setCanComment(boolean canComment) {
		CanComment = canComment;
	}

	public void setCanDelete(boolean canDelete) {
		CanDelete = canDelete;
	}

	public void setCanDeliver(boolean canDeliver) {
		CanDeliver = canDeliver;
	}

	public void setCanDispatch(boolean canDispatch) {
		CanDispatch = canDispatch;
	}

	public void setCanEdit(boolean canEdit) {
		CanEdit = canEdit;
	}

	public void setCanHandle(boolean canHandle) {
		CanHandle = canHandle;
	}

	public void setCanPullback(boolean canPullback) {
		CanPullback = canPullback;
	}

	public void setCanReject(boolean canReject) {
		CanReject = canReject;
	}

	public void setCanReturn(boolean canReturn) {
		CanReturn = canReturn;
	}

	public void setCanSubmit(boolean canSubmit) {
		CanSubmit = canSubmit;
	}

	public void setCanSuspend(boolean canSuspend) {
		CanSuspend = canSuspend;
	}

	public void setCanTrace(boolean canTrace) {
		CanTrace = canTrace;
	}

	public void setCanWfDebug(boolean canWfDebug) {
		CanWfDebug = canWfDebug;
	}

	public void setCanWfDispose(boolean canWfDispose) {
		CanWfDispose = canWfDispose;
	}

	public void setFieldRights(ArrayList<FieldRight> fieldRights) {
		FieldRights = fieldRights;
	}
	
}
