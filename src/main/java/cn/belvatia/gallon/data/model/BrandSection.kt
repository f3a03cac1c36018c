/*
 * One lettered brand section; groupedIntoSections sets id and title to the same key.
 */
package cn.belvatia.gallon.data.model

data class BrandSection(val id: String, val title: String, val items: List<Brand>)
