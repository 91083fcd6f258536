/*
 * Base for a setting whose value is one option of type TOption: update hands the option to the
 * subclass's applyOption, then tells the listener, then marks the setting as applied.
 */
package com.veldetro.configuration.setting;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

/** @noinspection unused */
public abstract class ChoiceSetting<TOption> implements Setting {
    private Function1<? super TOption, Unit> changeListener;
    private boolean applied;

    public abstract void applyOption(TOption option);

    public final void update(TOption option) {
        applyOption(option);

        // The listener is optional; with none set, only the option is applied.
        if (changeListener != null) changeListener.invoke(option);

        applied = true;
    }

    public final void setChangeListener(Function1<? super TOption, Unit> listener) {
        changeListener = listener;
    }

    @Override
    public boolean isEnabled() {
        return Setting.Defaults.enabledByDefault(this);
    }
}
