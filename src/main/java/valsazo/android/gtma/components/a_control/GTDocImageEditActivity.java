/*
 * Shows a local image in an editor for doodling, mosaic, text stickers, cropping and rotating,
 * then writes the result back over the same file. The image path and a read-only flag arrive as
 * intent extras; onCreate decodes the file with downsampling and closes at once if that fails. In
 * read-only mode the tool bars are hidden and the done button becomes a share button, and onClick
 * tells the two roles apart by the button's label. Mode buttons toggle the IMGView's mode, and
 * updateModeUI, setOpDisplay and setOpSubDisplay keep the radio group and both ViewSwitchers
 * matched to it.
 */
package valsazo.android.gtma.components.a_control;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import valsazo.android.gtma.lib.oacb.BaseActivity;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class GTDocImageEditActivity extends BaseActivity implements View.OnClickListener, IMGTextEditDialog.Callback, RadioGroup.OnCheckedChangeListener, DialogInterface.OnShowListener, DialogInterface.OnDismissListener {
    /**
     * OP_NORMAL and OP_CLIP also serve as child indexes of mOpSwitcher; the negative OP_HIDE is
     * used only to hide the sub-option area.
     */
    public static final int OP_CLIP = 1;
    public static final int OP_HIDE = -1;
    public static final int OP_NORMAL = 0;
    /**
     * Upper bound in pixels per side used to choose a decode sample size, so very large photos are
     * not decoded at full resolution.
     */
    private static final int MAX_WIDTH = 2048;
    private static final int MAX_HEIGHT = 2048;

    public static final String EXTRA_DOC_IMAGE_EDIT_PATH = "gtma.doc.image.edit.path";
    public static final String EXTRA_DOC_IMAGE_EDIT_READONLY = "gtma.doc.image.edit.readonly";

    /**
     * Child indexes of mOpSubSwitcher for the doodle and mosaic sub-options.
     */
    public static final int OP_SUB_DOODLE = 0;
    public static final int OP_SUB_MOSAIC = 1;
    private TextView btnDone;

    protected IMGView mImgView;
    private RadioGroup mModeGroup;
    private IMGTextEditDialog mTextDialog;
    private ViewSwitcher mOpSwitcher;
    private ViewSwitcher mOpSubSwitcher;
    private IMGColorGroup mColorGroup;
    private View mLayoutOpSub;

    /**
     * Returns null for a missing intent, empty path, absent file or undecodable image, and
     * onCreate then finishes the activity.
     */
    private Bitmap getBitmap() {
        Intent intent = getIntent();
        if (intent == null) {
            return null;
        }

        String path = intent.getStringExtra(EXTRA_DOC_IMAGE_EDIT_PATH);
        if (TextUtils.isEmpty(path)) {
            return null;
        }

        File file = new File(path);
        if (!file.exists()) {
            return null;
        }

        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = 1;
        // A bounds-only pass fills outWidth and outHeight without allocating pixels.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        // Example: a 5000x3000 image gives 5000/2048 ≈ 2.44, rounded to 2 and passed to
        // IMGUtils.inSampleSize; the height gives 3000/2048 ≈ 1.46, rounded to 1, and the larger
        // result is kept. An image within 2048 on both sides keeps a sample size of 1.
        if (options.outWidth > MAX_WIDTH) {
            options.inSampleSize = IMGUtils.inSampleSize(Math.round(1.0f * options.outWidth / MAX_WIDTH));
        }
        if (options.outHeight > MAX_HEIGHT) {
            options.inSampleSize = Math.max(options.inSampleSize,
                    IMGUtils.inSampleSize(Math.round(1.0f * options.outHeight / MAX_HEIGHT)));
        }
        // Must be reset, or the second decode would again return only bounds and no bitmap.
        options.inJustDecodeBounds = false;

        Bitmap bitmap = BitmapFactory.decodeFile(path, options);
        if (bitmap == null) {
            return null;
        }

        return bitmap;
    }

    /**
     * Read-only hides the mode, color and sub-option bars and gives the done button the share
     * label; onClick matches on these exact labels.
     */
    private void initViews(boolean readonly) {
        mImgView = (IMGView) findViewById(getLibRes().getImageCanvasDocImageEditActivityResId());
        mModeGroup = (RadioGroup) findViewById(getLibRes().getRadioGroupModeDocImageEditActivityOptionResId());
        mOpSwitcher = (ViewSwitcher) findViewById(getLibRes().getSwitcherOptionDocImageEditActivityResId());
        mOpSubSwitcher = (ViewSwitcher) findViewById(getLibRes().getSwitcherSubOptionDocImageEditActivityOptionResId());
        mColorGroup = (IMGColorGroup) findViewById(getLibRes().getRadioGroupColorDocImageEditActivityOptionResId());
        mColorGroup.setOnCheckedChangeListener(this);
        mLayoutOpSub = findViewById(getLibRes().getLinearSubOptionDocImageEditActivityOptionResId());
        btnDone = (TextView) findViewById(getLibRes().getButtonDoneDocImageEditActivityOptionResId());
        if (readonly) {
            mModeGroup.setVisibility(View.GONE);
            mColorGroup.setVisibility(View.GONE);
            mLayoutOpSub.setVisibility(View.GONE);
            btnDone.setText("分享");
        } else {
            btnDone.setText("完成");
        }
    }

    public void onCancelClick() {
        finish();
    }

    public void onCancelClipClick() {
        mImgView.cancelClip();
        // The mode is read again after cancelling to decide whether the clip bar stays shown.
        setOpDisplay(mImgView.getMode() == IMGMode.CLIP ? OP_CLIP : OP_NORMAL);
    }

    @Override
    public final void onCheckedChanged(RadioGroup group, int checkedId) {
        // checkedId is ignored; the color is read from the color group itself.
        int checkColor = mColorGroup.getCheckColor();
        onColorChanged(checkColor);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == getLibRes().getButtonDoodleDocImageEditActivityOptionResId()) {
            onModeClick(IMGMode.DOODLE);
        } else if (id == getLibRes().getButtonTextDocImageEditActivityOptionResId()) {
            onTextModeClick();
        } else if (id == getLibRes().getButtonMosaicDocImageEditActivityOptionResId()) {
            onModeClick(IMGMode.MOSAIC);
        } else if (id == getLibRes().getButtonClipDocImageEditActivityOptionResId()) {
            onModeClick(IMGMode.CLIP);
        } else if (id == getLibRes().getButtonUndoDocImageEditActivityOptionResId()) {
            onUndoClick();
        } else if (id == getLibRes().getButtonDoneDocImageEditActivityOptionResId()) {
            // The done button has two roles, picked by the label initViews gave it: in editable
            // mode it saves, in read-only mode it shares.
            TextView btn = (TextView) v;
            if (btn.getText().toString().trim().equals("完成")) {
                onDoneClick();
            } else if (btn.getText().toString().trim().equals("分享")) {
                onShareClick();
            }
        } else if (id == getLibRes().getButtonCancelDocImageEditActivityOptionResId()) {
            onCancelClick();
        } else if (id == getLibRes().getButtonCancelDocImageEditActivityClipResId()) {
            onCancelClipClick();
        } else if (id == getLibRes().getButtonDoneDocImageEditActivityClipResId()) {
            onDoneClipClick();
        } else if (id == getLibRes().getButtonResetDocImageEditActivityClipResId()) {
            onResetClipClick();
        } else if (id == getLibRes().getButtonRotateLeftDocImageEditActivityClipResId()) {
            onRotateLeftClipClick();
        } else if (id == getLibRes().getButtonRotateRightDocImageEditActivityClipResId()) {
            onRotateRightClipClick();
        }
    }

    public void onColorChanged(int checkColor) {
        mImgView.setPenColor(checkColor);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Decoding happens before setContentView, so a bad path closes the activity without
        // inflating the layout.
        Bitmap bitmap = getBitmap();
        if (bitmap != null) {
            Intent intent = getIntent();
            boolean readonly = intent.getBooleanExtra(EXTRA_DOC_IMAGE_EDIT_READONLY, false);
            // Portrait is forced only for editing; read-only viewing may still rotate.
            if (!readonly) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }
            setContentView(getLibRes().getLayoutDocImageEditActivityResId());

            initViews(readonly);

            mImgView.setImageBitmap(bitmap);
        } else {
            finish();
        }
    }


    @Override
    public void onDismiss(DialogInterface dialog) {
        // Restores the option bar that onShow hid while the text dialog was open.
        mOpSwitcher.setVisibility(View.VISIBLE);
        InputMethodManager imm = ((InputMethodManager)
                getSystemService(INPUT_METHOD_SERVICE));
        // hideSoftInputFromWindow only hides the keyboard and never shows it.
        imm.hideSoftInputFromWindow(mOpSwitcher.getWindowToken(), 0);
    }

    /**
     * Overwrites the source file with a JPEG at quality 80 and returns RESULT_OK only if the
     * stream opened and closed without an exception; an empty path or a null rendered bitmap gives
     * RESULT_CANCELED.
     */
    public void onDoneClick() {
        String path = getIntent().getStringExtra(EXTRA_DOC_IMAGE_EDIT_PATH);
        if (!TextUtils.isEmpty(path)) {
            // 绘制图片
            Bitmap bitmap = mImgView.saveBitmap();
            if (bitmap != null) {
                // save bitmap to file
                FileOutputStream out = null;
                boolean saved = false;
                try {
                    out = new FileOutputStream(path);
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);
                    saved = true;
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                } finally {
                    if (out != null) {
                        try {
                            out.close();
                        } catch (IOException e) {
                            // A failed close may leave the file incomplete, so the save counts as
                            // failed.
                            saved = false;
                            e.printStackTrace();
                        }
                    }
                }

                setResult(saved ? Activity.RESULT_OK : Activity.RESULT_CANCELED);
                finish();

                return;
            }
        }
        setResult(Activity.RESULT_CANCELED);
        finish();
    }

    public void onDoneClipClick() {
        mImgView.doClip();
        setOpDisplay(mImgView.getMode() == IMGMode.CLIP ? OP_CLIP : OP_NORMAL);
    }

    public void onModeClick(IMGMode mode) {
        // Tapping the active mode again switches to NONE, so each mode button toggles.
        if (mImgView.getMode() == mode) {
            mode = IMGMode.NONE;
        }
        mImgView.setMode(mode);
        updateModeUI();
        // Entering clip mode swaps the option bar to the clip controls; the clip done and cancel
        // handlers switch it back.
        if (mode == IMGMode.CLIP) {
            setOpDisplay(OP_CLIP);
        }
    }

    public void onResetClipClick() {
        mImgView.resetClip();
    }

    public void onRotateLeftClipClick() {
        mImgView.doRotateLeft();
    }

    public void onRotateRightClipClick() {
        mImgView.doRotateRight();
    }

    public void onShareClick() {
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("*/*");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            Uri uri = FileProvider.getUriForFile(that, "valsazo.android.gtma.fileProvider", new File(getIntent().getStringExtra(EXTRA_DOC_IMAGE_EDIT_PATH)));
            shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
            shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        } else {
            shareIntent.putExtra(
                    Intent.EXTRA_STREAM,
                    Uri.parse("file://" + getIntent().getStringExtra(EXTRA_DOC_IMAGE_EDIT_PATH)));
        }
        shareIntent.putExtra(Intent.EXTRA_SUBJECT, "发送文件...");
        shareIntent.putExtra(Intent.EXTRA_TEXT, "发送文件...");
        startActivity(Intent.createChooser(shareIntent, "Share File"));
    }

    @Override
    public void onShow(DialogInterface dialog) {
        mOpSwitcher.setVisibility(View.GONE);
    }

    @Override
    public void onText(IMGText text) {
        mImgView.addStickerText(text);
    }

    public void onTextModeClick() {
        // The dialog is built once and reused; this activity is its text callback and also its
        // show and dismiss listener.
        if (mTextDialog == null) {
            mTextDialog = new IMGTextEditDialog(this, getLibRes(), this);
            mTextDialog.setOnShowListener(this);
            mTextDialog.setOnDismissListener(this);
        }
        mTextDialog.show();
    }

    public void onUndoClick() {
        // Undo applies only in doodle or mosaic mode; in any other mode the tap does nothing.
        IMGMode mode = mImgView.getMode();
        if (mode == IMGMode.DOODLE) {
            mImgView.undoDoodle();
        } else if (mode == IMGMode.MOSAIC) {
            mImgView.undoMosaic();
        }
    }

    public void setOpDisplay(int opDisplay) {
        // Negative values such as OP_HIDE are ignored here, leaving the current child shown.
        if (opDisplay >= OP_NORMAL) {
            mOpSwitcher.setDisplayedChild(opDisplay);
        }
    }

    public void setOpSubDisplay(int opSubDisplay) {
        // OP_HIDE hides the whole sub-option area; any other value selects that child and shows
        // the area.
        if (opSubDisplay < OP_NORMAL) {
            mLayoutOpSub.setVisibility(View.GONE);
        } else {
            mOpSubSwitcher.setDisplayedChild(opSubDisplay);
            mLayoutOpSub.setVisibility(View.VISIBLE);
        }
    }

    public void updateModeUI() {
        IMGMode mode = mImgView.getMode();
        // CLIP and any mode not listed have no case, so the radio group and sub-option area keep
        // their last state.
        switch (mode) {
            case DOODLE:
                mModeGroup.check(getLibRes().getButtonDoodleDocImageEditActivityOptionResId());
                setOpSubDisplay(OP_SUB_DOODLE);
                break;
            case MOSAIC:
                mModeGroup.check(getLibRes().getButtonMosaicDocImageEditActivityOptionResId());
                setOpSubDisplay(OP_SUB_MOSAIC);
                break;
            case NONE:
                mModeGroup.clearCheck();
                setOpSubDisplay(OP_HIDE);
                break;
        }
    }
}
