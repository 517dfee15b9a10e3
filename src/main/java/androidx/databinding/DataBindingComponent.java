package androidx.databinding;

/** The component interface a data binding build writes; empty, since the app's one binding adapter is static. */
public interface DataBindingComponent {
}
