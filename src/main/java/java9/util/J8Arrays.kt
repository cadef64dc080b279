@file:JvmName("CatalogKt")

package java9.util

import android.content.Context
import android.database.sqlite.SQLiteDatabase

import androidx.activity.`BackEventCompat$$ExternalSyntheticOutline0`
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.LayoutWeightElement
import androidx.compose.foundation.layout.OffsetKt
import androidx.compose.foundation.layout.RowKt
import androidx.compose.foundation.layout.SizeKt
import androidx.compose.material3.AppBarKt
import androidx.compose.material3.CardKt
import androidx.compose.material3.ColorScheme
import androidx.compose.material3.ColorSchemeKt
import androidx.compose.material3.`EnterAlwaysScrollBehavior$nestedScrollConnection$1`
import androidx.compose.material3.IconKt
import androidx.compose.material3.ScaffoldKt
import androidx.compose.material3.TextKt
import androidx.compose.runtime.Applier
import androidx.compose.runtime.`Composer$Companion`
import androidx.compose.runtime.ComposerImpl
import androidx.compose.runtime.CompositionScopedCoroutineScopeCanceller
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.SkippableUpdater
import androidx.compose.runtime.Updater
import androidx.compose.runtime.internal.ThreadMap_jvmKt
import androidx.compose.ui.`Alignment$Companion`
import androidx.compose.ui.Modifier
import androidx.compose.ui.`Modifier$Companion`
import androidx.compose.ui.`Modifier$_CC`
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.graphics.vector.`ImageVector$Builder`
import androidx.compose.ui.graphics.vector.`PathNode$Close`
import androidx.compose.ui.graphics.vector.`PathNode$LineTo`
import androidx.compose.ui.graphics.vector.`PathNode$MoveTo`
import androidx.compose.ui.graphics.vector.`PathNode$RelativeLineTo`
import androidx.compose.ui.input.nestedscroll.NestedScrollModifierKt
import androidx.compose.ui.layout.LayoutKt
import androidx.compose.ui.node.`ComposeUiNode$Companion`
import androidx.compose.ui.semantics.SemanticsConfiguration
import androidx.compose.ui.semantics.SemanticsPropertyKey
import androidx.compose.ui.text.input.GapBuffer
import androidx.emoji2.text.flatbuffer.MetadataList

import com.google.zxing.NotFoundException
import com.google.zxing.common.BitMatrix
import com.google.zxing.common.PerspectiveTransform
import com.huawei.hmf.tasks.Tasks
import com.huawei.hms.core.aidl.CodecLookup
import com.huawei.hms.push.r
import com.huawei.wisesecurity.ucs_credential.y

import java.io.IOException
import java.nio.ByteOrder
import java.nio.MappedByteBuffer
import java.util.ArrayList

import okhttp3.`Request$Builder`
import okhttp3.RequestBody

import ru.drarilix.catalog.app.`Controller$MainState`
import ru.drarilix.catalog.app.`MainActivity$onCreate$1`
import ru.drarilix.catalog.app.`PhoneUiKt$PhoneUi$4`
import ru.drarilix.catalog.app.catalog.`CatalogKt$Catalog$3$1`
import ru.drarilix.catalog.app.catalog.`CatalogKt$Groups$2`
import ru.drarilix.catalog.app.catalog.`CatalogKt$ParentItem$2`
import ru.drarilix.catalog.app.catalog.`CatalogKt$TopBar$1`
import ru.drarilix.catalog.app.catalog.State
import ru.drarilix.catalog.app.orders.`OrderKt$Info$2`
import ru.drarilix.catalog.app.orders.`OrderKt$Order$5$3$1$1`
import ru.drarilix.catalog.app.orders.`OrderKt$Order$6`
import ru.drarilix.catalog.app.orders.`OrderKt$Order$state$1$1`
import ru.drarilix.catalog.app.orders.`OrderKt$TopBar$2`
import ru.drarilix.catalog.app.profile.`SellerKt$Seller$5`
import ru.drarilix.catalog.huawei.R
import ru.drarilix.multiversion.Globals
import ru.drarilix.multiversion.database.DatabaseParams
import ru.drarilix.multiversion.dbobjects.Firm
import ru.drarilix.multiversion.dbobjects.GoodGroup
import ru.drarilix.multiversion.documents.DrariLixContext

@JvmField
var _addCircleOutline: ImageVector? = null

/**
 * Builds a dimensionX × dimensionY matrix by mapping the centre of each cell through the transform
 * and reading the image there. Any mapped point more than one pixel outside the image ends in
 * NotFoundException.
 */
