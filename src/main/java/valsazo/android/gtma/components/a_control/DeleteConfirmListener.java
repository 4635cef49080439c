/*
 * On a yes answer, deletes the attachment held by the click listener through
 * DocActivity.deleteDocFile; a no answer does nothing.
 */
package valsazo.android.gtma.components.a_control;

import valsazo.android.gtma.lib.util.YesNo;

class DeleteConfirmListener implements YesNo.OnChoiceListener {
	final DeleteDocClickListener clickListener;
	
	DeleteConfirmListener(DeleteDocClickListener listener) {
		clickListener = listener;
	}
	
	@Override
	public void onYes() {
		// 异步删除文档
		clickListener.activity.deleteDocFile(clickListener.info);
	}

	@Override
	public void onNo() {
		
	}
}
