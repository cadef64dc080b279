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
 * The app's material cards in Compose's compiled form, moved here out of AppConfigurationKt.java,
 * whose other app code builds without them. It stays out of the build.
 */
public abstract class ConfigurationMaterialCards {
    public static final void MaterialCard(Modifier modifier, Function2 header, String title, String subtitle,
            Function2 icon, Function2 trailing, String label, String value, Function2 leading, Function2 footer,
            Shape shape, CardColors colors, CardElevation elevation, BorderStroke border, ComposerImpl composer,
            int changed, int changed1, int defaults) {
        // The group key ties remembered state to this call. Changing it makes Compose treat the
        // content as a new group.
        composer.startRestartGroup(1310708441);
        // Compose "changed" flags: 3 bits per parameter, default parameters count as static
        int dirty;
        if ((defaults & 1) != 0) {
            dirty = changed | 6;
        } else if ((changed & 0xe) == 0) {
            dirty = (composer.changed(modifier) ? 4 : 2) | changed;
        } else {
            dirty = changed;
        }
        if ((defaults & 2) != 0) {
            dirty |= 0x30;
        } else if ((changed & 0x70) == 0) {
            dirty |= composer.changedInstance(header) ? 32 : 16;
        }
        if ((defaults & 4) != 0) {
            dirty |= 0x180;
        } else if ((changed & 0x380) == 0) {
            dirty |= composer.changed(title) ? 256 : 128;
        }
        if ((defaults & 8) != 0) {
            dirty |= 0xc00;
        } else if ((changed & 0x1c00) == 0) {
            dirty |= composer.changed(subtitle) ? 2048 : 1024;
        }
        if ((defaults & 0x10) != 0) {
            dirty |= 0x6000;
        } else if ((changed & 0xe000) == 0) {
            dirty |= composer.changedInstance(icon) ? 16384 : 8192;
        }
        if ((defaults & 0x20) != 0) {
            dirty |= 0x30000;
        } else if ((changed & 0x70000) == 0) {
            dirty |= composer.changedInstance(trailing) ? 131072 : 65536;
        }
        if ((defaults & 0x40) != 0) {
            dirty |= 0x180000;
        } else if ((changed & 0x380000) == 0) {
            dirty |= composer.changed(label) ? 1048576 : 524288;
        }
        if ((defaults & 0x80) != 0) {
            dirty |= 0xc00000;
        } else if ((changed & 0x1c00000) == 0) {
            dirty |= composer.changed(value) ? 8388608 : 4194304;
        }
        if ((defaults & 0x100) != 0) {
            dirty |= 0x6000000;
        } else if ((changed & 0xe000000) == 0) {
            dirty |= composer.changedInstance(leading) ? 67108864 : 33554432;
        }
        if ((defaults & 0x200) != 0) {
            dirty |= 0x30000000;
        } else if ((changed & 0x70000000) == 0) {
            dirty |= composer.changedInstance(footer) ? 536870912 : 268435456;
        }
        int dirty1;
        if ((defaults & 0x400) != 0) {
            dirty1 = changed1 | 6;
        } else if ((changed1 & 0xe) == 0) {
            dirty1 = changed1 | (composer.changed(shape) ? 4 : 2);
        } else {
            dirty1 = changed1;
        }
        if ((defaults & 0x800) != 0) {
            dirty1 |= 0x30;
        } else if ((changed1 & 0x70) == 0) {
            dirty1 |= composer.changed(colors) ? 32 : 16;
        }
        if ((defaults & 0x1000) != 0) {
            dirty1 |= 0x180;
        } else if ((changed1 & 0x380) == 0) {
            dirty1 |= composer.changed(elevation) ? 256 : 128;
        }
        if ((defaults & 0x2000) != 0) {
            dirty1 |= 0xc00;
        } else if ((changed1 & 0x1c00) == 0) {
            dirty1 |= composer.changed(border) ? 2048 : 1024;
        }
        // Skip only when every one of the ten groups in dirty reads 0b010 (0x12492492), every one
        // of the four groups in dirty1 reads 0b010 (0x492), and the composer allows skipping. Any
        // changed or uncertain parameter forces the card to be emitted again.
        if ((dirty & 0x5b6db6db) == 306783378 && (dirty1 & 0x16db) == 1170 && composer.getSkipping()) {
            composer.skipToGroupEnd();
        } else {
            if ((defaults & 2) != 0) {
                header = null;
            }
            if ((defaults & 4) != 0) {
                title = null;
            }
            if ((defaults & 8) != 0) {
                subtitle = null;
            }
            if ((defaults & 0x10) != 0) {
                icon = null;
            }
            if ((defaults & 0x20) != 0) {
                trailing = null;
            }
            if ((defaults & 0x40) != 0) {
                label = null;
            }
            if ((defaults & 0x80) != 0) {
                value = null;
            }
            if ((defaults & 0x100) != 0) {
                leading = null;
            }
            if ((defaults & 0x200) != 0) {
                footer = null;
            }
            // The slot lambda captures the nulled defaults, so an omitted slot reaches the card
            // body as null.
            ComposableLambdaImpl content = ThreadMap_jvmKt.composableLambda(composer, -981644085,
                    new MaterialCardBody(header, title, subtitle, icon, trailing, label, value, leading,
                    footer));
            // Shifting by 3 moves shape, colors, elevation and border from slots 0–3 of dirty1
            // into Card's slots 1–4. 0x30000 marks the content lambda in slot 5 as static. The
            // modifier slot is left 0, so Card compares the modifier itself.
            int shiftedDirty1 = dirty1 << 3;
            CardKt.Card(modifier, shape, colors, elevation, border, content, composer,
                    shiftedDirty1 & 0x380 | (shiftedDirty1 & 0x70 | 0x30000) | shiftedDirty1 & 0x1c00
                    | shiftedDirty1 & 0xe000, 0);
        }
        // endRestartGroup returns null when nothing was read that could invalidate this scope. The
        // stored block re-runs the call with the original changed and defaults, so defaults are
        // re-applied and the flags are recomputed.
        RecomposeScopeImpl scope = composer.endRestartGroup();
        if (scope != null) {
            // The flags captured here are the caller's, not dirty, so a restart starts again from
            // the caller's knowledge.
            scope.block = new MaterialCardRestart(modifier, header, title, subtitle, icon, trailing, label,
                    value, leading, footer, shape, colors, elevation, border, changed, changed1, defaults);
        }
    }

