package androidx.databinding;

/**
 * Made by the data-binding compiler in an app build: the app declares no binding adapters of its own.
 */
public interface DataBindingComponent {
}