@Throws(NotFoundException::class)
fun sampleGrid(image: BitMatrix, dimensionX: Int, dimensionY: Int, perspectiveTransform: PerspectiveTransform): BitMatrix {
    if (dimensionX <= 0 || dimensionY <= 0) {
        throw NotFoundException.INSTANCE
    }
    val bitMatrix = BitMatrix(dimensionX, dimensionY)
    // Points are stored as interleaved x,y pairs, two floats per column. For example, dimensionX
    // 21 gives 42 floats.
    val max = dimensionX * 2
    val points = FloatArray(max)
    for (row in 0 until dimensionY) {
        val rowCenter = row.toFloat() + 0.5f
        var x = 0
        while (x < max) {
            // x / 2 is the column index, so the pair at x = 6 is column 3 with centre 3.5.
            points[x] = (x / 2).toFloat() + 0.5f
            points[x + 1] = rowCenter
            x += 2
        }
        val transform = perspectiveTransform
        val a11 = transform.a11
        val a12 = transform.a12
        val a13 = transform.a13
        val a21 = transform.a21
        val a22 = transform.a22
        val a23 = transform.a23
        val a31 = transform.a31
        val a32 = transform.a32
        val a33 = transform.a33
        var offset = 0
        while (offset < max) {
            val pointX = points[offset]
            val pointY = points[offset + 1]
            // This is a projective divide. A zero denominator gives infinity or NaN, and toInt
            // turns these into Int.MAX_VALUE or 0, so infinity fails the bounds check below.
            val denominator = (a13 * pointX) + (a23 * pointY) + a33
            points[offset] = (((a11 * pointX) + (a21 * pointY)) + a31) / denominator
            points[offset + 1] = (((a12 * pointX) + (a22 * pointY)) + a32) / denominator
            offset += 2
        }
        // Points lying one pixel outside the image are moved back onto its border
        val width = image.width
        val height = image.height
        var nudged = true
        // This scan starts at the left end and continues only while each point it visits needed a
        // coordinate clamped. It stops after the first point that needed none, so interior points
        // are not checked here.
        for (index in 0 until max step 2) {
            if (!nudged) {
                break
            }
            val pointX = points[index].toInt()
            val pointY = points[index + 1].toInt()
            // toInt truncates toward zero, so an accepted x lies strictly between -2 and width +
            // 1. For example, with width 100, x = 100.7 truncates to 100 and is clamped to 99.
            if (pointX >= -1 && pointX <= width && pointY >= -1 && pointY <= height) {
                if (pointX == -1) {
                    points[index] = 0.0f
                    nudged = true
                } else if (pointX != width) {
                    nudged = false
                } else {
                    points[index] = (width - 1).toFloat()
                    nudged = true
                }
                if (pointY == -1) {
                    points[index + 1] = 0.0f
                    nudged = true
                } else if (pointY == height) {
                    points[index + 1] = (height - 1).toFloat()
                    nudged = true
                }
            } else {
                throw NotFoundException.INSTANCE
            }
        }
        // Performs the same check and clamp from the right end of the row, so both ends of the row
        // are covered.
        var nudgedBack = true
        var index = max - 2
        while (index >= 0 && nudgedBack) {
            val pointX = points[index].toInt()
            val pointY = points[index + 1].toInt()
            if (pointX >= -1 && pointX <= width && pointY >= -1 && pointY <= height) {
                if (pointX == -1) {
                    points[index] = 0.0f
                    nudgedBack = true
                } else if (pointX != width) {
                    nudgedBack = false
                } else {
                    points[index] = (width - 1).toFloat()
                    nudgedBack = true
                }
                if (pointY == -1) {
                    points[index + 1] = 0.0f
                    nudgedBack = true
                } else if (pointY == height) {
                    points[index + 1] = (height - 1).toFloat()
                    nudgedBack = true
                }
            } else {
                throw NotFoundException.INSTANCE
            }
            index -= 2
        }
        var column = 0
        while (column < max) {
            // Interior points were never bounds-checked. An out-of-range index from get is
            // therefore reported as NotFoundException, like the edge failures.
            try {
                if (image.get(points[column].toInt(), points[column + 1].toInt())) {
                    // column / 2 turns the pair offset back into the output x.
                    bitMatrix.set(column / 2, row)
                }
                column += 2
            } catch (e: ArrayIndexOutOfBoundsException) {
                throw NotFoundException.INSTANCE
            }
        }
    }
    return bitMatrix
}

