package ru.drarilix.catalog.app.mainpage

import android.os.Trace
import androidx.compose.foundation.lazy.grid.LazyGridScope
import androidx.compose.runtime.CompositionImpl
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.Recomposer
import androidx.compose.runtime.`Recomposer$runRecomposeAndApplyChanges$2`
import androidx.compose.runtime.collection.IdentityArraySet
import androidx.compose.runtime.internal.composableLambdaInstance
import androidx.compose.runtime.snapshots.Snapshot
import androidx.compose.runtime.snapshots.currentSnapshot
import kotlinx.coroutines.CoroutineScope
import ru.drarilix.catalog.app.Controller.ShoppingCart
import ru.drarilix.multiversion.dbobjects.Good
import ru.drarilix.multiversion.dbobjects.GoodUnit
import ru.drarilix.multiversion.documents.DrariLixContext
import ru.belrorex.database.DbModel
import ru.belrorex.database.LazyAdapter

/**
 * Two unrelated lambdas share this class. Id 0 fills the lazy grid; id 1 runs one frame of
 * recomposition. The fields are reused untyped for each id, so each constructor's assignments must
 * match the casts in invoke.
 */
class AllItemsGridContent : Function1<Any?, Unit> {

    private var classId: Int = 0

    private var stateAdapter: Any? = null
    private var adapterDelegate: Any? = null
    private var stateSizeImage: Any? = null
    private var shoppingCart: Any? = null
    private var scope: Any? = null
    private var contextDrariLix: Any? = null
    private var onSetShoppingCart: Any? = null
    private var onItemClicked: Any? = null

    constructor(
        stateAdapter: MutableState<LazyAdapter?>,
        scope: CoroutineScope,
        adapterDelegate: MutableState<LazyAdapter?>,
        contextDrariLix: DrariLixContext,
        stateSizeImage: MutableState<Int>,
        shoppingCart: MutableState<ShoppingCart>,
        onSetShoppingCart: (itemInfo: DbModel.ItemInfo, unit: GoodUnit?, count: Double) -> Unit,
        onItemClicked: (good: Good?) -> Unit
    ) {
        this.classId = 0
        this.stateAdapter = stateAdapter
        this.scope = scope
        this.adapterDelegate = adapterDelegate
        this.contextDrariLix = contextDrariLix
        this.stateSizeImage = stateSizeImage
        this.shoppingCart = shoppingCart
        this.onSetShoppingCart = onSetShoppingCart
        this.onItemClicked = onItemClicked
    }

    constructor(
        recomposer: Recomposer,
        modifiedValues: IdentityArraySet<Any>,
        alreadyComposed: IdentityArraySet<CompositionImpl>,
        toRecompose: MutableList<CompositionImpl>,
        toInsert: MutableList<Any?>,
        toLateApply: MutableSet<CompositionImpl>,
        toApply: MutableList<CompositionImpl>,
        toComplete: MutableSet<CompositionImpl>
    ) {
        // For id 1 the field names don't describe the contents; the casts under the else branch
        // give each field's real type.
        this.classId = 1
        this.stateAdapter = recomposer
        this.adapterDelegate = modifiedValues
        this.stateSizeImage = alreadyComposed
        this.shoppingCart = toRecompose
        this.scope = toInsert
        this.contextDrariLix = toLateApply
        this.onSetShoppingCart = toApply
        this.onItemClicked = toComplete
    }

