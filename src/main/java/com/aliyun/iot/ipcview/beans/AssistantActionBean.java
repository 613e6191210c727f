package com.aliyun.iot.ipcview.beans;

/**
 * An event type the assistant tab filters by: its id (0 all, 1 motion, 2 sound, 3 person) and
 * its shown name.
 */
public class AssistantActionBean {

    private int actionId;
    private String actionName;

    public int getActionId() {
        return actionId;
    }

    public String getActionName() {
        return actionName;
    }

    public void setActionId(int actionId) {
        this.actionId = actionId;
    }

    public void setActionName(String actionName) {
        this.actionName = actionName;
    }
}
