/*
 * Holds one home-screen entry: Gson reads its type and module name, while moduleObject and actions
 * have no @Expose and are set by code afterwards.
 */
package com.jalmevia.master.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class SFHome {

    @Expose
    @SerializedName("type")
    private String type;

    @Expose
    @SerializedName("module")
    private String module;

    /**
     * Typed as Object, so callers must check its type and cast it before use.
     */
    private Object moduleObject;
    private List<SFAction> actions;

    public String getType() {
        return type;
    }

    public String getModule() {
        return module;
    }

    public Object getModuleObject() {
        return moduleObject;
    }

    public void setModuleObject(Object moduleObject) {
        this.moduleObject = moduleObject;
    }

    public void setActions(List<SFAction> actions) {
        this.actions = actions;
    }
}
