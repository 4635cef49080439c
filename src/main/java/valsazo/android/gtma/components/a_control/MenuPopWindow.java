/*
 * Builds a full-width drop-down popup that stacks two toolbars vertically, each followed by a
 * one-pixel divider line. Callers fill it through addButton, which sends each button to the upper
 * or lower toolbar by its category and shows that toolbar's divider. Clear removes every button
 * and hides both dividers. The window takes focus, closes on touches outside it, and has a
 * transparent background so only the toolbars and lines are drawn.
 */
package valsazo.android.gtma.components.a_control;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import valsazo.android.gtma.lib.oacb.ILibRes;
import valsazo.android.gtma.lib.util.CtrlUtil;

/** 自定义下拉菜单的窗口,有两个工具条组成,实现该窗口方便于在工具条中安置更多的工具按钮
 * todo: 如果按钮超过屏幕宽度,那么应该显示多行 */
public class MenuPopWindow extends PopupWindow implements  Attributes
{
    public MenuPopWindow(Context context)
    {
        super(context);
        rootLayout = new LinearLayout(context); // 根布局[上工具条+下工具条]

        LinearLayout.LayoutParams layoutParams_toolbar = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT); // 工具条的布局参数

        rootLayout.setOrientation(LinearLayout.VERTICAL);
        topToolBar = new GTToolBar(context);
        topToolBar.setCategory(1);
        rootLayout.addView(topToolBar,layoutParams_toolbar); // 上工具条

        topDivider = new ImageView(context);
        int intColor = Attributes.fgxColor; // 用于工具条的分割辅助线
        topDivider.setBackgroundColor(intColor);
        // The 1-pixel height makes each divider a thin full-width line, and both dividers share
        // these params.
        LinearLayout.LayoutParams layoutParams_ImageView = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 1);
        rootLayout.addView(topDivider,layoutParams_ImageView); // 上分割线

        bottomToolBar = new GTToolBar(context);
        bottomToolBar.setCategory(1);
        rootLayout.addView(bottomToolBar,layoutParams_toolbar); // 下工具条

        bottomDivider = new ImageView(context);
        bottomDivider.setBackgroundColor(intColor);
        rootLayout.addView(bottomDivider,layoutParams_ImageView); // 下分割线

        // A 1x1 ARGB bitmap starts fully transparent, so the popup gets a non-null background
        // drawable without anything visible being painted.
        Bitmap bmp_trans = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
        BitmapDrawable bmpDraw_trans = new BitmapDrawable(context.getResources(), bmp_trans);

        setBackgroundDrawable(bmpDraw_trans); // 透明背景
        setFocusable(true);
        setOutsideTouchable(true); // 触摸窗口外面时关闭
        ILibRes ilibRes = CtrlUtil.getLibRes(context);
        libRes = ilibRes;
        // When no library resources are found, the popup keeps the default animation.
        if(ilibRes!=null)
        {
            setAnimationStyle(libRes.getAnimstyleGTToolButtonResId());
        }

        setContentView(rootLayout);
        // Width matches the parent so the toolbars span the screen, and height wraps the two
        // toolbars and their dividers.
        setWidth(LinearLayout.LayoutParams.MATCH_PARENT);
        setHeight(LinearLayout.LayoutParams.WRAP_CONTENT);
    }


    /** 工具条布局 */
    LinearLayout rootLayout;
    /** 上工具条 */
    GTToolBar topToolBar;
    /** 上工具条的辅助分割线 */
    ImageView topDivider;
    /** 下工具条 */
    GTToolBar bottomToolBar;
    /** 下工具条的辅助分割线 */
    ImageView bottomDivider;

    ILibRes libRes;

    /** 清空工具条 */
    public void Clear()
    {
        // Both the child views and the toolbar's button list are emptied so the two stay in step.
        // Dividers stay hidden until addButton shows them again; before the first Clear they are
        // visible by default.
        topToolBar.removeAllViews();
        topToolBar.buttons.clear();
        topDivider.setVisibility(View.GONE);

        bottomToolBar.removeAllViews();
        bottomToolBar.buttons.clear();
        bottomDivider.setVisibility(View.GONE);
    }





    /** 工具栏中添加按钮 */
    public void addButton(GTToolButton btn)
    {
        // Category 0 goes to the upper toolbar and 1 to the lower one. A button with any other
        // category is not added at all. Each add shows the matching divider, so after Clear a line
        // appears only under a toolbar that received a button.
        if(btn.category==0)
        {
            topToolBar.addButton(btn);
            topDivider.setVisibility(View.VISIBLE);
        }
        if(btn.category==1)
        {
            bottomToolBar.addButton(btn);
            bottomDivider.setVisibility(View.VISIBLE);
        }
    }
}
