package androidx.databinding;

/**
 * The app's binding component: no binding adapter of the app needs an instance, so it declares no
 * getter.
 */
public interface DataBindingComponent {
}
