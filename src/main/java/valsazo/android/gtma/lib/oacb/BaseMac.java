/*
 * Describes a loadable module package: public metadata fields, overridable capability flags with
 * inert defaults, and an in-memory list of module entries. addModuleInfo builds and appends the
 * entries, and getModule finds them by id.
 */
package valsazo.android.gtma.lib.oacb;

import java.util.ArrayList;

public abstract class BaseMac {
    public String classId;
    public String id;       //模块ID
    public int version;     //模块版本号
    public String name;     //模块名称
    public String comment;  //模块备注
    public String protocol; //协议
    public String type;     //类型
    /**
     * The list is kept in insertion order and duplicates are allowed. getModules returns this same
     * list object, so changes made by callers affect it.
     */
    private final ArrayList<Module> modules = new ArrayList<>(); //通过addModuleInfo添加的模块列表

    public abstract ILibRes getLibRes();

    public void loadSo(String path) {
        return;
    }
    public boolean isJniJarIncluded() {
        return false;
    }
    public String getSoLibName() {
        return null;
    }
    public boolean isAndroidX() {
        return false;
    }

    /**
     * 添加模块信息
     * @param id 模块ID
     * @param fatherId 模块父节点ID
     * @param name 模块名称
     * @param type 类型
     * @param activityClassName Activity的Class全名称
     * @param icon 模块图标资源ID
     */
    public Module addModuleInfo(int id, int fatherId, String name, String type, String activityClassName, int icon) {
        return this.addModuleInfo(id, fatherId, name, type, activityClassName, icon, null);
    }
    /**
     * wfid is stored as given and may be null, as the shorter overload passes it.
     */
    public Module addModuleInfo(int id, int fatherId, String name, String type, String activityClassName, int icon, String wfid) {
        Module module = new Module();
        module.setId(id);
        module.setFatherId(fatherId);
        module.setName(name);
        module.setType(type);
        module.setActivityClassName(activityClassName);
        module.setIcon(icon);
        module.setWfid(wfid);

        modules.add(module);

        return module;
    }
    /**
     * Linear search that returns the first module added with this id, or null when none matches.
     */
    public Module getModule(int id) {
        for ( Module m :  modules) {
            if ( m.getId() == id) {
                return m;
            }
        }
        return null;
    }

    public ArrayList<Module> getModules() {
        return modules;
    }
}
