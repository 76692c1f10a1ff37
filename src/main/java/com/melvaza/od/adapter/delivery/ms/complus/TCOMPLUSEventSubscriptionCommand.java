/*
 * Builds the eventsubscription cscript call for one subscription of one component, which is
 * identified to the script by its ProgID.
 */
package com.melvaza.od.adapter.delivery.ms.complus;

import com.melvaza.od.adapter.mscomplus.COMPLUSApplicationType;
import com.melvaza.od.adapter.mscomplus.ComponentType;
import com.melvaza.od.adapter.mscomplus.SubscriptionType;
import com.melvaza.od.adapter.util.AdapterException;

/**
 * @class com.melvaza.od.adapter.delivery.ms.complus.TCOMPLUSEventSubscriptionCommand
 *
 * IWOD Event Subscription command implementation.
 */
class TCOMPLUSEventSubscriptionCommand extends TCOMPLUSCommandBase {
    
    protected TCOMPLUSEventSubscriptionCommand(COMPLUSApplicationType appType, String odHome){
        super(appType, odHome);
        fOperation = IWOD_OP_EVENTSUBSCRIPTION;
    }
    
    public void buildCmdLine(ComponentType component, SubscriptionType subscriptionType) 
            throws AdapterException {
        
        super.buildCmdLine();
        fCommandLine.addArgument(getAppName());
        fCommandLine.addArgument(IWOD_PROGID + "=" + component.getProgID());
        fCommandLine.addArgument(SUBSCRIPTION_NAME + "=" + subscriptionType.getName());
        fCommandLine.addArgument(EVENT_CLSID + "=" + subscriptionType.getEventCLSID());
        // MethodName is sent only when it is set and non-empty.
        if (subscriptionType.isSetMethodName() && !subscriptionType.getMethodName().equals("")) {
            fCommandLine.addArgument(METHOD_NAME + "=" + subscriptionType.getMethodName());
        }
        // Enabled is sent as (Bool)True or (Bool)False when set; when unset, the argument is left
        // out entirely.
        if (subscriptionType.isSetEnabled()) {
            if(subscriptionType.getEnabled()) {
                fCommandLine.addArgument(SUBSCRIPTION_ENABLED + "=" + "(" + ATTR_TYPE_BOOL + ")" + "True");
            }
            else{
                fCommandLine.addArgument(SUBSCRIPTION_ENABLED + "=" + "(" + ATTR_TYPE_BOOL + ")" + "False");
            }
        }
        // Subscription properties go through getProperties, which inserts '(Type)' after '=' for
        // any type other than String and decodes Base64 passwords marked as encoded. run then
        // passes the plain value to the script but logs '<encrypted>' in its place.
        if(subscriptionType.isSetProperties()) {
            getProperties(subscriptionType.getProperties());
        }
    }    
}
