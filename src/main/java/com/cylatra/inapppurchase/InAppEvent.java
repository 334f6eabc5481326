/*
 * Holds a JSON string posted on EventBus, such as the user-cancel event code.
 */
package com.cylatra.inapppurchase;

public class InAppEvent
{
    private String eventInfo;
    public InAppEvent(String _info)
    {
        eventInfo = _info;
    }

    public String getInAppEventInfo()
    {
        return eventInfo;
    }

}
