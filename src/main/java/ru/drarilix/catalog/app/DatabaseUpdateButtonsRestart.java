/*
 * Keeps the arguments of a PhoneUiKt.Buttons call and runs that call when invoked with a Composer,
 * passing the stored router and both states.
 */
package ru.drarilix.catalog.app;

import androidx.compose.runtime.Composer;
import androidx.compose.runtime.MutableState;
import androidx.compose.runtime.RecomposeScopeImplKt;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Lambda;

/**
 * Перезапуск компоновки кнопок (для всех вариантов classId действие одинаково)
 */
public final class DatabaseUpdateButtonsRestart extends Lambda implements Function2 {
    public final int classId;
    public final Router router;
    public final MutableState state;
    public final MutableState stateMain;
    public final int changed;

    public DatabaseUpdateButtonsRestart(Router router, MutableState state, MutableState stateMain, int changed,
            int classId) {
        super(2);
        this.classId = classId;
        this.router = router;
        this.state = state;
        this.stateMain = stateMain;
        this.changed = changed;
    }

    @Override
    public final Object invoke(Object composer, Object changedArg) {
        // Sets the lowest bit of the stored changed value and passes it through
        // updateChangedFlags. The second invoke argument is ignored, and classId does not affect
        // the call.
        int updateChangedFlags = RecomposeScopeImplKt.updateChangedFlags(changed | 1);
        PhoneUiKt.Buttons(router, state, stateMain, (Composer) composer, updateChangedFlags);
        return Unit.INSTANCE;
    }
}
