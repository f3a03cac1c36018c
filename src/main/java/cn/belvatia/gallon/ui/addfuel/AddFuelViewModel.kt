/*
 * Drives a form that creates or edits one fuel record for car carId. All form data lives in a
 * single immutable AddFuelFormState inside a StateFlow, and each handler replaces it with an
 * updated copy. Text handlers clean their input and keep pump price, unit price and volume
 * consistent by deriving whichever of them the user did not type, and they re-run validation once
 * a save has been attempted. A picked photo uploads in a cancellable job that fetches a token and
 * then writes the resulting URL into the state. submit validates one snapshot, saves it through
 * the repository and reports the outcome as one-shot events.
 */
package cn.belvatia.gallon.ui.addfuel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import cn.belvatia.gallon.data.client.CarChangeNotifier
import cn.belvatia.gallon.data.client.CarClient
import cn.belvatia.gallon.data.client.DefaultCarClient
import cn.belvatia.gallon.data.model.EnergyType
import cn.belvatia.gallon.data.model.FuelRecord
import cn.belvatia.gallon.data.model.RemainingFuelLevel
import cn.belvatia.gallon.data.network.NetworkClient
import cn.belvatia.gallon.data.network.QiniuUploader
import cn.belvatia.gallon.data.network.endpoint.QiniuTokenEndpoint
import cn.belvatia.gallon.data.repository.DefaultFuelRepository
import cn.belvatia.gallon.data.repository.DefaultUserRepository
import cn.belvatia.gallon.data.repository.FuelRepository
import cn.belvatia.gallon.data.repository.UserRepository
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import kotlin.coroutines.cancellation.CancellationException
import kotlin.math.abs
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * 编辑/添加加油记录页 ViewModel
 *
 *   - 编辑模式 vs 新增模式从 [editRecord] 是否非空区分
 *   - 金额 ⇄ 单价 ⇄ 油量 三向联算由本 VM 实现
 *   - 提交走 [FuelRepository.saveFuelRecord]
 */
