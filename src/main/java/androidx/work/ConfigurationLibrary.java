package androidx.work;

import androidx.compose.foundation.BorderStroke;
import androidx.compose.foundation.CanvasKt$Canvas$1;
import androidx.compose.foundation.lazy.layout.LazyLayoutItemProvider;
import androidx.compose.material3.CardColors;
import androidx.compose.material3.CardElevation;
import androidx.compose.material3.CardKt;
import androidx.compose.material3.ColorScheme;
import androidx.compose.material3.ColorSchemeKt;
import androidx.compose.material3.ShapesKt;
import androidx.compose.material3.tokens.FilledCardTokens;
import androidx.compose.material3.tokens.OutlinedCardTokens;
import androidx.compose.runtime.ComposerImpl;
import androidx.compose.runtime.RecomposeScopeImpl;
import androidx.compose.runtime.internal.ComposableLambdaImpl;
import androidx.compose.runtime.internal.ThreadMap_jvmKt;
import androidx.compose.runtime.saveable.SaveableStateHolder;
import androidx.compose.ui.Modifier;
import androidx.compose.ui.Modifier$Companion;
import androidx.compose.ui.graphics.Shape;
import androidx.compose.ui.graphics.vector.ImageVector;
import androidx.navigation.compose.NavHostKt$NavHost$6;

import com.huawei.hms.locationSdk.l0;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.CoroutineContext;
import kotlin.coroutines.intrinsics.CoroutineSingletons;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Intrinsics;
import kotlin.math.MathKt;

import kotlinx.coroutines.CancellableContinuationImpl;
import kotlinx.coroutines.Job$Key;
import kotlinx.coroutines.channels.ChannelCoroutine;
import kotlinx.coroutines.channels.ProduceKt$awaitClose$1;
import kotlinx.coroutines.channels.ProducerScope;

import org.json.JSONObject;

import ru.drarilix.catalog.app.orders.OrderKt$Items$1$1$2;
import ru.drarilix.catalog.ui.material3.MaterialCardBody;
import ru.drarilix.catalog.ui.material3.MaterialCardRestart;
import ru.drarilix.common.ui.FieldKt$NumberInfoField$3;
import ru.drarilix.print.fr_driver.webkassa.WKSettings;

/**
 * Library code moved here out of AppConfigurationKt.java: Compose's LazyLayout SkippableItem,
 * WorkManager's default executor and coroutines' awaitClose. It stays out of the build.
 */
public abstract class ConfigurationLibrary {
    public static final void _access$SkippableItem_JVlU9Rs(LazyLayoutItemProvider itemProvider,
            Object saveableStateHolder, int index, Object key, ComposerImpl composer, int changed) {
        composer.startRestartGroup(1439843069);
        int dirty;
        // The index is compared by value, so a moved item with the same key is still recomposed.
        if ((changed & 0xe) == 0) {
            dirty = (composer.changed(itemProvider) ? 4 : 2) | changed;
        } else {
            dirty = changed;
        }
        if ((changed & 0x70) == 0) {
            dirty |= composer.changed(saveableStateHolder) ? 32 : 16;
        }
        if ((changed & 0x380) == 0) {
            dirty |= composer.changed(index) ? 256 : 128;
        }
        if ((changed & 0x1c00) == 0) {
            dirty |= composer.changed(key) ? 2048 : 1024;
        }
        // All four parameters must report unchanged before the item is skipped.
        if ((dirty & 0x16db) == 1170 && composer.getSkipping()) {
            composer.skipToGroupEnd();
        } else {
            ((SaveableStateHolder) saveableStateHolder)
                    .SaveableStateProvider(key,
                    ThreadMap_jvmKt.composableLambda(composer, 980966366,
                    new CanvasKt$Canvas$1(index, itemProvider, key)), composer,
                    568);
        }
        RecomposeScopeImpl scope = composer.endRestartGroup();
        if (scope != null) {
            scope.block = new FieldKt$NumberInfoField$3(itemProvider, saveableStateHolder, index, key, changed);
        }
    }

    // Pool of 2 to 4 threads, one less than the available processors.
    public static final ExecutorService _access$createDefaultExecutor(boolean isTaskExecutor) {
        DefaultThreadFactory factory = new DefaultThreadFactory(isTaskExecutor);
        // For example, 8 processors give min(7, 4) = 4 threads, and 2 processors give max(2, 1) =
        // 2 threads.
        return Executors.newFixedThreadPool(Math.max(2,
                Math.min(Runtime.getRuntime().availableProcessors() - 1, 4)), factory);
    }

    public static final Object awaitClose(ProducerScope scope, OrderKt$Items$1$1$2 block, Continuation continuation) {
        try {
            Function0 onClose = block;
            ProduceKt$awaitClose$1 frame;
            reuseFrame: {
                if (continuation instanceof ProduceKt$awaitClose$1) {
                    frame = (ProduceKt$awaitClose$1) continuation;
                    int frameLabel = frame.label;
                    // A set sign bit means this frame is being resumed through its own
                    // continuation. Clearing the bit reuses the frame. Otherwise a new frame wraps
                    // the caller's continuation.
                    if ((frameLabel & 0x80000000) != 0) {
                        frame.label = frameLabel - Integer.MIN_VALUE;
                        break reuseFrame;
                    }
                }
                frame = new ProduceKt$awaitClose$1(continuation);
            }
            Object result = frame.result;
            CoroutineSingletons suspended = CoroutineSingletons.COROUTINE_SUSPENDED;
            int label = frame.label;
            completed: {
                Throwable error;
                if (label != 0) {
                    if (label != 1) {
                        // Only labels 0 (first entry) and 1 (resumed after suspending) are valid
                        // states of this frame.
                        throw new IllegalStateException("call to 'resume' before 'invoke' with coroutine");
                    }
                    onClose = (Function0) frame.L$1;
                    try {
                        ResultKt.throwOnFailure(result);
                        break completed;
                    } catch (Throwable t) {
                        error = t;
                    }
                } else {
                    ResultKt.throwOnFailure(result);
                    CoroutineContext context = frame._context;
                    Intrinsics.checkNotNull(context);
                    // Only the producer's own coroutine may wait here. A call from any other Job
                    // fails before a close handler is registered.
                    if (context.get(Job$Key.$$INSTANCE) != scope) {
                        throw new IllegalStateException("awaitClose() can only be invoked from the producer context");
                    }
                    try {
                        // The block is kept in the frame before suspending, because the label-1
                        // path has to read it back to run it after resumption.
                        frame.L$1 = block;
                        frame.label = 1;
                        CancellableContinuationImpl cont = new CancellableContinuationImpl(1, l0.intercepted(frame));
                        cont.initCancellability();
                        // resumes the continuation once the channel is closed
                        JobListenableFuture$1 closeHandler = new JobListenableFuture$1(13, cont);
                        ((ChannelCoroutine) scope).invokeOnClose(closeHandler);
                        // If the channel is already closed, the result is available at once and
                        // the call finishes without suspending.
                        if (cont.getResult() == suspended) {
                            return suspended;
                        }
                        break completed;
                    } catch (Throwable t) {
                        error = t;
                    }
                }
                // onClose runs before the failure is rethrown, so cleanup also happens on
                // cancellation or when registering the handler fails.
                onClose.invoke();
                throw error;
            }
            onClose.invoke();
            return Unit.INSTANCE;
        } catch (Throwable t) {
            // The original Throwable, checked or not, propagates unwrapped.
            throw sneakyThrow(t);
        }
    }

    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
