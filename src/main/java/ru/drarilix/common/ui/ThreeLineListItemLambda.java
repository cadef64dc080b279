/*
 * Stores the arguments of one call reached through one of nine branches and replays it when
 * Compose invokes the lambda with a composer and a change value. Five constructors fill the same
 * five object fields plus three ints. invoke switches on classId and casts each field back to the
 * type that branch's callee expects. The field names fit only the three-line list item, so
 * elsewhere iconLeft may hold a target state, a factory or a Map. In branches 5 and 6, changed is
 * an ordinary int argument and defaultFlags supplies the flags; the incoming change value is
 * unboxed and ignored in every branch.
 */
package ru.drarilix.common.ui;

import android.content.Context;
import android.net.Uri;

import androidx.compose.animation.CrossfadeKt;
import androidx.compose.animation.core.FiniteAnimationSpec;
import androidx.compose.animation.core.MutableTransitionState;
import androidx.compose.animation.core.Transition;
import androidx.compose.foundation.ScrollState;
import androidx.compose.material3.MenuKt;
import androidx.compose.runtime.ComposerImpl;
import androidx.compose.runtime.MutableState;
import androidx.compose.runtime.Updater;
import androidx.compose.ui.Modifier;
import androidx.compose.ui.viewinterop.AndroidView_androidKt;

import java.util.Map;

import kotlin.Function;
import kotlin.Unit;
import kotlin.collections.MapsKt__MapsKt;
import kotlin.collections.SetsKt;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.functions.Function3;
import kotlin.jvm.internal.Lambda;

import ru.drarilix.catalog.app.Router;
import ru.drarilix.catalog.app.profile.MySellersDbState;
import ru.drarilix.multiversion.documents.DrariLixContext;
import ru.drarilix.multiversion.photo.AsyncImageKt;
import ru.drarilix.print.international.TajikNumberWords;

/**
 * Recomposition lambda shared by several composables; {@link #classId} selects which one is re-invoked.
 */
public final class ThreeLineListItemLambda extends Lambda implements Function2 {
    /**
     * Fixed at 0 and 7 by two constructors, while the other three take it as a parameter. Values
     * above 7, or negative ones, fall into the default branch.
     */
    public final int classId;
    public final Object modifier;
    public final Object iconLeft;
    /**
     * Compose change flags everywhere except branches 5 and 6, where it is forwarded as a plain
     * int argument.
     */
    public final int changed;
    public final Object firstLine;
    public final Object secondLine;
    public final Object iconRight;
    /**
     * Default-parameter mask passed last in most branches; in branches 5 and 6 it is the source of
     * the change flags instead.
     */
    public final int defaultFlags;

    /**
     * Used for branches 5 and 6: the Context goes to modifier, the state object to iconLeft, the
     * Router to firstLine and the two callbacks to secondLine and iconRight. The int after state
     * is stored as changed and reaches the callee as an argument, not as flags.
     */
    public ThreeLineListItemLambda(Context context, Object state, int changed, Router router, Function first,
            Function second, int defaultFlags, int classId) {
        super(2);
        this.classId = classId;
        this.modifier = context;
        this.iconLeft = state;
        this.changed = changed;
        this.firstLine = router;
        this.secondLine = first;
        this.iconRight = second;
        this.defaultFlags = defaultFlags;
    }

    public ThreeLineListItemLambda(Modifier modifier, Function2 iconLeft, Function2 firstLine, Function2 secondLine,
            Function2 iconRight, int changed, int defaultFlags) {
        super(2);
        this.classId = 0;
        this.modifier = modifier;
        this.iconLeft = iconLeft;
        this.firstLine = firstLine;
        this.secondLine = secondLine;
        this.iconRight = iconRight;
        this.changed = changed;
        this.defaultFlags = defaultFlags;
    }

    /**
     * Generic form with the Modifier second: first, second, third and content land in iconLeft,
     * firstLine, secondLine and iconRight. This matches the argument order of the Crossfade and
     * AndroidView calls in branches 1, 2 and 4.
     */
    public ThreeLineListItemLambda(Object first, Modifier modifier, Object second, Object third, Function content,
            int changed, int defaultFlags, int classId) {
        super(2);
        this.classId = classId;
        this.iconLeft = first;
        this.modifier = modifier;
        this.firstLine = second;
        this.secondLine = third;
        this.iconRight = content;
        this.changed = changed;
        this.defaultFlags = defaultFlags;
    }

    /**
     * Fills exactly the same fields as the previous constructor and differs only in the Modifier's
     * position in the parameter list. That position matches the fourth-position Modifier of the
     * DropdownMenuContent call in branch 3.
     */
    public ThreeLineListItemLambda(Object first, Object second, Object third, Modifier modifier, Function content,
            int changed, int defaultFlags, int classId) {
        super(2);
        this.classId = classId;
        this.iconLeft = first;
        this.firstLine = second;
        this.secondLine = third;
        this.modifier = modifier;
        this.iconRight = content;
        this.changed = changed;
        this.defaultFlags = defaultFlags;
    }

