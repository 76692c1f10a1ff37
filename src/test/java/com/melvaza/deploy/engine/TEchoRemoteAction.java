package com.melvaza.deploy.engine;

import java.util.Properties;

/** A custom remote action for TMacroRemoteActionTest: answers with the target host it ran on. */
public class TEchoRemoteAction extends TGenericRemoteTask {
  String fTarget;

  public void init(Properties p, String args) {
  }

  public void doTask(Properties p) {
    fTarget = p.getProperty("TARGHOST");
  }

  public boolean postTask() {
    return true;
  }

  public String displayMessage() {
    return "<echo>" + fTarget + "</echo>";
  }
}
