/*
 * Stores the arguments of one call to one of six composables and replays that call when Compose
 * invokes the lambda with a composer and a change value. Every constructor fills the same four
 * object fields and three ints. invoke switches on classId and casts each field back to the type
 * the chosen callee expects. The field names fit the top-bar branch only, so elsewhere title may
 * hold a content lambda or a String. Nothing is reassigned after construction, so repeated
 * invocations pass identical arguments.
 */
package ru.drarilix.common.ui;

import androidx.compose.material3.CardKt;
import androidx.compose.material3.ColorScheme;
import androidx.compose.material3.Shapes;
import androidx.compose.material3.Typography;
import androidx.compose.runtime.ComposerImpl;
import androidx.compose.runtime.Updater;
import androidx.compose.ui.Modifier;
import androidx.compose.ui.graphics.CanvasHolder;
import androidx.compose.ui.util.ListUtilsKt;
import androidx.compose.ui.window.AndroidPopup_androidKt;
import androidx.compose.ui.window.PopupPositionProvider;
import androidx.compose.ui.window.PopupProperties;
import androidx.work.WorkContinuation;

import com.huawei.hms.push.b;

import kotlin.Pair;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.functions.Function3;
import kotlin.jvm.internal.Lambda;

import okhttp3.CacheControl$Companion;

import ru.drarilix.multiversion.dbobjects.GoodUnit;
import ru.drarilix.multiversion.documents.DrariLixContext;

/**
 * Recomposition lambda shared by several composables; {@link #classId} selects which one is re-invoked.
 */
public final class DrarilixTopBarLambda extends Lambda implements Function2 {
    /**
     * Set to 0, 4 or 5 by the dedicated constructors, or to any value by the generic one. Values 1
     * to 3 can only come from the generic constructor, and every value outside 0 to 4 lands in the
     * default branch.
     */
    public final int classId;
    public final Object navigationIcon;
    public final Object modifier;
    public final Object actions;
    public final Object title;
    /**
     * Compose change flags in branches 0 to 4. In the dialog branch it holds the selected value
     * instead and is passed as an ordinary int, while defaultFlags carries the flags.
     */
    public final int changed;
    public final int defaultFlags;

    /**
     * Generic form: first, second, third and content go to navigationIcon, modifier, actions and
     * title. Callers must order them as the callee's first four parameters, e.g. ColorScheme,
     * Shapes, Typography and content for classId 2.
     */
    public DrarilixTopBarLambda(Object first, Object second, Object third, Function2 content, int changed,
            int defaultFlags, int classId) {
        super(2);
        this.classId = classId;
        this.navigationIcon = first;
        this.modifier = second;
        this.actions = third;
        this.title = content;
        this.changed = changed;
        this.defaultFlags = defaultFlags;
    }

    /**
     * Builds the dialog branch. Its parameter named changed is stored in defaultFlags and selected
     * is stored in changed, which is how the default branch reads them back.
     */
    public DrarilixTopBarLambda(String title, Pair[] options, int selected, Function1 onSelect, Function0 onDismiss,
            int changed) {
        super(2);
        this.classId = 5;
        this.title = title;
        this.navigationIcon = options;
        this.changed = selected;
        this.modifier = onSelect;
        this.actions = onDismiss;
        this.defaultFlags = changed;
    }

    public DrarilixTopBarLambda(Function2 title, Modifier modifier, Function2 navigationIcon, Function3 actions,
            int changed, int defaultFlags) {
        super(2);
        this.classId = 0;
        this.title = title;
        this.modifier = modifier;
        this.navigationIcon = navigationIcon;
        this.actions = actions;
        this.changed = changed;
        this.defaultFlags = defaultFlags;
    }

    /**
     * Builds the unit-field branch; the context goes into title and the GoodUnit into
     * navigationIcon.
     */
    public DrarilixTopBarLambda(DrariLixContext context, GoodUnit unit, Function1 onChange, Modifier modifier,
            int changed, int defaultFlags) {
        super(2);
        this.classId = 4;
        this.title = context;
        this.navigationIcon = unit;
        this.actions = onChange;
        this.modifier = modifier;
        this.changed = changed;
        this.defaultFlags = defaultFlags;
    }