    public static final void OutlinedMaterialCard(Modifier modifier, Function2 header, String title, String subtitle,
            Function2 icon, Function2 trailing, String label, String value, Function2 leading, Function2 footer,
            ComposerImpl composer, int changed, int defaults) {
        composer.startRestartGroup(-1669056929);
        int dirty;
        if ((defaults & 1) != 0) {
            dirty = changed | 6;
        } else if ((changed & 0xe) == 0) {
            dirty = (composer.changed(modifier) ? 4 : 2) | changed;
        } else {
            dirty = changed;
        }
        if ((defaults & 2) != 0) {
            dirty |= 0x30;
        } else if ((changed & 0x70) == 0) {
            dirty |= composer.changedInstance(header) ? 32 : 16;
        }
        if ((defaults & 4) != 0) {
            dirty |= 0x180;
        } else if ((changed & 0x380) == 0) {
            dirty |= composer.changed(title) ? 256 : 128;
        }
        if ((defaults & 8) != 0) {
            dirty |= 0xc00;
        } else if ((changed & 0x1c00) == 0) {
            dirty |= composer.changed(subtitle) ? 2048 : 1024;
        }
        if ((defaults & 0x10) != 0) {
            dirty |= 0x6000;
        } else if ((changed & 0xe000) == 0) {
            dirty |= composer.changedInstance(icon) ? 16384 : 8192;
        }
        if ((defaults & 0x20) != 0) {
            dirty |= 0x30000;
        } else if ((changed & 0x70000) == 0) {
            dirty |= composer.changedInstance(trailing) ? 131072 : 65536;
        }
        if ((defaults & 0x40) != 0) {
            dirty |= 0x180000;
        } else if ((changed & 0x380000) == 0) {
            dirty |= composer.changed(label) ? 1048576 : 524288;
        }
        if ((defaults & 0x80) != 0) {
            dirty |= 0xc00000;
        } else if ((changed & 0x1c00000) == 0) {
            dirty |= composer.changed(value) ? 8388608 : 4194304;
        }
        if ((defaults & 0x100) != 0) {
            dirty |= 0x6000000;
        } else if ((changed & 0xe000000) == 0) {
            dirty |= composer.changedInstance(leading) ? 67108864 : 33554432;
        }
        if ((defaults & 0x200) != 0) {
            dirty |= 0x30000000;
        } else if ((changed & 0x70000000) == 0) {
            dirty |= composer.changedInstance(footer) ? 536870912 : 268435456;
        }
        if ((dirty & 0x5b6db6db) == 306783378 && composer.getSkipping()) {
            composer.skipToGroupEnd();
        } else {
            // This full-parameter overload has no default for modifier, so an omitted modifier
            // becomes the empty Modifier here.
            if ((defaults & 1) != 0) {
                modifier = Modifier$Companion.$$INSTANCE;
            }
            if ((defaults & 2) != 0) {
                header = null;
            }
            if ((defaults & 4) != 0) {
                title = null;
            }
            if ((defaults & 8) != 0) {
                subtitle = null;
            }
            if ((defaults & 0x10) != 0) {
                icon = null;
            }
            if ((defaults & 0x20) != 0) {
                trailing = null;
            }
            if ((defaults & 0x40) != 0) {
                label = null;
            }
            if ((defaults & 0x80) != 0) {
                value = null;
            }
            if ((defaults & 0x100) != 0) {
                leading = null;
            }
            if ((defaults & 0x200) != 0) {
                footer = null;
            }
            // The theme shape is read inside its own replaceable group, opened and closed around
            // that single read.
            composer.startReplaceableGroup(1095404023);
            Shape containerShape = ShapesKt.getValue(OutlinedCardTokens.ContainerShape, composer);
            composer.end(false);
            // The ten dirty groups are passed through unmasked because these ten parameters occupy
            // the same slots in MaterialCard. The second flag word is 0, so the theme-derived
            // shape, colors, elevation and border are always compared.
            MaterialCard(modifier, header, title, subtitle, icon, trailing, label, value, leading, footer,
                    containerShape,
                    CardKt.outlinedCardColors_ro_MJ88(
                    ((ColorScheme) composer.consume(ColorSchemeKt.LocalColorScheme)).primaryContainer, 0L, composer,
                    14),
                    CardKt.outlinedCardElevation_aqJV_2Y(composer),
                    CardKt.outlinedCardBorder(1, composer, false), composer,
                    dirty & 0xe | dirty & 0x70 | dirty & 0x380 | dirty & 0x1c00 | dirty & 0xe000 | dirty & 0x70000
                    | dirty & 0x380000 | dirty & 0x1c00000 | dirty & 0xe000000 | dirty & 0x70000000, 0, 0);
        }
        RecomposeScopeImpl scope = composer.endRestartGroup();
        if (scope != null) {
            scope.block = new NavHostKt$NavHost$6(modifier, header, title, subtitle, icon, trailing, label, value,
                    leading, footer, changed, defaults, 2);
        }
    }