fun read(buffer: MappedByteBuffer): MetadataList {
    var start = -1L
    // Works on a duplicate so the caller's buffer keeps its own position and byte order.
    val bb = buffer.duplicate()
    bb.order(ByteOrder.BIG_ENDIAN)
    // Skips the 4-byte sfntVersion at the start of the font's table directory.
    bb.position(bb.position() + 4)
    // The table count is an unsigned 16-bit value. The mask keeps 0xFFFF as 65535 instead of -1,
    // so a count that large fails the limit below rather than skipping the loop.
    val numberOfEntries: Int = bb.getShort().toInt() and 65535
    // A directory with more than 100 table records is rejected as unreadable and ends in the
    // IOException at the bottom.
    if (numberOfEntries <= 100) {
        // Skips searchRange, entrySelector and rangeShift, three 16-bit fields, so the next read
        // lands on the first table record.
        bb.position(bb.position() + 6)
        var i = 0
        while (true) {
            if (i >= numberOfEntries) {
                // -1 marks "no meta table". The check after the loop depends on this reset.
                start = -1L
                break
            }
            // Each table record is 16 bytes: tag, checksum (skipped), offset (kept, unsigned) and
            // length (skipped). All four fields must be consumed for the next record to line up.
            val tag: Int = bb.getInt()
            bb.position(bb.position() + 4)
            start = bb.getInt().toLong() and 4294967295L
            bb.position(bb.position() + 4)
            // 'meta' table
            if (1835365473 == tag) {
                break
            }
            i++
        }
        if (start != -1L) {
            // Moves to the absolute offset of the meta table. Relative arithmetic gives the same
            // result as setting the position directly.
            bb.position(bb.position() + (start - bb.position()).toInt())
            // Skips the meta header's version, flags and reserved 32-bit fields to reach the
            // data-map count.
            bb.position(bb.position() + 12)
            val imageListLength: Long = bb.getInt().toLong() and 4294967295L
            var j = 0L
            while (j < imageListLength) {
                val hash: Int = bb.getInt()
                val offset = bb.getInt().toLong() and 4294967295L
                // The data length is read only to advance to the next 12-byte map record.
                bb.getInt()
                // 'Emji' or 'emji' entry
                if (1164798569 == hash || 1701669481 == hash) {
                    // Data-map offsets are relative to the start of the meta table. For example,
                    // start 1000 and offset 64 put the payload at 1064.
                    bb.position((offset + start).toInt())
                    val metadataList = MetadataList()
                    // The payload is a little-endian flatbuffer, unlike the big-endian font
                    // tables. The switch only affects this duplicate.
                    bb.order(ByteOrder.LITTLE_ENDIAN)
                    // The root offset is stored relative to its own position, so it is added to
                    // the current position to find the table.
                    val pos: Int = bb.getInt(bb.position()) + bb.position()
                    metadataList.bb = bb
                    metadataList.bb_pos = pos
                    // The vtable sits at the table position minus the signed offset stored there.
                    metadataList.vtable_start = pos - bb.getInt(pos)
                    metadataList.vtable_size = bb.getShort(metadataList.vtable_start).toInt()
                    return metadataList
                }
                j++
            }
        }
        // Reached when there is no meta table or when it has no matching emoji entry.
        throw IOException("Cannot read metadata.")
    }
    throw IOException("Cannot read metadata.")
}

/**
 * Takes the Android context from Globals, so Globals.context must be set before this is called.
 */
fun load(dbParams: DatabaseParams, db: SQLiteDatabase, id: String): Firm {
    val context: Context = Globals.context
    return load(id, DrariLixContext(context, dbParams, db))
}

/**
 * Uses the first row Firms returns. With no ORDER BY, which row that is is not fixed. An empty
 * table yields Firm(dbParams, db).
 */
fun getDefault(dbParams: DatabaseParams, db: SQLiteDatabase): Firm {
    var firm = Firm(dbParams, db)
    val cursor = db.rawQuery("SELECT ID,DESCR FROM Firms", null)
    if (cursor.moveToNext()) {
        val id: String = cursor.getString(0)
        val description: String = cursor.getString(1)
        firm = Firm(dbParams, db, id, description)
    }
    cursor.close()
    return firm
}

/**
 * Only the first matching row is used. An unknown id yields a Firm with empty id and description
 * rather than null, so callers must check for that.
 */
fun load(id: String, contextDrariLix: DrariLixContext): Firm {
    val db = contextDrariLix.db
    val cursor = db.rawQuery("SELECT DESCR FROM Firms WHERE ID=?", arrayOf(id))
    val found = cursor.moveToNext()
    val dbParams = contextDrariLix.dbParams
    val firm: Firm
    if (found) {
        val description: String = cursor.getString(0)
        firm = Firm(dbParams, db, id, description)
    } else {
        firm = Firm(dbParams, db, "", "")
    }
    cursor.close()
    return firm
}

fun getOrNull(configuration: SemanticsConfiguration, key: SemanticsPropertyKey<*>): Any? {
    return configuration.props.get(key)
}

/**
 * Requires 0 <= origin <= fence <= array.size, with fence exclusive. origin > fence is checked
 * first so that its message names both values.
 */
