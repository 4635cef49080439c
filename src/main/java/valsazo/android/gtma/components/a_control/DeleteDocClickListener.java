/*
 * Handles a click on one list row's delete icon: it shows a yes/no dialog naming the attachment
 * and passes itself to DeleteConfirmListener, which reads its activity and info fields.
 */
package valsazo.android.gtma.components.a_control;

import android.view.View;

import valsazo.android.gtma.lib.doc.DocFileInfo;
import valsazo.android.gtma.lib.util.YesNo;

class DeleteDocClickListener implements View.OnClickListener {
    final DocFileInfo info;
	final DocActivity activity;
	
	DeleteDocClickListener(DocActivity act, DocFileInfo docFileInfo) {
		activity = act;
		info = docFileInfo;
	}

	@Override
	public void onClick(View view) {
		new YesNo(activity).show("提示", info.getFileName() + "\n\n删除这个附件吗？", 
				    new DeleteConfirmListener(this)); 
	}
}
