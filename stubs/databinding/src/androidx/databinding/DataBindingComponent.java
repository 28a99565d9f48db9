// Stand-in for the AndroidX data-binding runtime, which the registry does not serve.
package androidx.databinding;

/**
 * Holder of binding adapter instances; the app's layouts use only static adapters, so it has no
 * members.
 */
public interface DataBindingComponent {
}
