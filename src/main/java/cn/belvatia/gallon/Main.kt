package cn.belvatia.gallon

import androidx.navigation3.runtime.NavKey
import kotlinx.serialization.Serializable

/**
 * The main shell with its bottom tabs; the root of the stack once consent is given.
 */
@Serializable
data object Main : NavKey