    @Override
    public final Object invoke(Object composerArg, Object changedArg) {
        switch (classId) {
            case 0: {
                ComposerImpl composer = (ComposerImpl) composerArg;
                ((Number) changedArg).intValue();
                // The incoming change value is unboxed and dropped; the stored flags are reused
                // with bit 0 set, the bit Compose's restart code uses to force the call, e.g. a
                // stored 6 becomes 7 before updateChangedFlags.
                int changedFlags = Updater.updateChangedFlags(changed | 1);
                Function2 navigation = (Function2) navigationIcon;
                Function3 topBarActions = (Function3) actions;
                CacheControl$Companion.DrarilixTopBar((Function2) title, (Modifier) modifier, navigation,
                        topBarActions, composer, changedFlags, defaultFlags);
                return Unit.INSTANCE;
            }
            case 1: {
                ComposerImpl composer = (ComposerImpl) composerArg;
                ((Number) changedArg).intValue();
                int changedFlags = Updater.updateChangedFlags(changed | 1);
                CanvasHolder holder = (CanvasHolder) actions;
                Function2 measurePolicy = (Function2) title;
                // navigationIcon, modifier, actions and title map onto the callee's first four
                // parameters in that order; a field holding another type throws ClassCastException
                // here.
                WorkContinuation.LazyLayout((Function0) navigationIcon, (Modifier) modifier, holder, measurePolicy,
                        composer, changedFlags, defaultFlags);
                return Unit.INSTANCE;
            }
            case 2: {
                ComposerImpl composer = (ComposerImpl) composerArg;
                ((Number) changedArg).intValue();
                int changedFlags = Updater.updateChangedFlags(changed | 1);
                Typography typography = (Typography) actions;
                Function2 content = (Function2) title;
                CardKt.MaterialTheme((ColorScheme) navigationIcon, (Shapes) modifier, typography, content, composer,
                        changedFlags, defaultFlags);
                return Unit.INSTANCE;
            }
            case 3: {
                ComposerImpl composer = (ComposerImpl) composerArg;
                ((Number) changedArg).intValue();
                int changedFlags = Updater.updateChangedFlags(changed | 1);
                PopupProperties properties = (PopupProperties) actions;
                Function2 content = (Function2) title;
                AndroidPopup_androidKt.Popup((PopupPositionProvider) navigationIcon, (Function0) modifier,
                        properties, content, composer, changedFlags, defaultFlags);
                return Unit.INSTANCE;
            }
            case 4: {
                ComposerImpl composer = (ComposerImpl) composerArg;
                ((Number) changedArg).intValue();
                int changedFlags = Updater.updateChangedFlags(changed | 1);
                Function1 onChange = (Function1) actions;
                Modifier fieldModifier = (Modifier) modifier;
                ListUtilsKt.UnitField((DrariLixContext) title, (GoodUnit) navigationIcon, onChange, fieldModifier,
                        composer, changedFlags, defaultFlags);
                return Unit.INSTANCE;
            }
            // Reached by classId 5 and by any value outside 0 to 4; the casts succeed only if
            // title holds a String and navigationIcon a Pair array.
            default: {
                ComposerImpl composer = (ComposerImpl) composerArg;
                ((Number) changedArg).intValue();
                // Unlike branches 0 to 4, the flags come from defaultFlags, and no separate
                // default mask is passed to b.SingleChoiceDialog.
                int changedFlags = Updater.updateChangedFlags(defaultFlags | 1);
                Function1 onSelect = (Function1) modifier;
                Function0 onDismiss = (Function0) actions;
                b.SingleChoiceDialog((String) title, (Pair[]) navigationIcon, changed, onSelect, onDismiss,
                        composer, changedFlags);
                return Unit.INSTANCE;
            }
        }
    }
}
