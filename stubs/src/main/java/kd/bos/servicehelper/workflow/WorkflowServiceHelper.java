/*
 * Stand-in of the host platform's workflow engine, which is not rebuilt: showing a flowchart is logged.
 */
package kd.bos.servicehelper.workflow;

import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;

public class WorkflowServiceHelper {

    private static final Log LOG = LogFactory.getLog(WorkflowServiceHelper.class);

    public static void viewFlowchart(String pageId, Object businessKey) {
        LOG.info("workflow stand-in: flowchart of {} shown on page {}", businessKey, pageId);
    }
}