    @Suppress("UNCHECKED_CAST")
    override fun invoke(p1: Any?) {
        when(classId) {
            0   -> {
                p1 as LazyGridScope
                // Added before the adapter's items, so the header takes index 0 and spans the
                // whole line.
                p1.item(
                    span = AllItemsSpan,
                    content = `ComposableSingletons$AllItemsKt`.lambda_1
                )
                // The adapter comes from adapterDelegate, while stateAdapter is handed to
                // renderItems separately.
                val lazyAdapter: LazyAdapter? = (adapterDelegate as MutableState<*>).value as LazyAdapter?
                val onSetShoppingCart: (itemInfo: DbModel.ItemInfo, unit: GoodUnit?, count: Double) -> Unit = onSetShoppingCart as Function3<DbModel.ItemInfo, GoodUnit?, Double, Unit>
                val onItemClicked: (good: Good?) -> Unit = onItemClicked as (Good?) -> Unit
                val contextDrariLix: DrariLixContext = contextDrariLix as DrariLixContext
                val stateSizeImage: MutableState<Int> = stateSizeImage as MutableState<Int>
                val shoppingCart: MutableState<ShoppingCart> = shoppingCart as MutableState<ShoppingCart>
                // classId 0 selects the grid cell layout.
                val allItemsCellContent: AllItemsCellContent = AllItemsCellContent(
                    classId = 0,
                    contextDrariLix = contextDrariLix,
                    stateSizeImage = stateSizeImage,
                    shoppingCart = shoppingCart,
                    onSetShoppingCart = onSetShoppingCart,
                    onItemClicked = onItemClicked
                )
                // The fixed key and tracked flag let the cell lambda keep one identity across
                // recompositions.
                val composableLambdaImpl = composableLambdaInstance(
                    key = -1647276456,
                    tracked = true,
                    block = allItemsCellContent
                )
                p1.renderItems(
                    lazyAdapter,
                    stateAdapter as MutableState<LazyAdapter?>,
                    scope as CoroutineScope,
                    composableLambdaImpl
                )
            }

            else -> {
                // Frame callback: send the animation frame, then recompose and apply pending changes
                val frameTime: Long = (p1 as Number).toLong()
                val recomposer: Recomposer = stateAdapter as Recomposer
                // The frame clock ticks only when something waits for a frame. Apply notifications
                // follow, so state written by animations is seen by the recompose below.
                if (recomposer.hasBroadcastFrameClockAwaiters) {
                    Trace.beginSection("Recomposer:animation")
                    try {
                        recomposer.broadcastFrameClock.sendFrame(frameTime)
                        Snapshot.sendApplyNotifications()
                    } finally {
                        Trace.endSection()
                    }
                }
                val modifiedValues = adapterDelegate as IdentityArraySet<Any>
                val alreadyComposed = stateSizeImage as IdentityArraySet<CompositionImpl>
                val toRecompose = shoppingCart as MutableList<CompositionImpl>
                val toInsert = scope as MutableList<Any?>
                val toLateApply = contextDrariLix as MutableSet<CompositionImpl>
                val toApply = onSetShoppingCart as MutableList<CompositionImpl>
                val toComplete = onItemClicked as MutableSet<CompositionImpl>
                Trace.beginSection("Recomposer:recompose")
                try {
                    // Pending composer modifications are recorded before the invalidations are
                    // collected.
                    recomposer.recordComposerModifications()
                    // Invalidations are copied and cleared under one lock, so none added between
                    // the copy and the clear are lost.
                    synchronized(recomposer.stateLock) {
                        val compositionInvalidations = recomposer.compositionInvalidations
                        for (i in 0 until compositionInvalidations.size) {
                            toRecompose.add(compositionInvalidations[i] as CompositionImpl)
                        }
                        recomposer.compositionInvalidations.clear()
                    }
                    // The scratch sets start empty for this frame.
                    modifiedValues.clear()
                    alreadyComposed.clear()
                    // Loops until nothing needs recomposing or inserting, then applies the changes
                    // and ends the frame.
                    while (true) {
                        if (toRecompose.isEmpty() && toInsert.isEmpty()) {
                            if (toApply.isNotEmpty()) {
                                try {
                                    for (i in 0 until toApply.size) {
                                        // Every composition is queued for completion before any of
                                        // them applies its changes.
                                        toComplete.add(toApply[i])
                                    }
                                    for (i in 0 until toApply.size) {
                                        toApply[i].applyChanges()
                                    }
                                } catch (e: Exception) {
                                    // On failure the error is reported, all scratch collections
                                    // are reset and the frame ends here.
                                    recomposer.processCompositionError(e)
                                    `Recomposer$runRecomposeAndApplyChanges$2`.`_access$invokeSuspend$clearRecompositionState`(
                                        toRecompose, toInsert, toApply, toLateApply, toComplete, modifiedValues, alreadyComposed
                                    )
                                    break
                                } finally {
                                    // toApply is cleared even after an error.
                                    toApply.clear()
                                }
                            }
                            // Late changes run only after all normal changes of this frame are
                            // applied.
                            if (toLateApply.isNotEmpty()) {
                                try {
                                    toComplete.addAll(toLateApply)
                                    for (composition in toLateApply) {
                                        composition.applyLateChanges()
                                    }
                                } catch (e: Exception) {
                                    recomposer.processCompositionError(e)
                                    `Recomposer$runRecomposeAndApplyChanges$2`.`_access$invokeSuspend$clearRecompositionState`(
                                        toRecompose, toInsert, toApply, toLateApply, toComplete, modifiedValues, alreadyComposed
                                    )
                                    break
                                } finally {
                                    toLateApply.clear()
                                }
                            }
                            // changesApplied runs only after both apply passes.
                            if (toComplete.isNotEmpty()) {
                                try {
                                    for (composition in toComplete) {
                                        composition.changesApplied()
                                    }
                                } catch (e: Exception) {
                                    recomposer.processCompositionError(e)
                                    `Recomposer$runRecomposeAndApplyChanges$2`.`_access$invokeSuspend$clearRecompositionState`(
                                        toRecompose, toInsert, toApply, toLateApply, toComplete, modifiedValues, alreadyComposed
                                    )
                                    break
                                } finally {
                                    toComplete.clear()
                                }
                            }
                            synchronized(recomposer.stateLock) {
                                // State is derived again after applying, under the lock.
                                recomposer.deriveStateLocked()
                            }
                            currentSnapshot().notifyObjectsInitialized()
                            alreadyComposed.clear()
                            modifiedValues.clear()
                            recomposer.compositionsRemoved = null
                            break
                        }
                        try {
                            for (i in 0 until toRecompose.size) {
                                val composition = toRecompose[i]
                                // Marked as composed before recomposing, so the observer scan
                                // below won't queue it again in this frame.
                                alreadyComposed.add(composition)
                                // A non-null result means the composition has changes to apply.
                                val recomposed = recomposer.performRecompose(composition, modifiedValues) as CompositionImpl?
                                if (recomposed != null) {
                                    toApply.add(recomposed)
                                }
                            }
                        } catch (e: Exception) {
                            recomposer.processCompositionError(e, null, true)
                            `Recomposer$runRecomposeAndApplyChanges$2`.`_access$invokeSuspend$clearRecompositionState`(
                                toRecompose, toInsert, toApply, toLateApply, toComplete, modifiedValues, alreadyComposed
                            )
                            break
                        } finally {
                            toRecompose.clear()
                        }
                        // Values changed during recompose invalidate other known compositions that
                        // read them. Those are recomposed on the next pass of the loop.
                        if (modifiedValues.isNotEmpty()) {
                            synchronized(recomposer.stateLock) {
                                val knownCompositions = recomposer.knownCompositions
                                for (i in 0 until knownCompositions.size) {
                                    val composition = knownCompositions[i] as CompositionImpl
                                    if (!alreadyComposed.contains(composition) && composition.observesAnyOf(modifiedValues)) {
                                        toRecompose.add(composition)
                                    }
                                }
                            }
                        }
                        // Inserts run only when no recomposition is pending. An insert can create
                        // more inserts, so the queue is refilled until it is empty.
                        if (toRecompose.isEmpty()) {
                            try {
                                `Recomposer$runRecomposeAndApplyChanges$2`.`_access$invokeSuspend$fillToInsert`(toInsert, recomposer)
                                while (toInsert.isNotEmpty()) {
                                    // Compositions that received inserted values get their late
                                    // changes applied later in this frame.
                                    toLateApply.addAll(recomposer.performInsertValues(toInsert, modifiedValues) as Iterable<CompositionImpl>)
                                    `Recomposer$runRecomposeAndApplyChanges$2`.`_access$invokeSuspend$fillToInsert`(toInsert, recomposer)
                                }
                            } catch (e: Exception) {
                                recomposer.processCompositionError(e, null, true)
                                `Recomposer$runRecomposeAndApplyChanges$2`.`_access$invokeSuspend$clearRecompositionState`(
                                    toRecompose, toInsert, toApply, toLateApply, toComplete, modifiedValues, alreadyComposed
                                )
                                break
                            }
                        }
                    }
                } finally {
                    Trace.endSection()
                }
            }
        }
    }
}