class AddFuelViewModel(
    private val carId: Int,
    val previousMileage: Int = 0,
    energyType: EnergyType? = null,
    editRecord: FuelRecord? = null,
    private val repository: FuelRepository = DefaultFuelRepository(),
    private val carClient: CarClient = DefaultCarClient(),
    private val userRepository: UserRepository = DefaultUserRepository(),
    private val network: NetworkClient = NetworkClient.shared,
) : ViewModel() {

    /**
     * These have no initializer because init must first read the car cache to build the starting
     * state, and both are assigned there before any handler can run.
     */
    private val _state: MutableStateFlow<AddFuelFormState>
    val state: StateFlow<AddFuelFormState>

    /**
     * The extra buffer of 8 lets tryEmit succeed without suspending while a collector is slow;
     * with replay 0 an event emitted when nobody is collecting is not kept.
     */
    private val _events = MutableSharedFlow<AddFuelEvent>(extraBufferCapacity = 8)
    val events: SharedFlow<AddFuelEvent> = _events.asSharedFlow()
    /**
     * Holds the upload in flight so that a newer pick or a removal can cancel it before they
     * change the photo fields.
     */
    private var photoJob: Job? = null

    init {
        // The cached energy type is used only when the cached car is this form's car; a different
        // car or no car gives null.
        val cached = carClient.currentCar().takeIf { it?.id == carId }?.energyType
        _state = MutableStateFlow(
            initialState(
                requestedEnergyType = energyType,
                record = editRecord,
                cachedCarEnergyType = cached,
            )
        )
        state = _state.asStateFlow()
        // Edit mode never looks the energy type up later; it keeps the record's own type, or the
        // requested one that initialState chose.
        if (editRecord == null) resolveEnergyType()
    }

    private companion object {
        /**
         * Formats oli_date as "yyyy-MM-dd HH:mm:ss" with ASCII digits, whatever the device locale.
         */
        val DATE_FORMAT = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US)
        /**
         * buildRecord and buildParams also cut remarks to this limit, because text loaded from an
         * edited record is not truncated when the form opens.
         */
        const val REMARKS_LIMIT = 50

        /** 校验错误按页面字段顺序排列（里程 → 金额 → 实付 → 单价 → 油量 → 备注） */
        val FIELD_ORDER = listOf(
            FuelField.MILEAGE,
            FuelField.PUMP_PRICE,
            FuelField.ACTUAL_PAY,
            FuelField.UNIT_PRICE,
            FuelField.VOLUME,
            FuelField.REMARK,
        )
    }

    private fun initialState(
        requestedEnergyType: EnergyType?,
        record: FuelRecord?,
        cachedCarEnergyType: EnergyType?,
    ): AddFuelFormState {
        // Add mode sets only the energy type; every other field takes the AddFuelFormState
        // defaults.
        if (record == null) {
            // 优先用调用方传入的能源类型，否则用当前车辆缓存
            val energy = requestedEnergyType ?: cachedCarEnergyType
            return AddFuelFormState(energyType = energy)
        }
        // A record with no stored level falls back to LIGHT, and a missing percentage falls back
        // to that level's preset percent.
        val level = record.oliSurplus ?: RemainingFuelLevel.LIGHT
        val percent = record.residualPercentage ?: level.percent.toInt()
        val energy = record.energyType ?: requestedEnergyType
        // Actual pay shows originalPrice, or the pump price when originalPrice is null. It counts
        // as manually edited only when both values exist and differ by more than 0.005. For
        // example, 200.00 against 195.50 marks it edited, so later recalculation leaves it alone,
        // while 200.00 against 200.004 lets it follow the pump price again.
        return AddFuelFormState(
            energyType = energy,
            isEdit = true,
            recordId = record.id,
            dateMillis = record.oliDate?.time ?: System.currentTimeMillis(),
            mileage = record.latestMileage?.toString().orEmpty(),
            pumpPrice = record.oliPrice.toEditString(),
            unitPrice = record.unitPrice.toEditString(),
            volume = record.fuelCharge.toEditString(),
            actualPay = (record.originalPrice ?: record.oliPrice).toEditString(),
            actualPayManuallyEdited = record.originalPrice != null
                && record.oliPrice != null
                && abs(record.originalPrice!! - record.oliPrice!!) > 0.005,
            isFill = record.isFill,
            lastForget = record.lastForget,
            remarks = record.remarks.orEmpty(),
            remarkImageUrl = record.remarkImage,
            surplus = level,
            residualPercent = percent,
        )
    }

    /**
     * 添加模式若还没有能源类型，先取当前车辆缓存，没有再去仓库拉一次用户车辆列表补齐。
     */
    private fun resolveEnergyType() {
        // Returns early when the caller or the cache already gave a type, so user info is not
        // fetched.
        if (_state.value.energyType != null) return
        viewModelScope.launch {
            val cached = carClient.currentCar().takeIf { it?.id == carId }?.energyType
            val energy = cached
                ?: runCatching {
                    // Any failure of userInfo, or a car id that is not in the list, yields null;
                    // the type then stays unset and no event is emitted.
                    userRepository.userInfo().cars.find { it.id == carId }?.energyType
                }.getOrNull()
            if (energy != null) {
                // 用户可能已经开始输入了，只补 energyType，不清掉已有字段值。
                _state.update { it.copy(energyType = energy) }
            }
        }
    }

    fun onDateChange(millis: Long) {
        _state.update { it.copy(dateMillis = millis) }
    }

    fun onMileageChange(value: String) {
        // Non-digit characters are dropped, so typing "12,345 km" stores "12345".
        val digits = value.filter { it.isDigit() }
        // 用户已经首次点过保存后，字段一旦被编辑，立即重算 errors，
        // 红框和提示就会跟着输入实时消失 / 出现，不必再点一次保存才刷新。
        _state.update { it.copy(mileage = digits).revalidated() }
    }

    fun onRemarksChange(value: String) {
        // Characters beyond REMARKS_LIMIT are cut off silently rather than rejected.
        _state.update { it.copy(remarks = value.take(REMARKS_LIMIT)) }
    }

    fun onActualPayChange(value: String) {
        // 实付不参与联算；手动改过后联算不再覆盖它。
        _state.update {
            // Nothing in this class ever sets actualPayManuallyEdited back to false, so after one
            // edit the calculation no longer fills actual pay, even if the field is cleared.
            it.copy(actualPay = sanitizeDecimal(value), actualPayManuallyEdited = true).revalidated()
        }
    }

    fun onFillChange(value: Boolean) {
        _state.update { it.copy(isFill = value) }
    }

    fun onLastForgetChange(value: Boolean) {
        _state.update { it.copy(lastForget = value) }
    }

    fun onSurplusChange(level: RemainingFuelLevel) {
        _state.update { state ->
            if (level == RemainingFuelLevel.CUSTOM) {
                // 自定义档位保留当前百分比
                state.copy(surplus = level)
            } else {
                // A preset level overwrites the percentage with its own value.
                state.copy(
                    surplus = level,
                    residualPercent = level.percent.toInt(),
                )
            }
        }
    }

    /** 拖动中的回调：只改百分比，不动 surplus */
    fun onResidualChange(percent: Int) {
        // Slider values are clamped, so 130 becomes 100 and -5 becomes 0.
        _state.update { it.copy(residualPercent = percent.coerceIn(0, 100)) }
    }

    /**
     * 拖动结束：如果当前值正好压在某个预设点上，就把 surplus 单选同步过去；
     * 否则保持现状。
     *
     * 切到同档位时只刷 [surplus]，不覆盖 residualPercent。
     */
    fun onSurplusDragEnded() {
        _state.update { state ->
            val matched = RemainingFuelLevel.entries
                .firstOrNull { it != RemainingFuelLevel.CUSTOM && it.percent.toInt() == state.residualPercent }
            // A match is the first non-CUSTOM entry whose whole-number percent equals
            // residualPercent. If the slider stops between presets, surplus is left as it was,
            // CUSTOM included.
            if (matched != null) state.copy(surplus = matched) else state
        }
    }

    fun onSocChange(percent: Int) {
        // Uses the same clamp as onResidualChange and writes the same residualPercent field, but
        // never touches surplus.
        _state.update { it.copy(residualPercent = percent.coerceIn(0, 100)) }
    }

    // ── 金额 / 单价 / 油量三向联算 ────

    fun onPumpPriceChange(input: String) {
        val text = sanitizeDecimal(input)
        _state.update { state ->
            val price = text.toDoubleOrNull()
            val unit = state.unitPrice.toDoubleOrNull()
            val vol = state.volume.toDoubleOrNull()
            // Volume is derived from unit price unless unit price was itself the last derived
            // value; otherwise unit price is derived from volume. For example, unit 8 typed and
            // price 400 gives volume 400/8 = 50. If unit price had been derived and volume is 40,
            // price 400 gives unit 400/40 = 10.
            val next = when {
                price != null && unit != null && unit > 0 && state.calculatedField != FuelField.UNIT_PRICE ->
                    state.copy(pumpPrice = text, volume = (price / unit).format(), calculatedField = FuelField.VOLUME)
                price != null && vol != null && vol > 0 ->
                    state.copy(pumpPrice = text, unitPrice = (price / vol).format(), calculatedField = FuelField.UNIT_PRICE)
                // This branch is reached only when unit price was the derived value but volume is
                // blank or not positive.
                price != null && unit != null && unit > 0 ->
                    state.copy(pumpPrice = text, volume = (price / unit).format(), calculatedField = FuelField.VOLUME)
                // A positive price with nothing to pair it with only clears the marker. A blank or
                // zero price falls to clearedLastCalculated, which erases the value that was
                // derived from it.
                price != null && price > 0 ->
                    state.copy(pumpPrice = text, calculatedField = null)
                else ->
                    state.copy(pumpPrice = text).clearedLastCalculated(FuelField.PUMP_PRICE)
            }
            // Actual pay mirrors the typed pump text, not a derived value, until the user edits
            // actual pay directly.
            next.copy(
                actualPay = if (state.actualPayManuallyEdited) next.actualPay else text,
            ).revalidated()
        }
    }

    fun onUnitPriceChange(input: String) {
        val text = sanitizeDecimal(input)
        _state.update { state ->
            val unit = text.toDoubleOrNull()
            val vol = state.volume.toDoubleOrNull()
            val price = state.pumpPrice.toDoubleOrNull()
            val next = when {
                // Unit price derives volume from pump price unless pump price was the derived
                // value. In that case pump price is recomputed as unit × volume, so volume 40 with
                // a derived price of 300 and unit 8 typed gives a price of 320.
                unit != null && unit > 0 && price != null && price > 0 && state.calculatedField != FuelField.PUMP_PRICE ->
                    state.copy(unitPrice = text, volume = (price / unit).format(), calculatedField = FuelField.VOLUME)
                unit != null && unit > 0 && vol != null && vol > 0 -> {
                    // A pump price derived here also refreshes actual pay unless actual pay was
                    // set by hand, as in onPumpPriceChange.
                    val pumpPrice = (unit * vol).format()
                    state.copy(
                        unitPrice = text,
                        pumpPrice = pumpPrice,
                        actualPay = if (state.actualPayManuallyEdited) state.actualPay else pumpPrice,
                        calculatedField = FuelField.PUMP_PRICE,
                    )
                }
                // This is reached only when pump price was the derived value but volume is blank
                // or not positive.
                unit != null && unit > 0 && price != null && price > 0 ->
                    state.copy(unitPrice = text, volume = (price / unit).format(), calculatedField = FuelField.VOLUME)
                unit != null && unit > 0 ->
                    state.copy(unitPrice = text, calculatedField = null)
                else ->
                    state.copy(unitPrice = text).clearedLastCalculated(FuelField.UNIT_PRICE)
            }
            // revalidated has an effect only after a first save attempt.
            next.revalidated()
        }
    }

    fun onVolumeChange(input: String) {
        val text = sanitizeDecimal(input)
        _state.update { state ->
            val volume = text.toDoubleOrNull()
            val unit = state.unitPrice.toDoubleOrNull()
            val price = state.pumpPrice.toDoubleOrNull()
            val next = when {
                // Volume derives unit price from the typed price, for example price 400 and volume
                // 50 give unit 8, unless price was the derived value. In that case price is
                // rebuilt as unit × volume in the next branch.
                volume != null && volume > 0 && price != null && price > 0 && state.calculatedField != FuelField.PUMP_PRICE ->
                    state.copy(volume = text, unitPrice = (price / volume).format(), calculatedField = FuelField.UNIT_PRICE)
                volume != null && volume > 0 && unit != null && unit > 0 -> {
                    val pumpPrice = (unit * volume).format()
                    state.copy(
                        volume = text,
                        pumpPrice = pumpPrice,
                        actualPay = if (state.actualPayManuallyEdited) state.actualPay else pumpPrice,
                        calculatedField = FuelField.PUMP_PRICE,
                    )
                }
                volume != null && volume > 0 && price != null && price > 0 ->
                    state.copy(volume = text, unitPrice = (price / volume).format(), calculatedField = FuelField.UNIT_PRICE)
                volume != null && volume > 0 ->
                    state.copy(volume = text, calculatedField = null)
                else ->
                    state.copy(volume = text).clearedLastCalculated(FuelField.VOLUME)
            }
            // As elsewhere, errors are recomputed only once showErrors is true.
            next.revalidated()
        }
    }

    // ── 照片 ──────────────
    //
    // 选图后先把预览对象放进 remarkImagePreview 并标记上传中；随后拉七牛 token 并直传七牛，
    // 成功时写入 remarkImageUrl，失败时写入 photoUploadError。两种情况都会清掉预览并结束上传中状态。

    fun onPhotoPicked(imageData: ByteArray, previewModel: Any?) {
        _state.update {
            it.copy(
                remarkImagePreview = previewModel,
                isUploadingPhoto = true,
                photoUploadError = null,
            )
        }
        // Cancels the earlier upload; because cancellation is cooperative, that upload stops at
        // its next suspension point.
        photoJob?.cancel()
        photoJob = viewModelScope.launch {
            val result = runCatching {
                // The token request runs on the scope's own dispatcher; only the upload itself
                // moves to IO.
                val token = network.sendWrapped(QiniuTokenEndpoint())
                // 直传在 IO 调度器上跑
                withContext(Dispatchers.IO) {
                    QiniuUploader.uploadImage(imageData, token)
                }
            }
            result
                .onSuccess { url ->
                    _state.update {
                        it.copy(remarkImageUrl = url, remarkImagePreview = null, isUploadingPhoto = false)
                    }
                }
                .onFailure { e ->
                    // Cancelled by a removal or a newer pick, which own the photo state now.
                    if (e is CancellationException) return@onFailure
                    // Any other failure clears the preview and the uploading flag but keeps a
                    // remarkImageUrl set by an earlier upload or by the edited record.
                    _state.update {
                        it.copy(
                            remarkImagePreview = null,
                            isUploadingPhoto = false,
                            photoUploadError = e.message ?: "上传失败",
                        )
                    }
                }
        }
    }

    fun onPhotoRemoved() {
        // 本地清空预览、URL 和上传错误，并取消在途上传。
        photoJob?.cancel()
        // With remarkImageUrl null, buildParams leaves remark_image out of the request entirely.
        _state.update {
            it.copy(
                remarkImagePreview = null,
                remarkImageUrl = null,
                isUploadingPhoto = false,
                photoUploadError = null,
            )
        }
    }

    fun onPhotoReadFailed() {
        // Sets only the error; the preview, the URL and the uploading flag keep their values.
        _state.update {
            it.copy(
                photoUploadError = "无法读取所选图片",
            )
        }
    }

    /**
     * 触发提交。按"实付>0 用实付，否则用金额充当实付"的规则构造 [FuelRecord]，
     * 然后调用仓库；成功后发 [AddFuelEvent.Saved]，失败发 [AddFuelEvent.Message]。
     *
     * 校验：先跑 [validate]，非空集即挂上 `errors` 并打开 `showErrors`，
     * 同时对首个出错字段发 [AddFuelEvent.FocusField]。
     *
     * 守卫：`isSubmitting == true` 时直接跳过，避免重复提交。
     */
    fun submit() {
        // The snapshot is taken once, and both the saved params and the emitted record come from
        // it, so edits made while saving are not included.
        val snapshot = _state.value
        // The flag is set below after validation passes and is cleared in both outcome branches.
        if (snapshot.isSubmitting) return
        val errors = validate(snapshot)
        if (errors.isNotEmpty()) {
            _state.update { it.copy(errors = errors, showErrors = true) }
            // Focus goes to the earliest error in FIELD_ORDER; with mileage and volume both
            // missing, MILEAGE is focused.
            firstInvalidField(errors)?.let { _events.tryEmit(AddFuelEvent.FocusField(it)) }
            return
        }
        // showErrors stays true, so edits made during and after the save keep re-validating live.
        _state.update { it.copy(isSubmitting = true, errors = emptyMap(), showErrors = true) }
        viewModelScope.launch {
            // The record is only the payload of the Saved event; the repository receives the map
            // from buildParams.
            val record = buildRecord(snapshot)
            runCatching { repository.saveFuelRecord(buildParams(snapshot), snapshot.isEdit) }
                .onSuccess {
                    _state.update { it.copy(isSubmitting = false) }
                    // The change notification fires only after a successful save, and before Saved
                    // is emitted.
                    CarChangeNotifier.notifyChanged()
                    _events.tryEmit(AddFuelEvent.Saved(record))
                }
                .onFailure { throwable ->
                    _state.update { it.copy(isSubmitting = false) }
                    _events.tryEmit(AddFuelEvent.Message(throwable.message ?: "保存失败"))
                }
        }
    }

    private fun buildRecord(s: AddFuelFormState): FuelRecord {
        val pumpPrice = s.pumpPrice.toDoubleOrNull() ?: 0.0
        // A blank, zero or unparsable actual pay falls back to the pump price, so actualPay ""
        // with pumpPrice "300" gives originalPrice 300.0.
        val actualPay = s.actualPay.toDoubleOrNull()?.takeIf { it > 0 } ?: pumpPrice
        return FuelRecord(
            id = s.recordId,
            carId = carId,
            energyType = s.energyType,
            oliDate = Date(s.dateMillis),
            latestMileage = s.mileage.toIntOrNull(),
            previousMileage = previousMileage,
            oliPrice = pumpPrice,
            originalPrice = actualPay,
            fuelCharge = s.volume.toDoubleOrNull(),
            unitPrice = s.unitPrice.toDoubleOrNull(),
            isFill = s.isFill,
            oliSurplus = s.surplus,
            residualPercentage = s.residualPercent,
            lastForget = s.lastForget,
            remarks = s.remarks.take(REMARKS_LIMIT),
            remarkImage = s.remarkImageUrl,
        )
    }

    /**
     * 组装提交给仓库的参数。编辑模式带上 `id`；`remark_image` 仅在有值时写入。
     */
    private fun buildParams(s: AddFuelFormState): Map<String, Any> {
        val pumpPrice = s.pumpPrice.toDoubleOrNull() ?: 0.0
        val actualPay = s.actualPay.toDoubleOrNull()?.takeIf { it > 0 } ?: pumpPrice
        return buildMap {
            // The id is sent only in edit mode with a non-null recordId; new records go without
            // one.
            if (s.isEdit) s.recordId?.let { put("id", it) }
            put("car_id", carId)
            // The time is formatted in the device's default time zone.
            put("oli_date", DATE_FORMAT.format(Date(s.dateMillis)))
            // Missing numbers are sent as 0. validate has already rejected zero mileage and price,
            // but for electric energy the unit price and volume may still be 0.
            put("latest_mileage", s.mileage.toIntOrNull() ?: 0)
            put("oli_price", pumpPrice)
            put("original_price", actualPay)
            put("unit_price", s.unitPrice.toDoubleOrNull() ?: 0.0)
            put("fuel_charge", s.volume.toDoubleOrNull() ?: 0.0)
            put("oli_surplus", s.surplus.code.toInt())
            put("residual_percentage", s.residualPercent)
            // Booleans are sent as 1 or 0.
            put("is_fill", if (s.isFill) 1 else 0)
            put("last_forget", if (s.lastForget) 1 else 0)
            put("remarks", s.remarks.take(REMARKS_LIMIT))
            s.remarkImageUrl?.let { put("remark_image", it) }
        }
    }

    private fun validate(s: AddFuelFormState): Map<FuelField, String> {
        val errors = mutableMapOf<FuelField, String>()
        // Mileage must parse as a positive Int, so blank, "0" and values too large for Int all
        // fail.
        if ((s.mileage.toIntOrNull() ?: 0) <= 0) {
            errors[FuelField.MILEAGE] = "请输入正确的里程"
        }
        if ((s.pumpPrice.toDoubleOrNull() ?: 0.0) <= 0.0) {
            errors[FuelField.PUMP_PRICE] = if (s.labels.isElectric) "请输入充电金额" else "请输入泵显金额"
        }
        // With electric labels the unit price and volume checks are skipped, so a charge needs
        // only mileage and amount.
        if (!s.labels.isElectric) {
            if ((s.unitPrice.toDoubleOrNull() ?: 0.0) <= 0.0) {
                errors[FuelField.UNIT_PRICE] = "请输入正确的单价"
            }
            if ((s.volume.toDoubleOrNull() ?: 0.0) <= 0.0) {
                errors[FuelField.VOLUME] = s.labels.volumeError
            }
        }
        return errors
    }

    /**
     * 字段变更后重算 errors，改对了提示立即消失。
     * 仅当 `showErrors == true`（也就是至少点过一次保存）时生效，避免新建页面空着就被报错。
     */
    private fun AddFuelFormState.revalidated(): AddFuelFormState =
        if (showErrors) copy(errors = validate(this)) else this

    /** 输入无效时清掉上次联算出的字段，并重置 calculatedField。 */
    private fun AddFuelFormState.clearedLastCalculated(typed: FuelField): AddFuelFormState = when (calculatedField) {
        // If the field just made invalid was itself the derived one, only the marker is cleared
        // and no value is erased.
        typed -> copy(calculatedField = null)
        // Otherwise the value derived from the now-invalid input is blanked. For example, volume
        // 50 derived from price 400 and unit 8 becomes "" once the price is cleared.
        FuelField.UNIT_PRICE -> copy(unitPrice = "", calculatedField = null)
        FuelField.VOLUME -> copy(volume = "", calculatedField = null)
        FuelField.PUMP_PRICE -> copy(pumpPrice = "", calculatedField = null)
        else -> copy(calculatedField = null)
    }

    /**
     * Returns null only when errors holds none of the keys listed in FIELD_ORDER.
     */
    private fun firstInvalidField(errors: Map<FuelField, String>): FuelField? =
        FIELD_ORDER.firstOrNull { it in errors }
}
