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
 * Library code moved out of AllItemsGridContent.kt, where the optimiser had merged it into the
 * app's grid-content lambda: compose-runtime's Recomposer frame (send the frame, recompose, apply
 * the changes). The library supplies it; nothing in the app calls it, and it uses its internals.
 */
class AllItemsGridContentLibrary(
    private val stateAdapter: Any?,
    private val adapterDelegate: Any?,
    private val stateSizeImage: Any?,
    private val shoppingCart: Any?,
    private val scope: Any?,
    private val contextDrariLix: Any?,
    private val onSetShoppingCart: Any?,
    private val onItemClicked: Any?,
) : Function1<Any?, Unit> {
    @Suppress("UNCHECKED_CAST")
    override fun invoke(p1: Any?) {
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
