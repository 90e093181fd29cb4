package kd.sdk.ssc.hstc;

/**
 * 任务详情扩展插件基类：客户插件继承此类，并提供公共无参构造
 */
public abstract class AbstractHRTaskDetailPlugin {
}
