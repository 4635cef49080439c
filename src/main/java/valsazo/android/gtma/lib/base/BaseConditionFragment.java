/*
 * Base for fragments that hold query conditions: it builds a spinner of query modes and tells the
 * host activity, through ConditionCallbacks, each time the condition changes. onCreateView
 * inflates the subclass layout, then runs initConditionView, initUserOption and, on a fresh
 * creation, bindData. buildQueryModeList can fetch named queries from the N_MODEL service (mode
 * -3), puts workflow modes -1 and -2 in front when the InfoLab is a workflow, binds the spinner
 * and selects the requested mode. Selecting an item writes its mode and ID into the InfoLab,
 * refreshes the UI and calls run(), which stores data and fires onConditionChanged.
 */
package valsazo.android.gtma.lib.base;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import com.google.gson.reflect.TypeToken;

import valsazo.android.gtma.components.a_control.GTToolBar;
import valsazo.android.gtma.lib.oacb.BaseFragment;
import valsazo.android.gtma.lib.service.ServiceCallback;
import valsazo.android.gtma.lib.service.ServiceParams;
import valsazo.android.gtma.lib.service.ServiceResult;
import valsazo.android.gtma.lib.util.StringUtil;

import java.lang.reflect.Type;
import java.util.ArrayList;

public abstract class BaseConditionFragment extends BaseFragment {

    protected View vRoot;
    /**
     * - Activity 对话返回事件
     */
    private ConditionCallbacks callbacks;

    // region Query mode list

    /**
     * - 已装载的查询模式集合
     */
    private ArrayList<QueryMode> queryModeList = new ArrayList<QueryMode>();

    /**
     * - 查询模式 ArrayAdapter
     */
    private ArrayAdapter<QueryMode> adptQueryModeList;

    /**
     * - WF查询模式
     */
    private void buildWFQueryModeList(final Spinner spinner, final int mode, final String id) {
        // 将ToDo/Done查询方式进行与queryModeList的合并
        if (this.getInfoLab().isWorkflow()) {
            // Both go in at index 0, -2 first, so the list starts with 待我处理 (-1), then 我已处理 (-2),
            // then what was already there; nothing is ever removed, so each call adds another
            // pair.
            queryModeList.add(0, new QueryMode(-2, null, "我已处理"));
            queryModeList.add(0, new QueryMode(-1, null, "待我处理"));
        }

        adptQueryModeList = new ArrayAdapter<QueryMode>(this.getActivity(), android.R.layout.simple_spinner_item, queryModeList);
        adptQueryModeList.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(adptQueryModeList);
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long rowId) {
                // The chosen entry's mode and ID become the InfoLab list condition before the UI
                // refresh and the query run.
                getInfoLab().setListMode(queryModeList.get(position).getMode());
                getInfoLab().setListId(queryModeList.get(position).getID());
                updateUI();
                run();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        // Picks the initial item: modes -1 and -2 match on mode alone, other modes also need the
        // entry's ID to equal id. E.g. buildQueryModeList(spinner) passes -1 and null, which in a
        // workflow lab selects index 0; if nothing matches, setSelection is not called.
        for (int i = 0; i < queryModeList.size(); i++) {
            if (queryModeList.get(i).getMode() == mode) {
                if (mode == -1 || mode == -2) {
                    spinner.setSelection(i);
                    break;
                } else {
                    if (queryModeList.get(i).getID().equals(id)) {
                        spinner.setSelection(i);
                        break;
                    }
                }
            }
        }
    }

    /**
     * - 添加模块需要的查询模式
     */
    protected void addModuleQueryMode(String queryName, String description) {
        // Module modes are appended, so they stay behind the named queries and workflow modes that
        // are later inserted at the front.
        this.queryModeList.add(new QueryMode(-4, queryName, description));
    }

    protected void buildQueryModeList(Spinner spinner) {
        // Defaults to 待我处理 (-1), which is matched on mode alone and needs no id.
        buildQueryModeList(spinner, -1, null);
    }

