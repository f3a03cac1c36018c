/*
 * Reads the application context from the GallonApplication singleton on each access.
 */
package cn.belvatia.gallon

import android.content.Context

val appContext: Context get() = GallonApplication.getInstance().applicationContext
