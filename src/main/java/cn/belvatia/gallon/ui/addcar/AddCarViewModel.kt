/*
 * Holds the state of the add-or-edit car form, sends it to the repository as a flat parameter map,
 * and gives extension helpers for tank text and model display names. Each input handler rewrites
 * one immutable AddCarFormState through _state.update, so the UI reads one StateFlow snapshot. An
 * EditCar prefill is turned into the first state by initialEditState, and that prefill is what
 * switches submit from addCar to updateCar. One-off results go out through the events SharedFlow
 * after the request ends.
 */
package cn.belvatia.gallon.ui.addcar

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import cn.belvatia.gallon.EditCar
import cn.belvatia.gallon.data.client.CarChangeNotifier
import cn.belvatia.gallon.data.model.CarModel
import cn.belvatia.gallon.data.model.CarType
import cn.belvatia.gallon.data.model.EnergyType
import cn.belvatia.gallon.data.model.FuelType
import cn.belvatia.gallon.data.model.Location
import cn.belvatia.gallon.data.model.effectiveFuelType
import cn.belvatia.gallon.data.repository.CarRepository
import cn.belvatia.gallon.data.repository.DefaultCarRepository

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update

/**
 * The repository is passed in here, while the secondary constructors fill in DefaultCarRepository.
 * A non-null prefill starts the form in edit mode.
 */