fun spliterator(origin: Int, fence: Int, array: Array<out Any?>): GapBuffer {
    val length = array.size
    if (origin > fence) {
        throw ArrayIndexOutOfBoundsException(`Modifier$_CC`.m(origin, fence, "origin(", ") > fence(", ")"))
    }
    if (origin < 0) {
        throw ArrayIndexOutOfBoundsException(origin)
    }
    if (fence > length) {
        throw ArrayIndexOutOfBoundsException(fence)
    }
    return GapBuffer(array, origin, fence, 1040)
}

/**
 * Compose passes per-parameter change state in changed, three bits per slot. Slot 0 (0xe) tracks
 * contextDrariLix, then stateMain, sellerDoc, onNavigateBack and onNavigate. A slot value of 4 means
 * changed, 2 means unchanged, and 0 means the composer must compare the value itself.
 */
fun Catalog(
    changed: Int,
    composer: ComposerImpl,
    stateMain: MutableState<Any?>,
    sellerDoc: String?,
    onNavigateBack: () -> Any?,
    onNavigate: (Any?) -> Any?,
    contextDrariLix: DrariLixContext
) {
    composer.startRestartGroup(-1698356276)
    var dirty: Int
    if ((changed and 0xe) == 0) {
        dirty = (if (composer.changed(contextDrariLix)) 4 else 2) or changed
    } else {
        dirty = changed
    }
    if ((changed and 0x70) == 0) {
        dirty = dirty or (if (composer.changed(stateMain)) 32 else 16)
    }
    if ((changed and 0x380) == 0) {
        dirty = dirty or (if (composer.changed(sellerDoc)) 256 else 128)
    }
    if ((changed and 0x1c00) == 0) {
        dirty = dirty or (if (composer.changedInstance(onNavigateBack)) 2048 else 1024)
    }
    val dirtyAll = if ((changed and 0xe000) == 0) dirty or (if (composer.changedInstance(onNavigate)) 16384 else 8192) else dirty
    // 9362 = 2 + 16 + 128 + 1024 + 8192, which means every one of the five slots reports
    // unchanged. Only then may the body be skipped.
    if ((0xb6db and dirtyAll) == 9362 && composer.skipping) {
        composer.skipToGroupEnd()
    } else {
        // Nothing is shown until the database has been loaded
        val dbParams = (stateMain.value as `Controller$MainState`).dbParams
        // A null dbParams counts as not loaded, because its time is taken as 0.
        if ((if (dbParams != null) dbParams.lastLoadDate.time else 0L) == 0L) {
            // The early return still ends the restart group and registers a restart block, so this
            // function runs again when the state changes.
            val scope = composer.endRestartGroup()
            if (scope != null) {
                scope.block = `OrderKt$Order$6`(contextDrariLix, stateMain, sellerDoc, onNavigateBack, onNavigate, changed, 1)
            }
            return
        }
        // Keys and the save key both come from counterUpdate. Bumping the counter drops the saved
        // catalog State and rebuilds it through init.
        val keys = arrayOf<Any?>((stateMain.value as `Controller$MainState`).counterUpdate.toString())
        val saveKey = (stateMain.value as `Controller$MainState`).counterUpdate.toString()
        composer.startReplaceableGroup(130851961)
        val contextDirty = dirtyAll and 0xe
        val invalidState = ((dirtyAll and 0x380) == 256) or (contextDirty == 4)
        var stateFactory = composer.rememberedValue()
        val empty = `Composer$Companion`.Empty
        // The state factory is rebuilt on first composition or when sellerDoc (slot value 256) or
        // contextDrariLix (slot value 4) changed.
        if (invalidState || stateFactory === empty) {
            stateFactory = `OrderKt$Order$state$1$1`(sellerDoc, contextDrariLix)
            composer.updateRememberedValue(stateFactory)
        }
        val init = stateFactory as () -> Any?
        composer.end(false)
        @Suppress("UNCHECKED_CAST")
        val stateCatalog = RequestBody.rememberSaveable(keys, null, saveKey, init, composer, 2) as MutableState<Any?>
        val parents = (stateCatalog.value as State).parents
        val current = (stateCatalog.value as State).current
        val items = (stateCatalog.value as State).items
        composer.startReplaceableGroup(130852572)
        val changedState = (contextDirty == 4) or composer.changed(stateCatalog)
        val backDirty = dirtyAll and 0x1c00
        // The back callback is recreated when the context, the state object or onNavigateBack
        // changes. Otherwise it would keep stale captures.
        val invalidBack = changedState or (backDirty == 2048)
        var onBack = composer.rememberedValue()
        if (invalidBack || onBack === empty) {
            onBack = `OrderKt$Order$5$3$1$1`(contextDrariLix, stateCatalog, onNavigateBack, 1)
            composer.updateRememberedValue(onBack)
        }
        val onBackClick = onBack as () -> Any?
        composer.end(false)
        composer.startReplaceableGroup(130852740)
        // Follows the same rule as the back callback, with onNavigate in place of onNavigateBack.
        val invalidSelect = (contextDirty == 4) or composer.changed(stateCatalog) or ((dirtyAll and 0xe000) == 16384)
        var onSelect = composer.rememberedValue()
        if (invalidSelect || onSelect === empty) {
            onSelect = `CatalogKt$Catalog$3$1`(contextDrariLix, stateCatalog, onNavigate, 0)
            composer.updateRememberedValue(onSelect)
        }
        val onSelectClick = onSelect as (Any?) -> Any?
        composer.end(false)
        Groups(parents, current, items, onBackClick, onSelectClick, composer, 520)
        // The back handler is registered only while parents is non-empty.
        if ((stateCatalog.value as State).parents.isNotEmpty()) {
            composer.startReplaceableGroup(130852976)
            val contextChanged = contextDirty == 4
            val invalidHandler = composer.changed(stateCatalog) or contextChanged or (backDirty == 2048)
            var handler = composer.rememberedValue()
            if (invalidHandler || handler === empty) {
                handler = `OrderKt$Order$5$3$1$1`(contextDrariLix, stateCatalog, onNavigateBack, 2)
                composer.updateRememberedValue(handler)
            }
            val onBackPressed = handler as () -> Any?
            composer.end(false)
            y.BackHandler(false, onBackPressed, composer, 0, 1)
        }
    }
    val scope = composer.endRestartGroup()
    if (scope != null) {
        scope.block = `OrderKt$Order$6`(contextDrariLix, stateMain, sellerDoc, onNavigateBack, onNavigate, changed, 2)
    }
}

