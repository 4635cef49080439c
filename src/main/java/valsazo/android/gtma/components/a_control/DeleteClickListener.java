/*
 * Click handler for an attachment row's delete icon. It keeps the DocFileUtil, the hosting
 * activity and the row's attachment, then shows a yes/no dialog naming the file. The dialog's
 * confirm listener reads these same three fields back to delete the attachment.
 */
package valsazo.android.gtma.components.a_control;

import android.view.View;

import valsazo.android.gtma.lib.doc.DocFileInfo;
import valsazo.android.gtma.lib.oacb.BaseActivity;
import valsazo.android.gtma.lib.util.YesNo;

class DeleteClickListener implements View.OnClickListener {
    final DocFileUtil docFileUtil;
    final BaseActivity activity;
    final DocFileInfo info;

    DeleteClickListener(DocFileUtil docFileUtil, BaseActivity activity, DocFileInfo info) {
        this.docFileUtil = docFileUtil;
        this.activity = activity;
        this.info = info;
    }

    @Override
    public void onClick(View v) {
        new YesNo(activity).show("提示", info.getFileName() + "\n\n删除这个附件吗？",
                new ConfirmDeleteListener(DeleteClickListener.this));
    }
};
