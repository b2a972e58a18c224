/*
 * Implements ButterKnife's ViewBinder for MainActivity: each findRequiredViewAsType call looks up
 * one id in source, casts the view to SeekBar or Button and stores it in the matching field, and
 * it fails if the view is missing or has another type.
 */
package com.melririo.proaimcrosshairrgbgeneratorforgamefps;

import android.widget.Button;
import android.widget.SeekBar;

import butterknife.Unbinder;
import butterknife.internal.Finder;

/**
 * Binder for MainActivity: finds its three SeekBars (crosshair, colour, size) and its Start and
 * Hide buttons, and sets the matching fields.
 */
public final class MainActivity_ViewBinder implements butterknife.internal.ViewBinder<MainActivity> {
    @Override
    public Unbinder bind(Finder finder, MainActivity target, Object source) {
        target.crosshairBar = finder.findRequiredViewAsType(source, R.id.crosshair_bar, "field 'crosshairBar'", SeekBar.class);
        target.colorBar = finder.findRequiredViewAsType(source, R.id.color_bar, "field 'colorBar'", SeekBar.class);
        target.sizeBar = finder.findRequiredViewAsType(source, R.id.size_bar, "field 'sizeBar'", SeekBar.class);
        target.startButton = finder.findRequiredViewAsType(source, R.id.start_button, "field 'startButton'", Button.class);
        target.hideButton = finder.findRequiredViewAsType(source, R.id.hide_button, "field 'hideButton'", Button.class);
        // Nothing here needs undoing later, so the shared empty unbinder is returned instead of
        // one tied to the target.
        return Unbinder.EMPTY;
    }
}