fun Groups(
    parents: Array<GoodGroup>?,
    current: GoodGroup?,
    items: Array<GoodGroup>?,
    onBack: (() -> Any?)?,
    onSelect: ((Any?) -> Any?)?,
    composer: ComposerImpl,
    changed: Int
) {
    composer.startRestartGroup(-1070931974)
    composer.startReplaceableGroup(773894976)
    composer.startReplaceableGroup(-492369756)
    val remembered = composer.rememberedValue()
    // The composition-bound coroutine scope is created once, on first composition, and reused
    // afterwards.
    val scopeHolder = if (remembered === `Composer$Companion`.Empty)
        `BackEventCompat$$ExternalSyntheticOutline0`.m(Updater.createCompositionCoroutineScope(composer), composer)
    else remembered
    composer.end(false)
    val coroutineScope = (scopeHolder as CompositionScopedCoroutineScopeCanceller).coroutineScope
    composer.end(false)
    val scrollBehavior = CardKt.enterAlwaysScrollBehavior(null, composer, 15)
    val modifier = NestedScrollModifierKt.nestedScroll(
        `Modifier$Companion`.`$$INSTANCE`,
        scrollBehavior.tags as `EnterAlwaysScrollBehavior$nestedScrollConnection$1`,
        null
    )
    val localColorScheme = ColorSchemeKt.LocalColorScheme
    val surface = (composer.consume(localColorScheme) as ColorScheme).surface
    val onSurface = (composer.consume(localColorScheme) as ColorScheme).onSurface
    ScaffoldKt.Scaffold_TvnljyQ(
        modifier,
        ThreadMap_jvmKt.composableLambda(composer, 533174198, `MainActivity$onCreate$1`(scrollBehavior, current, onBack, 6)),
        null, null, null, 0, surface, onSurface, null,
        ThreadMap_jvmKt.composableLambda(composer, 1831256395, `CatalogKt$Groups$2`(parents, current, items, coroutineScope, onSelect)),
        composer, 805306416, 316
    )
    val scope = composer.endRestartGroup()
    if (scope != null) {
        scope.block = `PhoneUiKt$PhoneUi$4`(parents as Any?, current as Any?, items as Any?, onBack, onSelect, changed, 2)
    }
}