class AddCarViewModel(
    private val repository: CarRepository,
    prefill: EditCar? = null,
) : ViewModel() {

    constructor() : this(DefaultCarRepository(), null)

    constructor(prefill: EditCar?) : this(DefaultCarRepository(), prefill)

    private val _state = MutableStateFlow(prefill?.let(::initialEditState) ?: AddCarFormState())
    val state: StateFlow<AddCarFormState> = _state.asStateFlow()

    /**
     * The extra buffer lets tryEmit succeed without suspending. With no replay, an event sent
     * while nothing collects is dropped.
     */
    private val _events = MutableSharedFlow<AddCarEvent>(extraBufferCapacity = 8)
    val events: SharedFlow<AddCarEvent> = _events.asSharedFlow()

    /**
     * Switching type clears the picked model, year, logo, range-extender energy and the loaded
     * show name, year and logo. Otherwise buildParams could send values that belong to the other
     * type.
     */
    fun onCarTypeChange(type: CarType) {
        _state.update {
            it.copy(
                carType = type,
                motorcycleShowName = "",
                selectedModel = null,
                rangeExtenderEnergyType = null,
                purchaseYear = null,
                logo = null,
                existingCarShowName = null,
                existingPurchaseYear = null,
                existingLogo = null,
            )
        }
    }

    fun onBuyingPriceChange(value: String) {
        _state.update { it.copy(buyingPrice = value.filter { ch -> ch.isDigit() || ch == '.' }) }
    }

    fun onCarFuelTankChange(value: String) {
        _state.update { it.copy(carFuelTank = value.filter { ch -> ch.isDigit() || ch == '.' }) }
    }

    fun onRangeExtenderEnergyTypeChange(type: EnergyType) {
        _state.update {
            // For oil, the model's tank text comes first, then the text already typed, then the
            // loaded tank. Electric always empties the tank.
            val nextCarFuelTank = when (type) {
                EnergyType.OIL -> it.selectedModel?.oilFuelTankText()?.takeIf { text -> text.isNotEmpty() }
                    ?: it.carFuelTank.ifBlank { it.existingFuelTank.orEmpty() }
                EnergyType.ELECTRIC -> ""
            }
            it.copy(rangeExtenderEnergyType = type, carFuelTank = nextCarFuelTank)
        }
    }

    fun onInitialMileageChange(value: String) {
        // Only digits are kept, so the field never holds a sign or decimal point.
        _state.update { it.copy(initialMileage = value.filter { ch -> ch.isDigit() }) }
    }

    fun onBuyingTimeChange(millis: Long) {
        _state.update { it.copy(buyingTimeMillis = millis) }
    }

    fun onMotorcycleNameChange(value: String) {
        _state.update { it.copy(motorcycleShowName = value) }
    }

    /**
     * The tank is prefilled with the energy type chosen before this pick. The energy type is kept
     * only when the new model is mixed-fuel.
     */
    fun onModelPicked(model: CarModel, year: String, logo: String?) {
        _state.update {
            it.copy(
                carFuelTank = model.prefillTankFor(it.rangeExtenderEnergyType),
                selectedModel = model,
                rangeExtenderEnergyType = if (model.effectiveFuelType == FuelType.MIXED) {
                    it.rangeExtenderEnergyType
                } else {
                    null
                },
                purchaseYear = year.takeIf { value -> value.isNotBlank() },
                logo = logo,
                existingPurchaseYear = null,
                existingLogo = null,
            )
        }
    }

    fun onLocationPicked(city: Location) {
        _state.update { it.copy(city = city) }
    }

    fun submit() {
        val current = _state.value
        // Stops double submission and invalid forms. isSubmitting is set before the coroutine
        // starts, so a second tap returns at once.
        if (!current.isValid || current.isSubmitting) return
        _state.update { it.copy(isSubmitting = true) }
        viewModelScope.launch {
            // Null values are left out, as the repository takes no nulls.
            val params = buildParams(current).mapNotNull { (key, value) -> value?.let { key to it } }.toMap()
            val result = runCatching {
                // isEditing picks updateCar over addCar, so an edit never creates a new car.
                if (current.isEditing) repository.updateCar(params) else repository.addCar(params)
            }
            // The flag is cleared before any event is sent, whether the call worked or not, so the
            // form can be submitted again.
            _state.update { it.copy(isSubmitting = false) }
            result
                .onSuccess {
                    // Notify listeners that the car list changed.
                    CarChangeNotifier.notifyChanged()
                    _events.tryEmit(AddCarEvent.Saved)
                }
                .onFailure { _events.tryEmit(AddCarEvent.Message(it.message ?: "保存失败")) }
        }
    }

    private fun buildParams(s: AddCarFormState): Map<String, Any?> {
        // This assumes a city is set whenever submit gets past its checks.
        val city = s.city!!
        // Values here may be null. submit strips them, so a bad number just leaves its key out.
        val params = mutableMapOf<String, Any?>(
            "buying_price" to s.buyingPrice.toDoubleOrNull(),
            "buying_time" to DATE_FORMAT.format(Date(s.buyingTimeMillis)),
            "car_fule_tank" to s.carFuelTank.toDoubleOrNull(),
            "city_id" to city.id?.toIntOrNull(),
            "province_id" to city.parentId?.toIntOrNull(),
            "car_type" to s.carType.code,
        )

        // Mileage of zero or text that is not a number is left out. This matches initialEditState,
        // which shows zero as empty.
        s.initialMileage.trim().toIntOrNull()
            ?.takeIf { it > 0 }
            ?.let { params["initial_mileage"] = it }

        // Motorcycles send only the trimmed typed name, with no model, year, logo or energy type.
        if (s.carType == CarType.MOTORCYCLE) {
            params["car_show_name"] = s.motorcycleShowName.trim()
        } else {
            val model = s.selectedModel
            // A model picked in this session wins over the loaded one. Its id is sent under both
            // car_model and id.
            if (model != null) {
                params["car_show_name"] = model.resolvedCarShowName()
                params["car_model"] = model.id.toIntOrNull()
                params["id"] = model.id.toIntOrNull()
                model.resolvedModelName()?.let { params["car_model_name"] = it }
            } else {
                s.existingCarShowName?.let { params["car_show_name"] = it }
                s.existingCarModelId?.let {
                    params["car_model"] = it.toIntOrNull()
                    params["id"] = it.toIntOrNull()
                }
                s.existingCarModelName?.let { params["car_model_name"] = it }
            }
            s.purchaseYear?.takeIf { it.isNotBlank() }?.let { params["purchase_year"] = it }
            s.logo?.takeIf { it.isNotEmpty() }?.let { params["imgurl"] = it }
            // energy_type is sent only for mixed fuel, as the API string from apiValue.
            if (s.effectiveFuelType == FuelType.MIXED) {
                s.rangeExtenderEnergyType?.let { params["energy_type"] = it.apiValue }
            }
        }

        // car_id is sent only when a car is being edited.
        s.editingCarId?.let { params["car_id"] = it }
        return params
    }

    private companion object {
        /**
         * Dates are written as year-month-day in the default time zone. Locale.US keeps the digits
         * ASCII.
         */
        val DATE_FORMAT = SimpleDateFormat("yyyy-MM-dd", Locale.US)
    }
}

/**
 * Whole values drop the decimals, so 50.0 becomes "50". Other values are rounded to two places and
 * trailing zeros are cut: 45.5 becomes "45.50", then "45.5", and 45.004 becomes "45.00", then
 * "45".
 */
private fun formatTank(value: Double): String = if (value % 1.0 == 0.0) {
    value.toLong().toString()
} else {
    String.format(Locale.US, "%.2f", value).trimEnd('0').trimEnd('.')
}

/** 油箱容量（L）的展示文本；无容量时返回空串。 */
private fun CarModel.oilFuelTankText(): String =
    fuelTank?.takeIf { it > 0 }?.let { formatTank(it) }.orEmpty()

/**
 * 选定车型后按有效燃料类型预填油箱容量：
 * 燃油 → 填写正数容量；增程 → 仅在增程能源为燃油时填写；纯电不填。
 */
private fun CarModel.prefillTankFor(rangeExtenderEnergyType: EnergyType?): String =
    when (effectiveFuelType) {
        FuelType.OIL ->
            oilFuelTankText()

        FuelType.MIXED ->
            if (rangeExtenderEnergyType == EnergyType.OIL) {
                oilFuelTankText()
            } else {
                ""
            }

        FuelType.ELECTRIC ->
            ""
    }

