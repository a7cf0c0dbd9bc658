/*
 * Lazily creates one shared OperatorLogImpl and returns it as IOperatorLog, so every later call
 * gets the same instance.
 */
package com.evtetec.log.api;

import com.evtetec.log.api.impl.OperatorLogImpl;

/**
 * OperatorLogFactory 实现类获取工厂
 * 
 * 
 */
public class OperatorLogFactory
{
    private static IOperatorLog iLog = null;

    public static IOperatorLog getInstance()
    {
        if (iLog != null)
        {
            return iLog;
        }
        // Checks again under the class lock so that concurrent first callers create only one
        // instance.
        synchronized (OperatorLogFactory.class)
        {
            if (iLog == null)
                iLog = new OperatorLogImpl();
        }
        return iLog;

    }
}