fun `_access$CatalogItem`(modifier: Modifier, group: GoodGroup, composer: ComposerImpl, changed: Int) {
    composer.startRestartGroup(-855211902)
    val dirty = if ((changed and 0xe) == 0) {
        (if (composer.changed(modifier)) 4 else 2) or changed
    } else {
        changed
    }
    // 18 = 2 + 16, meaning both modifier and group report unchanged.
    if (((if ((changed and 0x70) == 0) dirty or (if (composer.changed(group)) 32 else 16) else dirty) and 0x5b) == 18 && composer.skipping) {
        composer.skipToGroupEnd()
    } else {
        val fillMaxWidth = SizeKt.FillWholeMaxWidth
        val rowModifier = SizeKt.height_3ABfNKs(modifier.then(fillMaxWidth), 56f)
        val vertical = `Alignment$Companion`.CenterVertically
        composer.startReplaceableGroup(693286680)
        val measurePolicy = RowKt.rowMeasurePolicy(Arrangement.Start, vertical, composer)
        composer.startReplaceableGroup(-1323940314)
        val compoundKeyHash = composer.compoundKeyHash
        val localMap = composer.currentCompositionLocalScope()
        val constructor = `ComposeUiNode$Companion`.Constructor
        val materializer = LayoutKt.modifierMaterializerOf(rowModifier)
        if (composer.applier !is Applier<*>) {
            Updater.invalidApplier()
            throw NullPointerException()
        }
        composer.startReusableNode()
        if (composer.inserting) {
            composer.createNode(constructor)
        } else {
            composer.useNode()
        }
        Updater.set_impl(composer, measurePolicy, `ComposeUiNode$Companion`.SetMeasurePolicy)
        Updater.set_impl(composer, localMap, `ComposeUiNode$Companion`.SetResolvedCompositionLocals)
        val setCompositeKeyHash = `ComposeUiNode$Companion`.SetCompositeKeyHash
        // The composite key hash is written only on insertion or when it differs from the
        // remembered one.
        if (composer.inserting || composer.rememberedValue() != compoundKeyHash) {
            `BackEventCompat$$ExternalSyntheticOutline0`.m(compoundKeyHash, composer, compoundKeyHash, setCompositeKeyHash)
        }
        `BackEventCompat$$ExternalSyntheticOutline0`.m(0, materializer, SkippableUpdater(composer), composer, 2058660585)
        val text = group.Descr
        val companion = `Modifier$Companion`.`$$INSTANCE`
        if (!(1.0f > 0.0)) {
            val message = StringBuilder("invalid weight ").append(1.0f).append("; must be greater than zero")
                .toString()
            throw IllegalArgumentException(message.toString())
        }
        val weighted = fillMaxWidth.then(LayoutWeightElement(r.coerceAtMost(1.0f, Float.MAX_VALUE), true))
        val zero = 0f
        TextKt.Text__4IGK_g(text, OffsetKt.padding_qDBjuR0(weighted, 48f, zero, zero, zero), 0L, 0L, null, null, null, 0L, null,
            null, 0L, 0, false, 2, 0, null, null, composer, 0, 3072, 122876)
        composer.startReplaceableGroup(-1768201206)
        // The chevron is drawn only when hasItems() returns false.
        if (!group.hasItems()) {
            val iconModifier = OffsetKt.`padding_VpY3zN4$default`(companion, 8f, 0.0f, 2)
            // The chevron icon is built on first use and cached in CodecLookup._chevronRight, so
            // later rows reuse the same vector.
            var vector = CodecLookup._chevronRight
            if (vector == null) {
                val builder = `ImageVector$Builder`("Outlined.ChevronRight", 24.0f, 24.0f, 24.0f,
                    24.0f, 0L, 0, false, 96)
                val fill = SolidColor(Color.Black)
                val path = ArrayList<Any>(32)
                path.add(`PathNode$MoveTo`(10.0f, 6.0f))
                path.add(`PathNode$LineTo`(8.59f, 7.41f))
                path.add(`PathNode$LineTo`(13.17f, 12.0f))
                path.add(`PathNode$RelativeLineTo`(-4.58f, 4.59f))
                path.add(`PathNode$LineTo`(10.0f, 18.0f))
                path.add(`PathNode$RelativeLineTo`(6.0f, -6.0f))
                path.add(`PathNode$RelativeLineTo`(-6.0f, -6.0f))
                path.add(`PathNode$Close`.INSTANCE)
                `ImageVector$Builder`.`addPath_oIyEayM$default`(builder, path, fill)
                vector = builder.build()
                CodecLookup._chevronRight = vector
            }
            IconKt.Icon_ww6aTOc(vector, group.Descr, iconModifier,
                Color.`copy_wmQWz5c$default`((composer.consume(ColorSchemeKt.LocalColorScheme) as ColorScheme).onBackground, 0.5f),
                composer, 384, 0)
        }
        `BackEventCompat$$ExternalSyntheticOutline0`.m(composer, false, false, true, false)
        composer.end(false)
    }
    val scope = composer.endRestartGroup()
    if (scope != null) {
        scope.block = `CatalogKt$ParentItem$2`(modifier, group, changed, 1)
    }
}

