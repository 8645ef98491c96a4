// Stand-in for the Getui push SDK (com.igexin.sdk), which no registry serves: the result of sendFeedbackMessage
// (action 10006).
package com.igexin.sdk.message;

public class FeedbackCmdMessage extends GTCmdMessage {
    public static final int ACTION = 10006;

    private final String taskId;
    private final String actionId;
    private final String result;
    private final long timeStamp;

    public FeedbackCmdMessage(String appid, String clientId, String pkgName, String taskId, String actionId,
                              String result, long timeStamp) {
        super(appid, clientId, pkgName, ACTION);
        this.taskId = taskId;
        this.actionId = actionId;
        this.result = result;
        this.timeStamp = timeStamp;
    }

    public String getTaskId() {
        return taskId;
    }

    public String getActionId() {
        return actionId;
    }

    public String getResult() {
        return result;
    }

    public long getTimeStamp() {
        return timeStamp;
    }
}
