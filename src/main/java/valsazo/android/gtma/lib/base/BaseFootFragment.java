/*
 * A base for the footer fragment of a list screen: it inflates a layout chosen by the subclass and
 * runs the subclass's setup hooks in a fixed order. When the subclass reports a change, it stores
 * the data and then tells the host activity through FootCallbacks.
 */
package valsazo.android.gtma.lib.base;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import valsazo.android.gtma.components.a_control.GTToolBar;
import valsazo.android.gtma.lib.oacb.BaseFragment;

public abstract class BaseFootFragment extends BaseFragment{

    protected View vRoot;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The host activity must implement FootCallbacks, or this cast throws ClassCastException
        // when the fragment attaches.
        callbacks = (FootCallbacks) getHostActivity();
    }

    @Override
    public void updateUI() {}

    @Override
    protected GTToolBar getToolbar() {
        return null;
    }

    @Override
    public void initToolbar() {}

    @Override
    public void onPrepareToolbarState() {}

    /**
     * 获取FootFragment的布局资源id
     * @return 布局资源id
     */
    protected abstract int getLayoutFootFragmentResId();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        vRoot = inflater.inflate(getLayoutFootFragmentResId(),container,false);
        getInfoLab() ;
        initFootView();
        initUserOption();
        // bindData runs only on a fresh creation, not when the fragment is rebuilt from a saved
        // state.
        if(savedInstanceState == null) {
            bindData();
        }
        return vRoot;
    }

    protected void bindData() {}

    protected void initFootView() {}

    protected abstract InfoLab<? extends Info> getInfoLab();

    protected void storeData(){}


    protected void notifyDataChanged(){
        // Data is stored before the host is notified, so the host's onFootChanged sees the stored
        // values.
        storeData();
        FootCallbacks listener = getCallbacks();
        if (listener != null) {
            listener.onFootChanged();
        }
    }

    private FootCallbacks getCallbacks(){
        // The callback is fetched again if it is null, for example when this is called before
        // onAttach has set it.
        if(callbacks==null){
            callbacks= (FootCallbacks) getHostActivity();
        }
        return callbacks;
    }

    //创建一个存储回调的变量
    private FootCallbacks callbacks;

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so the fragment holds no reference to an activity it has left.
        callbacks = null;
    }

    public interface FootCallbacks{
        void onFootChanged();
    }
}
