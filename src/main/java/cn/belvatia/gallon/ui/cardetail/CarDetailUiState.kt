/*
 * Car detail screen state: loading, a failure message, or loaded content with flags for an ongoing
 * delete or image upload.
 */
package cn.belvatia.gallon.ui.cardetail

import cn.belvatia.gallon.data.model.CarDetail

sealed interface CarDetailUiState {
    data object Loading : CarDetailUiState
    data class Error(val message: String) : CarDetailUiState
    data class Content(
        val detail: CarDetail,
        val isDeleting: Boolean = false,
        /** 正在上传图片。 */
        val isUploadingImage: Boolean = false,
    ) : CarDetailUiState
}
