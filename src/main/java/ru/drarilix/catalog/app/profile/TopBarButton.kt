package ru.drarilix.catalog.app.profile

import androidx.compose.material3.IconButton
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable

import com.huawei.hmf.tasks.Tasks

import ru.drarilix.catalog.app.ComposableSingletons
import ru.drarilix.catalog.app.Router

/**
 * The top-bar buttons of the seller, login, about-app, my-sellers and sellers screens; classId
 * picks the button. Every back button goes back through the router.
 */
class TopBarButton(
    @JvmField val router: Router,
    @JvmField val classId: Int
) {
    @Composable
    operator fun invoke() {
        when (classId) {
            0 -> IconButton(onClick = { router.navigateBack() }) { ProfileLambdaBodies.INSTANCE.sellerBackIcon() }
            1 -> TextButton(onClick = { router.navigateBack() }) { ComposableSingletons.LoginLaterButtonText(this) }
            2 -> Tasks.TopBar(router)
            3 -> IconButton(onClick = { router.navigateBack() }) { ProfileLambdaBodies.INSTANCE.aboutAppBackIcon() }
            4 -> AddSellerButton(router)
            5 -> BackButton(router)
            else -> IconButton(onClick = { router.navigateBack() }) { ProfileLambdaBodies.INSTANCE.sellersBackIcon() }
        }
    }
}

