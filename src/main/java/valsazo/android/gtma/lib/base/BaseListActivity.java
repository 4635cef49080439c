/*
 * A base list screen made of up to three fragments: an optional condition fragment, a required
 * list fragment, and an optional footer. A changed condition makes the list refresh. Choosing a
 * list item starts the detail page named by getInfoPageId through the mac manager. On a fresh
 * start with notification extras, the screen immediately opens the matching record in a
 * BaseInfoActivity action.
 */
package valsazo.android.gtma.lib.base;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import valsazo.android.gtma.components.a_control.GTToolBar;
import valsazo.android.gtma.lib.oacb.BaseActivity;
import valsazo.android.gtma.lib.oacb.ILibRes;
import valsazo.android.gtma.lib.oacb.MacIntent;
import valsazo.android.gtma.lib.util.StringUtil;

public abstract class BaseListActivity extends BaseActivity
        implements BaseListFragment.ListCallbacks, BaseConditionFragment.ConditionCallbacks, BaseFootFragment.FootCallbacks {

    private GTToolBar toolbar;

    public BaseConditionFragment getConditionFragment() {
        return conditionFragment;
    }

    protected BaseConditionFragment createConditionFragment() {
        return null;
    }

    private BaseConditionFragment conditionFragment;

    private BaseListFragment listFragment;

    private BaseFootFragment footFragment;

    /**
     * 创建列表片段，由子类实现。
     *
     * @return 列表片段
     */
    protected abstract Fragment createFragment();

    @Deprecated
    protected int getMdId() {
        return 0;
    }

    protected abstract String getInfoPageId();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(getLibRes().getLayoutListActivityResId());
        toolbar = ((GTToolBar) findViewById(getLibRes().getToolBarResId()));

        FragmentManager fm = getSupportFragmentManager();
            // Each fragment is created only when the FragmentManager has not already restored one
            // into its container. This avoids duplicates after the activity is recreated.
            conditionFragment = (BaseConditionFragment)
                    fm.findFragmentById(getLibRes().getFragmentConditionContainerResId());
            if (conditionFragment == null) {
                conditionFragment = createConditionFragment();
                if (conditionFragment != null) {
                    fm.beginTransaction()
                            .add(getLibRes().getFragmentConditionContainerResId(), conditionFragment)
                            .commit();
                }
            }
        listFragment = (BaseListFragment) fm.findFragmentById(getLibRes().getFragmentListContainerResId());
        if (listFragment == null) {
            listFragment = (BaseListFragment) createFragment();
            fm.beginTransaction()
                    .add(getLibRes().getFragmentListContainerResId(), listFragment)
                    .commit();
        }

        // The footer container exists only for ILibRes2 resources. Without them, footFragment
        // stays null.
        if(getLibRes() instanceof ILibRes.ILibRes2) {
        footFragment = (BaseFootFragment) fm.findFragmentById(getLibRes().getFragmentFootContainerResId());
        if(footFragment == null) {
            footFragment = createFootFragment();
            if (footFragment != null) {
                fm.beginTransaction()
                        .add(getLibRes().getFragmentFootContainerResId(), footFragment)
                        .commit();
            }
        }
        }

        String infoPageId = getInfoPageId();
        // Notification handling happens only on first creation and only when a detail page is
        // defined. A workflow id with a nonzero instance takes precedence over a plain record key.
        if (savedInstanceState == null && !StringUtil.isEmpty(infoPageId)) {

            Intent intent = getIntent();
            String wfId = intent.getStringExtra("NOTIFICATION_WFID");
            int wfInst = intent.getIntExtra("NOTIFICATION_WFINST", 0);
            String infoKey = intent.getStringExtra("NOTIFICATION_KEY");

            MacIntent in = new MacIntent(intent);

            boolean showNotification = false;
            if(!StringUtil.isEmpty(wfId) && wfInst!=0){
                showNotification = true;
                in.setInfoAction(BaseInfoActivity.ACTION_VIEW_WF);
                in.putExtra("gtma.info.wfid", wfId);
                in.putExtra("gtma.info.wfinst", wfInst);
            }else if(!StringUtil.isEmpty(infoKey)){
                showNotification = true;
                in.setInfoAction(BaseInfoActivity.ACTION_VIEW_KEY);
                in.putExtra("gtma.info.key", infoKey);
            }

            if(showNotification) {
                in.setPageId(infoPageId);
                macManager.startMacActivity(that, in);
            }
        }
    }

    @Override
    public void onListItemSelected(Info selectedItem, int currentMode) {
        String infoId = getInfoPageId();

        // Without a detail page id, selecting an item does nothing.
        if (infoId == null || infoId.isEmpty()) return;

        MacIntent in = new MacIntent(getIntent());

        in.setPageId(infoId);
        // An unsaved new record (state 1) is passed by the placeholder key, which BaseInfoActivity
        // also uses to find it.
        in.setInfoKey(selectedItem.state == 1 ? "*新记录*" : selectedItem.key());
        in.setInfoListMode(currentMode);
        setPageActivityParams(in,selectedItem);
        startMacActivityForResult(in,0);
    }

    @Override
    public void finish() {
        // The list fragment's lab is released before closing. This assumes the list fragment was
        // created in onCreate.
        listFragment.getInfoLab().release();
        super.finish();
    }

    /** 在启动详情页之前调整其intent参数
     *
     * @param intent 将要被修改的intent
     * @param selectedItem 被选中的info
     */
    protected void setPageActivityParams(MacIntent intent, Info selectedItem) {

    }

    @Override
    public void onConditionChanged() {
        // A changed condition makes the list fragment reload with the new filter.
        if (listFragment != null) {
            listFragment.refresh();
        }
    }

    @Override
    protected String getBaseTitle() {
        return super.getBaseTitle() + "列表";
    }

    @Override
    public GTToolBar getToolbar() {
        return toolbar;
    }

    @Override
    protected String getExtTitle() {
        return super.getExtTitle() + "列表";
    }

    @Override
    public void onFootChanged() {

    }


    protected BaseFootFragment createFootFragment() {
        return null;
    }

    public BaseFootFragment getFootFragment() {
        return footFragment;
    }

    public BaseListFragment getListFragment() {
        return listFragment;
    }

}
