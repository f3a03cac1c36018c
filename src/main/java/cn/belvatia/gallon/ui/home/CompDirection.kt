/*
 * Classifies the outcome of a comparison as better, worse or neutral.
 */
package cn.belvatia.gallon.ui.home

internal enum class CompDirection { BETTER, WORSE, NEUTRAL }