    public static final void MaterialCard(Modifier modifier, Function2 header, String title, String subtitle,
            Function2 icon, Function2 trailing, String label, String value, Function2 leading, Function2 footer,
            ComposerImpl composer, int changed, int defaults) {
        composer.startRestartGroup(1328766241);
        int dirty;
        if ((defaults & 1) != 0) {
            dirty = changed | 6;
        } else if ((changed & 0xe) == 0) {
            dirty = (composer.changed(modifier) ? 4 : 2) | changed;
        } else {
            dirty = changed;
        }
        if ((defaults & 2) != 0) {
            dirty |= 0x30;
        } else if ((changed & 0x70) == 0) {
            dirty |= composer.changedInstance(header) ? 32 : 16;
        }
        if ((defaults & 4) != 0) {
            dirty |= 0x180;
        } else if ((changed & 0x380) == 0) {
            dirty |= composer.changed(title) ? 256 : 128;
        }
        if ((defaults & 8) != 0) {
            dirty |= 0xc00;
        } else if ((changed & 0x1c00) == 0) {
            dirty |= composer.changed(subtitle) ? 2048 : 1024;
        }
        if ((defaults & 0x10) != 0) {
            dirty |= 0x6000;
        } else if ((changed & 0xe000) == 0) {
            dirty |= composer.changedInstance(icon) ? 16384 : 8192;
        }
        if ((defaults & 0x20) != 0) {
            dirty |= 0x30000;
        } else if ((changed & 0x70000) == 0) {
            dirty |= composer.changedInstance(trailing) ? 131072 : 65536;
        }
        if ((defaults & 0x40) != 0) {
            dirty |= 0x180000;
        } else if ((changed & 0x380000) == 0) {
            dirty |= composer.changed(label) ? 1048576 : 524288;
        }
        if ((defaults & 0x80) != 0) {
            dirty |= 0xc00000;
        } else if ((changed & 0x1c00000) == 0) {
            dirty |= composer.changed(value) ? 8388608 : 4194304;
        }
        if ((defaults & 0x100) != 0) {
            dirty |= 0x6000000;
        } else if ((changed & 0xe000000) == 0) {
            dirty |= composer.changedInstance(leading) ? 67108864 : 33554432;
        }
        if ((defaults & 0x200) != 0) {
            dirty |= 0x30000000;
        } else if ((changed & 0x70000000) == 0) {
            dirty |= composer.changedInstance(footer) ? 536870912 : 268435456;
        }
        if ((dirty & 0x5b6db6db) == 306783378 && composer.getSkipping()) {
            composer.skipToGroupEnd();
        } else {
            if ((defaults & 1) != 0) {
                modifier = Modifier$Companion.$$INSTANCE;
            }
            if ((defaults & 2) != 0) {
                header = null;
            }
            if ((defaults & 4) != 0) {
                title = null;
            }
            if ((defaults & 8) != 0) {
                subtitle = null;
            }
            if ((defaults & 0x10) != 0) {
                icon = null;
            }
            if ((defaults & 0x20) != 0) {
                trailing = null;
            }
            if ((defaults & 0x40) != 0) {
                label = null;
            }
            if ((defaults & 0x80) != 0) {
                value = null;
            }
            if ((defaults & 0x100) != 0) {
                leading = null;
            }
            if ((defaults & 0x200) != 0) {
                footer = null;
            }
            composer.startReplaceableGroup(1266660211);
            Shape containerShape = ShapesKt.getValue(FilledCardTokens.ContainerShape, composer);
            composer.end(false);
            MaterialCard(modifier, header, title, subtitle, icon, trailing, label, value, leading, footer,
                    containerShape,
                    CardKt.cardColors_ro_MJ88(
                    ((ColorScheme) composer.consume(ColorSchemeKt.LocalColorScheme)).primaryContainer, composer),
                    CardKt.cardElevation_aqJV_2Y(composer), null, composer,
                    dirty & 0xe | dirty & 0x70 | dirty & 0x380 | dirty & 0x1c00 | dirty & 0xe000 | dirty & 0x70000
                    | dirty & 0x380000 | dirty & 0x1c00000 | dirty & 0xe000000 | dirty & 0x70000000, 3072, 0);
        }
        RecomposeScopeImpl scope = composer.endRestartGroup();
        if (scope != null) {
            scope.block = new NavHostKt$NavHost$6(modifier, header, title, subtitle, icon, trailing, label, value,
                    leading, footer, changed, defaults, 1);
        }
    }
}
