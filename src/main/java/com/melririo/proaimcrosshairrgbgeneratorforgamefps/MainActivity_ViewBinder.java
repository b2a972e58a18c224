package com.melririo.proaimcrosshairrgbgeneratorforgamefps;

/**
 * Binder for MainActivity; the class declares no members of its own.
 */
public final class MainActivity_ViewBinder implements butterknife.a.a_2<MainActivity> {}
