/*
 * Lists the six input fields of a fueling entry, from mileage through remark.
 */
package cn.belvatia.gallon.ui.addfuel

enum class FuelField { MILEAGE, PUMP_PRICE, ACTUAL_PAY, UNIT_PRICE, VOLUME, REMARK }
