package cn.belvatia.gallon.ui.profile

import cn.belvatia.gallon.data.repository.CarRepository
import cn.belvatia.gallon.data.repository.UserRepository

/** Deletes every car of the account, then signs the user out. */
suspend fun cancelAccountRemote(
    carIds: List<Int>,
    carRepository: CarRepository,
    userRepository: UserRepository,
) {
    // Deletes run in order; a throwing delete skips the rest and sign-out.
    carIds.forEach { carId ->
        carRepository.deleteCar(carId)
    }
    userRepository.signOut()
}