/** 由 [EditCar] 重建编辑页初值。 */
private fun initialEditState(edit: EditCar): AddCarFormState {
    // An unknown type code falls back to FUEL_CAR.
    val carType = CarType.entries.find { it.code == edit.carTypeCode } ?: CarType.FUEL_CAR
    // The price is always shown with two decimals, so 12000.0 becomes "12000.00".
    val price = edit.buyingPrice
        ?.let { String.format(Locale.US, "%.2f", it) }
        .orEmpty()
    // 增程车且能源为电时不填油箱容量
    val tank = when {
        (edit.fuelTypeCode == FuelType.MIXED.code && edit.energyType == EnergyType.ELECTRIC) -> ""
        // The tank uses toString, not formatTank, so its text can differ from what a newly picked
        // model would fill in.
        edit.fuelTank == null -> ""
        else -> edit.fuelTank.toString()
    }
    val mileage = edit.initialMileage
        ?.takeIf { it > 0 }
        ?.toString()
        .orEmpty()
    // A missing purchase time defaults to now.
    val buyingTime = edit.buyingTimeMillis ?: System.currentTimeMillis()
    return AddCarFormState(
        carType = carType,
        buyingPrice = price,
        carFuelTank = tank,
        initialMileage = mileage,
        buyingTimeMillis = buyingTime,
        motorcycleShowName = if (edit.carTypeCode == CarType.MOTORCYCLE.code) {
            edit.carShowName.orEmpty()
        } else {
            ""
        },
        existingLogo = edit.logo,
        city = if (edit.cityId != null && edit.provinceId != null) {
            // A city is rebuilt only when both ids exist. The ids are turned back into the strings
            // that buildParams parses with toIntOrNull.
            Location(
                areaName = edit.cityName,
                id = edit.cityId.toString(),
                parentId = edit.provinceId.toString(),
            )
        } else {
            null
        },
        editingCarId = edit.carId,
        existingCarModelId = edit.carModelId?.toString(),
        existingCarModelName = edit.carModelName,
        existingCarShowName = edit.carShowName,
        existingEnergyType = edit.energyType
            ?: edit.isElectric?.let { if (it) EnergyType.ELECTRIC else EnergyType.OIL },
        existingFuelType = edit.fuelTypeCode?.let { code ->
            FuelType.entries.find { it.code == code }
        },
        existingFuelTank = edit.fuelTank?.toString(),
        rangeExtenderEnergyType = if (edit.fuelTypeCode == FuelType.MIXED.code) {
            // When the energy type is missing, isElectric decides. A null isElectric counts as
            // oil.
            edit.energyType ?: if (edit.isElectric == true) EnergyType.ELECTRIC else EnergyType.OIL
        } else {
            null
        },
    )
}

/** 车型展示名：长标题优先 */
fun CarModel.resolvedModelName(): String? =
    listOf(titleLong, titleMedium, titleShort, modelName)
        .firstOrNull { !it.isNullOrBlank() }
        ?.trim()

/** 车型展示名（carShowName）：brandName + seriesName 拼接，为空时回落到标题 */
fun CarModel.resolvedCarShowName(): String {
    // Blank parts are removed and the rest trimmed, so brand "A " and series " B" give "A B". The
    // fallback titles try the medium title first.
    val combined = listOfNotNull(brandName, seriesName)
        .map { it.trim() }
        .filter { it.isNotEmpty() }
        .joinToString(" ")
    if (combined.isNotEmpty()) return combined
    return listOf(titleMedium, titleLong, titleShort, modelName)
        .firstOrNull { !it.isNullOrBlank() }
        ?.trim()
        .orEmpty()
}

/** 列表展示名：中标题优先，其次品牌+车系，最后兜底。 */
fun CarModel.resolvedListDisplayName(): String {
    // The title order starts with the medium title, unlike resolvedSelectionDisplayName. Brand and
    // series are joined without trimming.
    val title = listOf(titleMedium, titleLong, titleShort, modelName)
        .firstOrNull { !it.isNullOrBlank() }
        ?.trim()
    if (!title.isNullOrBlank()) return title
    val brandSeries = listOfNotNull(brandName, seriesName).joinToString(" ")
    return brandSeries.ifBlank { "已选车型" }
}

/** 选中展示名：长标题优先，其次品牌+车系，最后兜底。 */
fun CarModel.resolvedSelectionDisplayName(): String {
    // Same fallback as the list name, but the long title is tried first.
    val title = listOf(titleLong, titleMedium, titleShort, modelName)
        .firstOrNull { !it.isNullOrBlank() }
        ?.trim()
    if (!title.isNullOrBlank()) return title
    val brandSeries = listOfNotNull(brandName, seriesName).joinToString(" ")
    return brandSeries.ifBlank { "已选车型" }
}

/** 接口用 energyType 字符串 */
val EnergyType.apiValue: String
    get() = if (this == EnergyType.ELECTRIC) "electric" else "oil"
