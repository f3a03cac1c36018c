/*
 * Holds the state of one car's detail screen and loads, deletes and re-images that car through the
 * repository. reload puts the fetched detail into state. delete and setImage act only once state
 * is Content, and each sets its busy flag before launching, so a repeated call while one is in
 * flight returns at once. Failures are emitted to messages as one-off text, and a successful
 * delete is signalled on deleted.
 */
package cn.belvatia.gallon.ui.cardetail

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import cn.belvatia.gallon.data.network.NetworkClient
import cn.belvatia.gallon.data.network.QiniuUploader
import cn.belvatia.gallon.data.network.endpoint.QiniuTokenEndpoint
import cn.belvatia.gallon.data.repository.CarRepository
import cn.belvatia.gallon.data.repository.DefaultCarRepository
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

class CarDetailViewModel(
    private val carId: Int,
    private val repository: CarRepository = DefaultCarRepository(),
    private val network: NetworkClient = NetworkClient.shared,
) : ViewModel() {

    private val _state = MutableStateFlow<CarDetailUiState>(CarDetailUiState.Loading)
    val state: StateFlow<CarDetailUiState> = _state.asStateFlow()

    /**
     * With no replay, the buffer lets tryEmit succeed without suspending while collectors lag, up
     * to four pending messages. Anything emitted with no subscriber is lost.
     */
    private val _messages = MutableSharedFlow<String>(extraBufferCapacity = 4)
    val messages: SharedFlow<String> = _messages.asSharedFlow()

    private val _deleted = MutableSharedFlow<Unit>(extraBufferCapacity = 1)
    val deleted: SharedFlow<Unit> = _deleted.asSharedFlow()

    fun reload() {
        viewModelScope.launch {
            // Copying only detail into an existing Content keeps its isDeleting and
            // isUploadingImage flags intact.
            runCatching { repository.carDetail(carId) }
                .onSuccess { detail ->
                    _state.update { current ->
                        if (current is CarDetailUiState.Content) current.copy(detail = detail)
                        else CarDetailUiState.Content(detail)
                    }
                }
                .onFailure { error ->
                    if (_state.value !is CarDetailUiState.Content) {
                        // The Error state replaces only Loading or Error, so a failed refresh
                        // leaves content already on screen in place.
                        _state.value = CarDetailUiState.Error(error.message ?: "加载失败")
                    }
                }
        }
    }

    fun delete() {
        val current = _state.value as? CarDetailUiState.Content ?: return
        if (current.isDeleting) return
        _state.value = current.copy(isDeleting = true)
        viewModelScope.launch {
            // On success isDeleting stays true, which keeps further delete calls blocked while the
            // screen reacts to deleted.
            runCatching { repository.deleteCar(carId) }
                .onSuccess { _deleted.tryEmit(Unit) }
                .onFailure { error ->
                    (_state.value as? CarDetailUiState.Content)?.let {
                        // State is read again because it may have changed during the suspended
                        // call.
                        _state.value = it.copy(isDeleting = false)
                    }
                    _messages.tryEmit(error.message ?: "删除失败")
                }
        }
    }

    fun setImage(imageData: ByteArray) {
        val current = _state.value as? CarDetailUiState.Content ?: return
        if (current.isUploadingImage) return
        _state.value = current.copy(isUploadingImage = true)
        viewModelScope.launch {
            runCatching {
                // The steps run in order, token then upload then record. A throw at any step skips
                // the rest and lands in onFailure.
                val token = network.sendWrapped(QiniuTokenEndpoint())
                val uploadedUrl = QiniuUploader.uploadImage(imageData, token)
                repository.setCarImage(carId, uploadedUrl)
                uploadedUrl
            }.onSuccess {
                (_state.value as? CarDetailUiState.Content)?.let {
                    _state.value = it.copy(isUploadingImage = false)
                }
                // Reload fetches detail again so the state shows the newly stored image.
                reload()
            }.onFailure { error ->
                (_state.value as? CarDetailUiState.Content)?.let {
                    _state.value = it.copy(isUploadingImage = false)
                }
                _messages.tryEmit(error.message ?: "图片上传失败")
            }
        }
    }
}
