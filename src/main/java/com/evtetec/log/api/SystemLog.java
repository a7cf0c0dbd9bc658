/*
 * Writes log4j messages at four levels, each prefixed with the calling class name and line number
 * read from the current stack.
 */
package com.evtetec.log.api;

import org.apache.log4j.Logger;

/**
 * 以下几种方式写入日志都会输出调用日志方法所在的类名和具体行号
 */
public class SystemLog
{
    
    private final static Logger logger = Logger.getLogger(SystemLog.class);
    
    public static void error(String msg)
    {
        logger.error(parseMsg(msg));
    }
    
    public static void warn(String msg)
    {
        logger.warn(parseMsg(msg));
    }
    
    public static void info(String msg)
    {
        logger.info(parseMsg(msg));
    }
    
    public static void debug(String msg)
    {
        logger.debug(parseMsg(msg));
    }
    
    private static String parseMsg(String msg)
    {
        StackTraceElement[] stacks = Thread.currentThread().getStackTrace();
        return "[" + stacks[3].getClassName() + ":" + stacks[3].getLineNumber() + "]" + msg;
    }
}