    /**
     * Builds branch 7: pickedUri goes to firstLine, tempUri to secondLine and the permission state
     * to iconRight.
     */
    public ThreeLineListItemLambda(DrariLixContext context, String pickedUri, Uri tempUri,
            MutableState shouldAskPermissions, Modifier modifier, int changed, int defaultFlags) {
        super(2);
        this.classId = 7;
        this.iconLeft = context;
        this.firstLine = pickedUri;
        this.secondLine = tempUri;
        this.iconRight = shouldAskPermissions;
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
                // The incoming value is unboxed and dropped; the stored flags get bit 0 set, so a
                // stored 0 becomes 1 before updateChangedFlags.
                int changedFlags = Updater.updateChangedFlags(changed | 1);
                Function2 second = (Function2) secondLine;
                Function2 rightIcon = (Function2) iconRight;
                ListItemKt.ThreeLineListItem((Modifier) modifier, (Function2) iconLeft, (Function2) firstLine,
                        second, rightIcon, composer, changedFlags, defaultFlags);
                return Unit.INSTANCE;
            }
            case 1: {
                ComposerImpl composer = (ComposerImpl) composerArg;
                ((Number) changedArg).intValue();
                int changedFlags = Updater.updateChangedFlags(changed | 1);
                String label = (String) secondLine;
                Function3 content = (Function3) iconRight;
                // Branches 1 and 2 both call Crossfade but read iconLeft and secondLine
                // differently: here an uncast target state and a String label, in branch 2 a
                // Transition and a Function1 key.
                CrossfadeKt.Crossfade(iconLeft, (Modifier) modifier, (FiniteAnimationSpec) firstLine, label,
                        content, composer, changedFlags, defaultFlags);
                return Unit.INSTANCE;
            }
            case 2: {
                ComposerImpl composer = (ComposerImpl) composerArg;
                ((Number) changedArg).intValue();
                int changedFlags = Updater.updateChangedFlags(changed | 1);
                Function1 contentKey = (Function1) secondLine;
                Function3 content = (Function3) iconRight;
                CrossfadeKt.Crossfade((Transition) iconLeft, (Modifier) modifier,
                        (FiniteAnimationSpec) firstLine, contentKey, content, composer, changedFlags, defaultFlags);
                return Unit.INSTANCE;
            }
            case 3: {
                ComposerImpl composer = (ComposerImpl) composerArg;
                ((Number) changedArg).intValue();
                int changedFlags = Updater.updateChangedFlags(changed | 1);
                Modifier menuModifier = (Modifier) modifier;
                Function3 content = (Function3) iconRight;
                MenuKt.DropdownMenuContent((MutableTransitionState) iconLeft, (MutableState) firstLine,
                        (ScrollState) secondLine, menuModifier, content, composer, changedFlags, defaultFlags);
                return Unit.INSTANCE;
            }
            case 4: {
                ComposerImpl composer = (ComposerImpl) composerArg;
                ((Number) changedArg).intValue();
                int changedFlags = Updater.updateChangedFlags(changed | 1);
                Function1 onReset = (Function1) secondLine;
                Function1 onRelease = (Function1) iconRight;
                // Every slot except modifier must hold a Function1; a constructor given functions
                // of another arity fails on these casts.
                AndroidView_androidKt.AndroidView((Function1) iconLeft, (Modifier) modifier,
                        (Function1) firstLine, onReset, onRelease, composer, changedFlags, defaultFlags);
                return Unit.INSTANCE;
            }
            case 5: {
                ComposerImpl composer = (ComposerImpl) composerArg;
                ((Number) changedArg).intValue();
                // Flags come from defaultFlags, e.g. a stored 2 is sent as 3. changed is passed
                // earlier as an ordinary int, and no separate default mask follows.
                int changedFlags = Updater.updateChangedFlags(defaultFlags | 1);
                Function0 first = (Function0) secondLine;
                Function0 second = (Function0) iconRight;
                MapsKt__MapsKt.MySellerItem((Context) modifier, (MySellersDbState) iconLeft, changed,
                        (Router) firstLine, first, second, composer, changedFlags);
                return Unit.INSTANCE;
            }
            case 6: {
                ComposerImpl composer = (ComposerImpl) composerArg;
                ((Number) changedArg).intValue();
                int changedFlags = Updater.updateChangedFlags(defaultFlags | 1);
                Function1 first = (Function1) secondLine;
                Function1 second = (Function1) iconRight;
                // Same layout as branch 5, but iconLeft must be a Map and the two callbacks
                // Function1 rather than Function0.
                SetsKt._access$Databases((Context) modifier, (Map) iconLeft, changed, (Router) firstLine,
                        first, second, composer, changedFlags);
                return Unit.INSTANCE;
            }
            case 7: {
                ComposerImpl composer = (ComposerImpl) composerArg;
                ((Number) changedArg).intValue();
                int changedFlags = Updater.updateChangedFlags(changed | 1);
                MutableState shouldAskPermissions = (MutableState) iconRight;
                Modifier imageModifier = (Modifier) modifier;
                // A generic constructor given classId 7 must put a DrariLixContext, String, Uri
                // and MutableState in these slots, or the casts throw.
                AsyncImageKt.AsyncImage((DrariLixContext) iconLeft, (String) firstLine, (Uri) secondLine,
                        shouldAskPermissions, imageModifier, composer, changedFlags, defaultFlags);
                return Unit.INSTANCE;
            }
            // Reached by classId 8 and any value outside 0 to 7. iconLeft must be a
            // TajikNumberWords instance, whose Content method is called with the remaining fields.
            default: {
                ComposerImpl composer = (ComposerImpl) composerArg;
                ((Number) changedArg).intValue();
                int changedFlags = Updater.updateChangedFlags(changed | 1);
                Modifier contentModifier = (Modifier) modifier;
                Function0 onDismiss = (Function0) iconRight;
                ((TajikNumberWords) iconLeft)
                        .Content((DrariLixContext) firstLine, (MutableState) secondLine, contentModifier, onDismiss,
                                composer, changedFlags, defaultFlags);
                return Unit.INSTANCE;
            }
        }
    }
}
