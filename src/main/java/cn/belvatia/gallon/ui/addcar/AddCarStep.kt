/*
 * Names the three steps of adding a car: form, car picker and location.
 */
package cn.belvatia.gallon.ui.addcar

internal enum class AddCarStep { Form, CarPicker, Location }