fun `_access$CurrentItem`(group: GoodGroup, composer: ComposerImpl, changed: Int) {
    composer.startRestartGroup(-533707709)
    // 2 in the single slot means group is unchanged.
    if (((if ((changed and 0xe) == 0) (if (composer.changed(group)) 4 else 2) or changed else changed) and 0xb) == 2 && composer.skipping) {
        composer.skipToGroupEnd()
    } else {
        val companion = `Modifier$Companion`.`$$INSTANCE`
        val rowModifier = SizeKt.height_3ABfNKs(SizeKt.FillWholeMaxWidth, 48f)
        val vertical = `Alignment$Companion`.CenterVertically
        composer.startReplaceableGroup(693286680)
        val measurePolicy = RowKt.rowMeasurePolicy(Arrangement.Start, vertical, composer)
        composer.startReplaceableGroup(-1323940314)
        val compoundKeyHash = composer.compoundKeyHash
        val localMap = composer.currentCompositionLocalScope()
        val constructor = `ComposeUiNode$Companion`.Constructor
        val materializer = LayoutKt.modifierMaterializerOf(rowModifier)
        if (composer.applier !is Applier<*>) {
            Updater.invalidApplier()
            throw NullPointerException()
        }
        composer.startReusableNode()
        if (composer.inserting) {
            composer.createNode(constructor)
        } else {
            composer.useNode()
        }
        Updater.set_impl(composer, measurePolicy, `ComposeUiNode$Companion`.SetMeasurePolicy)
        Updater.set_impl(composer, localMap, `ComposeUiNode$Companion`.SetResolvedCompositionLocals)
        val setCompositeKeyHash = `ComposeUiNode$Companion`.SetCompositeKeyHash
        if (composer.inserting || composer.rememberedValue() != compoundKeyHash) {
            `BackEventCompat$$ExternalSyntheticOutline0`.m(compoundKeyHash, composer, compoundKeyHash, setCompositeKeyHash)
        }
        `BackEventCompat$$ExternalSyntheticOutline0`.m(0, materializer, SkippableUpdater(composer), composer, 2058660585)
        val text = group.Descr
        val zero = 0f
        TextKt.Text__4IGK_g(text, OffsetKt.padding_qDBjuR0(companion, 24f, zero, zero, zero), 0L, 0L, null, null, null, 0L, null,
            null, 0L, 0, false, 2, 0, null, null, composer, 48, 3072, 122876)
        `BackEventCompat$$ExternalSyntheticOutline0`.m(composer, false, true, false, false)
    }
    val scope = composer.endRestartGroup()
    if (scope != null) {
        scope.block = `OrderKt$Info$2`(changed, 12, group)
    }
}

fun `_access$ParentItem`(modifier: Modifier, group: GoodGroup, composer: ComposerImpl, changed: Int) {
    composer.startRestartGroup(188399221)
    val dirty = if ((changed and 0xe) == 0) {
        (if (composer.changed(modifier)) 4 else 2) or changed
    } else {
        changed
    }
    if (((if ((changed and 0x70) == 0) dirty or (if (composer.changed(group)) 32 else 16) else dirty) and 0x5b) == 18 && composer.skipping) {
        composer.skipToGroupEnd()
    } else {
        val rowModifier = SizeKt.height_3ABfNKs(modifier.then(SizeKt.FillWholeMaxWidth), 48f)
        val vertical = `Alignment$Companion`.CenterVertically
        composer.startReplaceableGroup(693286680)
        val measurePolicy = RowKt.rowMeasurePolicy(Arrangement.Start, vertical, composer)
        composer.startReplaceableGroup(-1323940314)
        val compoundKeyHash = composer.compoundKeyHash
        val localMap = composer.currentCompositionLocalScope()
        val constructor = `ComposeUiNode$Companion`.Constructor
        val materializer = LayoutKt.modifierMaterializerOf(rowModifier)
        if (composer.applier !is Applier<*>) {
            Updater.invalidApplier()
            throw NullPointerException()
        }
        composer.startReusableNode()
        if (composer.inserting) {
            composer.createNode(constructor)
        } else {
            composer.useNode()
        }
        Updater.set_impl(composer, measurePolicy, `ComposeUiNode$Companion`.SetMeasurePolicy)
        Updater.set_impl(composer, localMap, `ComposeUiNode$Companion`.SetResolvedCompositionLocals)
        val setCompositeKeyHash = `ComposeUiNode$Companion`.SetCompositeKeyHash
        if (composer.inserting || composer.rememberedValue() != compoundKeyHash) {
            `BackEventCompat$$ExternalSyntheticOutline0`.m(compoundKeyHash, composer, compoundKeyHash, setCompositeKeyHash)
        }
        `BackEventCompat$$ExternalSyntheticOutline0`.m(0, materializer, SkippableUpdater(composer), composer, 2058660585)
        // The chevron icon is built on first use and cached in Tasks._chevronLeft for reuse.
        var vector = Tasks._chevronLeft
        if (vector == null) {
            val builder = `ImageVector$Builder`("Outlined.ChevronLeft", 24.0f, 24.0f, 24.0f,
                24.0f, 0L, 0, false, 96)
            val fill = SolidColor(Color.Black)
            val path = ArrayList<Any>(32)
            path.add(`PathNode$MoveTo`(15.41f, 7.41f))
            path.add(`PathNode$LineTo`(14.0f, 6.0f))
            path.add(`PathNode$RelativeLineTo`(-6.0f, 6.0f))
            path.add(`PathNode$RelativeLineTo`(6.0f, 6.0f))
            path.add(`PathNode$RelativeLineTo`(1.41f, -1.41f))
            path.add(`PathNode$LineTo`(10.83f, 12.0f))
            path.add(`PathNode$RelativeLineTo`(4.58f, -4.59f))
            path.add(`PathNode$Close`.INSTANCE)
            `ImageVector$Builder`.`addPath_oIyEayM$default`(builder, path, fill)
            vector = builder.build()
            Tasks._chevronLeft = vector
        }
        val description = group.Descr
        val companion = `Modifier$Companion`.`$$INSTANCE`
        IconKt.Icon_ww6aTOc(vector, description, companion,
            Color.`copy_wmQWz5c$default`((composer.consume(ColorSchemeKt.LocalColorScheme) as ColorScheme).onBackground, 0.38f),
            composer, 384, 0)
        TextKt.Text__4IGK_g(group.Descr, companion, 0L, 0L, null, null, null, 0L, null, null, 0L, 0, false, 2, 0,
            null, null, composer, 48, 3072, 122876)
        `BackEventCompat$$ExternalSyntheticOutline0`.m(composer, false, true, false, false)
    }
    val scope = composer.endRestartGroup()
    if (scope != null) {
        scope.block = `CatalogKt$ParentItem$2`(modifier, group, changed, 0)
    }
}

