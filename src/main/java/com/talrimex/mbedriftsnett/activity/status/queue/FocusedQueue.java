/*
 * Holds a queue name and number; it counts as focused only when both are non-null.
 */
package com.talrimex.mbedriftsnett.activity.status.queue;

public class FocusedQueue
{
    public String queueName;
    public String queueNumber;

    public boolean isFocused()
    {
        return queueName != null && queueNumber != null;
    }
}
