/*
 * Keeps every registered activity in one shared list, so they can be finished by instance, by
 * class or all at once. BaseAbstractActivity adds itself in onCreate and removes itself in
 * onDestroy. finishAll skips activities already finishing and leaves emptying the list to each
 * onDestroy.
 */
package com.prinolia.jcps.base

import android.app.Activity

/**
 * activity管理类
 */
object ActivityCollector {

    var activities: MutableList<Activity> = mutableListOf()

    fun addActivity(activity: Activity) {
        activities.add(activity)
    }

    fun removeActivity(activity: Activity?) {
        activities.remove(activity)
    }

    /**
     * 销毁指定activity
     */
    fun finishActivity(activity: Activity?) {
        if (activity == null) {
            return
        }
        activities.remove(activity)
        activity.finish()
    }

    /**
     * 销毁指定activity
     */
    fun finishActivity(cls: Class<*>) {
        val size = activities.size
        // 倒序遍历，移除元素时不影响剩余下标
        for (i in size - 1 downTo 0) {
            // Matches the exact class only, so subclasses of cls are left running.
            if (activities[i].javaClass == cls) {
                finishActivity(activities[i])
            }
        }
    }

    /**
     * 销毁所有activity
     */
    fun finishAll() {
        activities.forEach {
            if (!it.isFinishing) {
                it.finish()
            }
        }

    }
}
