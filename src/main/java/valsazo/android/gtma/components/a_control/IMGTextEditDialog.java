/*
 * Shows a text box over a group of colour choices; the text colour follows the checked colour, and
 * Done hands the text with that colour to the callback as an IMGText. Both buttons clear the box
 * and dismiss, so the same instance can be shown again empty.
 */
package valsazo.android.gtma.components.a_control;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.RadioGroup;

import valsazo.android.gtma.lib.oacb.ILibRes;

/**
 * 输入文字贴纸的对话框：文字和颜色，完成后交给 Callback
 */
public class IMGTextEditDialog extends Dialog implements View.OnClickListener, RadioGroup.OnCheckedChangeListener {

    private final ILibRes libRes;
    private final Callback callback;
    private final EditText mEditText;
    private final IMGColorGroup mColorGroup;

    public IMGTextEditDialog(Context context, ILibRes libRes, Callback callback) {
        super(context, libRes.getStyleTextDialogDocImageEditResId());
        this.libRes = libRes;
        this.callback = callback;
        // The content view must be set before the findViewById lookups below, which would
        // otherwise return null.
        setContentView(libRes.getLayoutDocImageEditTextDialogResId());
        // The keyboard opens with the dialog; the activity toggles it off again on dismiss.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        mEditText = (EditText) findViewById(libRes.getEditTextDocImageEditTextDialogResId());
        mColorGroup = (IMGColorGroup) findViewById(libRes.getRadioGroupColorDocImageEditTextDialogResId());
        mColorGroup.setOnCheckedChangeListener(this);
        // Matches the text to the initially checked colour, white if none is checked.
        mEditText.setTextColor(mColorGroup.getCheckColor());
        findViewById(libRes.getButtonDoneDocImageEditTextDialogResId()).setOnClickListener(this);
        findViewById(libRes.getButtonCancelDocImageEditTextDialogResId()).setOnClickListener(this);
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        mEditText.setTextColor(mColorGroup.getCheckColor());
    }

    @Override
    public void onClick(View v) {
        String text = mEditText.getText().toString();
        // Cancel, or Done with an empty box, reaches no callback; the colour is read at the moment
        // Done is pressed.
        if (v.getId() == libRes.getButtonDoneDocImageEditTextDialogResId() && !TextUtils.isEmpty(text)) {
            callback.onText(new IMGText(text, mColorGroup.getCheckColor()));
        }
        mEditText.setText("");
        dismiss();
    }

    public interface Callback {
        void onText(IMGText text);
    }
}
