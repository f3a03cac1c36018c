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

class AddCarViewModel(
    private val repository: CarRepository,
    prefill: EditCar? = null,
) : ViewModel() {

    constructor() : this(DefaultCarRepository(), null)

    constructor(prefill: EditCar?) : this(DefaultCarRepository(), prefill)

    private val _state = MutableStateFlow(prefill?.initialEditState() ?: AddCarFormState())
    val state: StateFlow<AddCarFormState> = _state.asStateFlow()

    /**
     * tryEmit never suspends. The buffer holds up to 8 events for a slow collector, and with no
     * collector at all an event is dropped.
     */
    private val _events = MutableSharedFlow<AddCarEvent>(extraBufferCapacity = 8)
    val events: SharedFlow<AddCarEvent> = _events.asSharedFlow()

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
            val nextCarFuelTank = when (type) {
                // For OIL, the model's tank is used first, then the typed value, then the stored
                // one. ELECTRIC has no tank.
                EnergyType.OIL -> it.selectedModel?.oilFuelTankText()
                    ?: it.carFuelTank.ifBlank { it.existingFuelTank.orEmpty() }
                EnergyType.ELECTRIC -> ""
            }
            it.copy(rangeExtenderEnergyType = type, carFuelTank = nextCarFuelTank)
        }
    }

    fun onInitialMileageChange(value: String) {
        _state.update { it.copy(initialMileage = value.filter { ch -> ch.isDigit() }) }
    }

    fun onBuyingTimeChange(millis: Long) {
        _state.update { it.copy(buyingTimeMillis = millis) }
    }

    fun onMotorcycleNameChange(value: String) {
        _state.update { it.copy(motorcycleShowName = value) }
    }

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
        // The check and the flag together keep a second tap from starting another request while
        // one is in flight. The snapshot in current is what gets sent, so edits made after this
        // point are not included.
        if (!current.isValid || current.isSubmitting) return
        _state.update { it.copy(isSubmitting = true) }
        viewModelScope.launch {
            val params = buildParams(current)
            val result = runCatching {
                if (current.isEditing) repository.updateCar(params) else repository.addCar(params)
            }
            // The flag is cleared on both success and failure, before any event goes out, because
            // runCatching catches the repository's exception.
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
        // This throws if city is null. It is reached only after the isValid check in submit.
        val city = s.city!!
        val params = mutableMapOf<String, Any?>(
            "buying_price" to s.buyingPrice.toDoubleOrNull(),
            "buying_time" to DATE_FORMAT.format(Date(s.buyingTimeMillis)),
            "car_fule_tank" to s.carFuelTank.toDoubleOrNull(),
            "city_id" to city.id?.toIntOrNull(),
            "province_id" to city.parentId?.toIntOrNull(),
            "car_type" to s.carType.code,
        )

        // A blank or zero mileage leaves the key out. The input filter already rules out a minus
        // sign.
        s.initialMileage.trim().toIntOrNull()
            ?.takeIf { it > 0 }
            ?.let { params["initial_mileage"] = it }

        if (s.carType == CarType.MOTORCYCLE) {
            params["car_show_name"] = s.motorcycleShowName.trim()
        } else {
            val model = s.selectedModel
            if (model != null) {
                params["car_show_name"] = resolvedCarShowName(model)
                params["car_model"] = model.id.toIntOrNull()
                params["id"] = model.id.toIntOrNull()
                resolvedModelName(model)?.let { params["car_model_name"] = it }
            } else {
                // If no new model was picked, the values stored for the car being edited are sent.
                s.existingCarShowName?.let { params["car_show_name"] = it }
                s.existingCarModelId?.let {
                    params["car_model"] = it.toIntOrNull()
                    params["id"] = it.toIntOrNull()
                }
                s.existingCarModelName?.let { params["car_model_name"] = it }
            }
            s.purchaseYear?.takeIf { it.isNotBlank() }?.let { params["purchase_year"] = it }
            s.logo?.takeIf { it.isNotEmpty() }?.let { params["imgurl"] = it }
            if (s.effectiveFuelType == FuelType.MIXED) {
                s.rangeExtenderEnergyType?.let { params["energy_type"] = it.apiValue }
            }
        }

        s.editingCarId?.let { params["car_id"] = it }
        return params
    }

    private companion object {
        /**
         * This formats in the device's default time zone, so a millis value near midnight can land
         * on the neighbouring day.
         */
        val DATE_FORMAT = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault())
    }
}
