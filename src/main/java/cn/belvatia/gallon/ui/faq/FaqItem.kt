/*
 * Holds one FAQ entry, a question and its answer, compared by value.
 */
package cn.belvatia.gallon.ui.faq

internal data class FaqItem(val question: String, val answer: String)