fun `_access$TopBar`(
    scrollBehavior: `Request$Builder`,
    group: GoodGroup?,
    onBack: (() -> Any?)?,
    composer: ComposerImpl,
    changed: Int
) {
    composer.startRestartGroup(722719735)
    var dirty: Int
    if ((changed and 0xe) == 0) {
        dirty = (if (composer.changed(scrollBehavior)) 4 else 2) or changed
    } else {
        dirty = changed
    }
    if ((changed and 0x70) == 0) {
        dirty = dirty or (if (composer.changed(group)) 32 else 16)
    }
    if ((changed and 0x380) == 0) {
        dirty = dirty or (if (composer.changedInstance(onBack)) 256 else 128)
    }
    // 146 = 2 + 16 + 128: all three slots report unchanged.
    if ((dirty and 0x2db) == 146 && composer.skipping) {
        composer.skipToGroupEnd()
    } else {
        AppBarKt.TopAppBar(ThreadMap_jvmKt.composableLambda(composer, -1158939205, `CatalogKt$TopBar$1`(group, 0)),
            null, ThreadMap_jvmKt.composableLambda(composer, -1865535811, `OrderKt$TopBar$2`(onBack, 1)), null,
            null, null, scrollBehavior, composer, ((dirty shl 18) and 0x380000) or 0x186, 58)
    }
    val scope = composer.endRestartGroup()
    if (scope != null) {
        scope.block = `SellerKt$Seller$5`(scrollBehavior, group, onBack, changed, 12)
    }
}

/**
 * With no parent left, this hands control to onNavigateBack. Otherwise it steps up to the last
 * parent and reloads that parent's child groups and ancestor chain.
 */
fun `_access$goBack`(contextDrariLix: DrariLixContext, stateCatalog: MutableState<Any?>, onNavigateBack: () -> Any?) {
    val parent = (stateCatalog.value as State).parents.lastOrNull()
    if (parent == null) {
        onNavigateBack.invoke()
    } else {
        val value = stateCatalog.value as State
        val dbModel = contextDrariLix.dbModel
        // dbModel must be a ru.belrorex DbModel here. Any other type throws ClassCastException.
        val groups = (dbModel as ru.belrorex.database.DbModel).getGroups(parent.Id)
        stateCatalog.value = State.`copy$default`(value, parent, getParents(contextDrariLix, parent), groups)
    }
}

/**
 * A void group gets an empty chain. Any other group gets a synthetic first entry titled with
 * main_menu and an empty id. For example, getGroupParents returning [A, B] yields [main menu, A,
 * B].
 */
fun getParents(contextDrariLix: DrariLixContext, current: GoodGroup): Array<GoodGroup> {
    val parents = (contextDrariLix.dbModel as ru.belrorex.database.DbModel).getGroupParents(current)
    return if (current.isVoid()) {
        arrayOf()
    } else {
        val title: String = contextDrariLix.context.getString(R.string.main_menu)
        arrayOf(GoodGroup(contextDrariLix.dbParams, contextDrariLix.db, "", title)) + parents
    }
}
