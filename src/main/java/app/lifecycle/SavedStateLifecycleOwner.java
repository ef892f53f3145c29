package app.lifecycle;

import androidx.lifecycle.q_2;

/**
 * Extends q_2 and adds one accessor that returns an a_2 value.
 */
public interface SavedStateLifecycleOwner extends q_2 {
    androidx.savedstate.a_2 getSavedStateRegistryOwner();
}
