package app.lifecycle;

import androidx.lifecycle.LifecycleOwner;
import androidx.savedstate.SavedStateRegistry;

/**
 * Extends LifecycleOwner and adds one accessor that returns a SavedStateRegistry value.
 */
public interface SavedStateLifecycleOwner extends LifecycleOwner {
    SavedStateRegistry getSavedStateRegistry();
}
