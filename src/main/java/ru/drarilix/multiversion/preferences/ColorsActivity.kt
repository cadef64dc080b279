package ru.drarilix.multiversion.preferences

import android.os.Bundle
import androidx.activity.compose.setContent
import ru.drarilix.multiversion.DrariLixMaterialActivity
import ru.drarilix.catalog.ui.theme.DrariLixTheme

/**
 * The content is only TopBar inside DrariLixTheme, with the action bar flag turned off.
 */
class ColorsActivity : DrariLixMaterialActivity() {
    /**
     * Set in init so the flag already holds false when super.onCreate runs.
     */
    init {
        isShowActionBar = false
    }
    
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContent {
            DrariLixTheme {
                TopBar()
            }
        }
    }
}
