/*
 * Defines the two values a Tab can hold: Home and Expend.
 */
package cn.belvatia.gallon.ui.main

enum class Tab { Home, Expend }
