package com.huawei.hms.core.aidl

import android.Manifest
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.database.sqlite.SQLiteDatabase
import android.graphics.Paint
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS
import android.text.Layout
import android.util.Log
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.ActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.annotation.RequiresApi
import androidx.compose.foundation.Image
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.size
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.layout.layoutId
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.LayoutDirection
import androidx.compose.ui.unit.dp
import androidx.core.content.ContextCompat
import androidx.navigation.NavDestination
import androidx.navigation.NavGraph
import kotlin.sequences.generateSequence
import okhttp3.RequestBody
import ru.drarilix.catalog.R
import ru.drarilix.catalog.app.profile.ProfileData
import ru.drarilix.common.ui.Field
import ru.drarilix.common.ui.DrarilixTextFieldStyle
import ru.drarilix.common.ui.NumberField
import ru.drarilix.multiversion.Globals
import ru.drarilix.multiversion.database.DatabaseParams
import ru.drarilix.multiversion.dbobjects.DbObject
import ru.drarilix.multiversion.dbobjects.Requisite
import ru.drarilix.multiversion.dbobjects.RequisiteValue
import java.util.ArrayList
import java.util.Collections
import java.util.HashMap
import java.util.Objects

// The profile dialogs, moved here out of CodecLookup.kt so that its requisite code builds on its own.

@RequiresApi(Build.VERSION_CODES.TIRAMISU)
@Composable
fun AddProfileDialog(
    context: Context,
    onCompleted: (ProfileData) -> Unit
) {
    //region Variables
    val requestImagePermission = remember { mutableStateOf(false) }
    //endregion

    //region launchers

    val launcherImage = rememberLauncherForActivityResult(
        contract = ActivityResultContracts.StartActivityForResult(),
        onResult = { }
    )
    val launcherAppSettings = rememberLauncherForActivityResult(
        contract = ActivityResultContracts.StartActivityForResult(),
        onResult = { }
    )

    // Permission launcher
    var launcherPermission: ManagedActivityResultLauncher<String, Boolean>
    launcherPermission = rememberLauncherForActivityResult(
        ActivityResultContracts.RequestPermission()) { granted->
        when (granted) {
            true -> {
                launcherImage.launch(Intent(Intent.ACTION_GET_CONTENT).setType("image/*"))
            }
            false -> {
                requestImagePermission.value = true
            }
        }
    }
    //endregion

    var fio by remember {
        mutableStateOf("")
    }
    AlertDialog(
        onDismissRequest = {
            onCompleted(
                ProfileData(
                    null,
                    "?? ????? ?????????",
                    "user@mail.example",
                    "+70000000000",
                    "???????"
                )
            )
        },
        title = {
            Text(
                text = "???????",
                style = MaterialTheme.typography.headlineMedium
            )
        },
        text = {
            Column {
                androidx.compose.ui.layout.Layout(
                    content = {
                        Box(modifier = Modifier
                            .layoutId("photo")
                            .clickable {
                                if (ContextCompat.checkSelfPermission(context, Manifest.permission.READ_MEDIA_IMAGES) == PackageManager.PERMISSION_GRANTED)
                                    launcherImage.launch(Intent(Intent.ACTION_GET_CONTENT).setType("image/*"))
                                else
                                    launcherPermission.launch(Manifest.permission.READ_MEDIA_IMAGES)
                            }) {
                            Image(
                                modifier = Modifier.size(80.dp),
                                painter = painterResource(id = R.drawable.ic_no_photo),
                                contentScale = ContentScale.Fit,
                                contentDescription = null,
                            )
                        }

                        Field(
                            modifier = Modifier.layoutId("fio"),
                            id = "fio",
                            label = "??? ????????",
                            style = DrarilixTextFieldStyle.DEFAULT_FIELD_STYLE
                        ) {
                            fio = it
                        }

                        NumberField(
                            modifier = Modifier.layoutId("phone"),
                            labelStart = "??????",
                            labelEnd = "??????? ????????"
                        )
                    },
                    measurePolicy = { measurables, constraints ->
                        val constraintWidth = constraints.maxWidth

                        val photoConstraints = constraints.copy(maxWidth = (constraintWidth * 0.6).toInt())
                        val photoPlaceable = measurables[0].measure(photoConstraints)

                        val fioSize = constraints.copy(maxWidth = (constraintWidth * 0.8).toInt())
                        val fioPlaceable = measurables[1].measure(fioSize)

                        val phoneSize = constraints.copy(maxWidth = (constraintWidth * 0.5).toInt())
                        val phonePlaceable = measurables[2].measure(phoneSize)

                        layout(constraints.maxWidth, photoPlaceable.height + fioPlaceable.height + phonePlaceable.height + 20) {
                            var pos: Pair<Int, Int>

                            when (layoutDirection) {
                                LayoutDirection.Ltr -> {
                                    pos = Pair((constraintWidth * 0.2).toInt(), 10)
                                }
                                LayoutDirection.Rtl -> {
                                    pos = Pair((constraintWidth * 0.4).toInt(), 10)
                                }
                            }

                            photoPlaceable.placeRelative(pos.first, pos.second)

                            pos = Pair(0, 10 + photoPlaceable.height)

                            fioPlaceable.placeRelative(pos.first, pos.second)

                            pos = Pair(0, 10 + photoPlaceable.height + fioPlaceable.height)

                            phonePlaceable.placeRelative(pos.first, pos.second)
                        }
                    }
                )

                Field(label = "??????????", style = DrarilixTextFieldStyle.COMBOBOX_FIELD_STYLE) {

                }
                Field(label = "?????", style = DrarilixTextFieldStyle.DEFAULT_FIELD_STYLE) {

                }
                Field(
                    label = "?????????",
                    style = DrarilixTextFieldStyle.DEFAULT_FIELD_STYLE,
                    isPassword = true
                ) {

                }
            }
        },
        confirmButton = {
            Button(onClick = {
                onCompleted(
                    ProfileData(
                        null,
                        fio,
                        "user@mail.example",
                        "+70000000000",
                        "???????"
                    )
                )
            }) {
                Text(text = "?????????")
            }
        },
        dismissButton = {
            Button(onClick = {
                onCompleted(
                    ProfileData(
                        null,
                        "?? ????? ?????????",
                        "user@mail.example",
                        "+70000000000",
                        "???????"
                    )
                )
            }) {
                Text(text = "??????")
            }
        }
    )

    if (requestImagePermission.value) {
        NeedCameraPermissionDialog(
            launcherAppSettings,
            onDismissRequest = {
                requestImagePermission.value = false
            })
    }
}

@Composable
fun NeedCameraPermissionDialog(
    launcher: ManagedActivityResultLauncher<Intent, ActivityResult>?,
    onDismissRequest: () -> Unit,
) {
    val context = LocalContext.current
    val packageName = context.packageName

    AlertDialog(
        onDismissRequest = { onDismissRequest() },
        text = { Text(text = "??? ??????? ??????? ?? ?????? ? ?????????? ??????????. ???????? ?????? ? ?????????.") },
        confirmButton = {
            Button(onClick = {
                launcher?.run {
                    val intent = Intent(
                        ACTION_APPLICATION_DETAILS_SETTINGS,
                    Uri.fromParts("package", packageName, null))
                    launch(intent)
                }
                onDismissRequest()
            }) {
                Text(text = "??????? ??????")
            }
        },
        dismissButton = {
            Button(onClick = { onDismissRequest() }) {
                Text(text = "??????)")
            }
        }
    )
}