    /**
     * - 构建查询列表
     */
    protected void buildQueryModeList(final Spinner spinner, final String id) {
        // Mode -4 is the one given by addModuleQueryMode, so id has to equal a queryName passed
        // there.
        buildQueryModeList(spinner, -4, id);
    }

    /**
     * - 构建查询列表
     */
    protected void buildQueryModeList(final Spinner spinner, final int mode, final String id) {

        // 异步获取命名查询列表后再构建查询方式下拉列表

        getInfoLab().setTodoDoneList(false);

        // With no named-query class the service call is skipped and the spinner is built at once;
        // otherwise it is built only inside the callback.
        final String nqClassName = getNQClassName();
        if (!StringUtil.isEmpty(nqClassName)) {
            ServiceParams params = new ServiceParams();
            params.put("sNQCLASSNAME", nqClassName);
            this.getService().invokeNonBlocking("N_MODEL", 100210066, "GetNamedQueryList", params,
                    new ServiceCallback() {
                        @Override
                        public void onServiceResult(String service, int function, String event,
                                                    ServiceResult result) {
                            if (result.isSuccess()) {
                                // The anonymous TypeToken subclass keeps the ArrayList<String>
                                // type argument so Gson can read the result as a list of strings.
                                Type type = new TypeToken<ArrayList<String>>() {
                                }.getType();
                                ArrayList<String> qnsList = (ArrayList<String>) result.getValue(type);
                                if (qnsList != null) {
                                    // Walking backwards while inserting at 0 keeps the server
                                    // order: [A, B] inserts B, then A, giving A, B ahead of any
                                    // module modes.
                                    for (int j = qnsList.size() - 1; j >= 0; j--) {
                                        queryModeList.add(
                                                0,
                                                new QueryMode(-3, qnsList
                                                        .get(j), qnsList.get(j)));
                                    }
                                }
                            }

                            // Runs on success and failure alike, so the spinner is always bound,
                            // just without named queries when the call fails.
                            buildWFQueryModeList(spinner, mode, id);
                        }
                    });
        } else {
            buildWFQueryModeList(spinner, mode, id);
        }

    }

    /**
     * - 获取Fragment所用的当前实例查询渲染量
     */
    protected abstract InfoLab<? extends Info> getInfoLab();

    protected String getNQClassName() {
        // Null means no named queries are requested.
        return null;
    }

    // endregion

    @Override
    protected GTToolBar getToolbar() {
        return null;
    }

    @Override
    public void initToolbar() {

    }

    @Override
    public void onPrepareToolbarState() {

    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The host activity must implement ConditionCallbacks, or this cast throws
        // ClassCastException.
        this.callbacks = (ConditionCallbacks) this.getHostActivity();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so a detached fragment does not keep the activity; getCallbacks looks it up
        // again when needed.
        this.callbacks = null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        vRoot = inflater.inflate(this.getLayoutConditionFragmentResId(), container, false);
        this.getInfoLab();
        initConditionView();
        initUserOption();
        // bindData runs only on a fresh creation, so state restored after recreation is not
        // overwritten.
        if (savedInstanceState == null) {
            bindData();
        }
        return vRoot;
    }

    protected abstract int getLayoutConditionFragmentResId();

    /**
     * - 初始化控件
     */
    protected void initConditionView() {
    }

    @Override
    public void updateUI() {
    }

    protected void bindData() {
    }

    protected void storeData() {
    }

    /**
     * - 执行查询
     */
    protected void run() {
        // Subclasses save their condition input in storeData before the host is notified, so the
        // host reads current values.
        this.storeData();
        // Called for its side effect: it looks callbacks up again from the host activity when the
        // field is null.
        this.getCallbacks();
        if (this.callbacks != null) {
            this.callbacks.onConditionChanged();
        }
    }

    private ConditionCallbacks getCallbacks() {
        if (this.callbacks == null) {
            this.callbacks = (ConditionCallbacks) this.getHostActivity();
        }
        return this.callbacks;
    }

    public interface ConditionCallbacks {
        void onConditionChanged();
    }

}
