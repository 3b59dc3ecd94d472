package app.result.contract;

import kotlin.jvm.internal.Intrinsics;

import android.content.Context;
import android.content.Intent;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * An abstract class that defines a contract to convert inputs and outputs
 * passed to and from an Activity or Intent.
 *
 * @param <I> Input type
 * @param <O> Output type
 */
public abstract class ActivityResultContract<I, O> {

    /**
     * Wraps a result that is known without launching. The value is held as given, null included.
     */
    public static final class ContractResult<O> {
        private final O value;

        /**
         * Initializes the contract result with the provided value.
         *
         * @param value provided result
         */
        public ContractResult(O value) {
            this.value = value;
        }

        /**
         * Returns the result provided by the contract.
         */
        public O getValue() {
            return value;
        }
    }

    /**
     * Creates an intent for the activity call.
     *
     * @param context context for this call
     * @param input   data for the call
     * @return intent that will be launched
     */
    public abstract Intent createIntent(Context context, I input);

    /**
     * Parses the result returned by the launched activity.
     *
     * @param resultCode status code set by the activity
     * @param intent     intent set by the activity
     * @return parsed result
     */
    public abstract O parseResult(int resultCode, @Nullable Intent intent);

    /**
     * Returns the result without launching an intent when it is already known.
     *
     * @param context activity context
     * @param input   data for the call
     * @return {@code null} if the intent has to be launched, otherwise the result
     */
    @Nullable
    public ContractResult<O> getSynchronousResult(@NonNull Context context, @SuppressWarnings("unused") I input) {
        Intrinsics.checkNotNullParameter(context, "context");
        // Returning null means the caller must launch the intent. RequestMultiplePermissions
        // overrides this to skip the request when nothing is missing.
        return null;
    }
}
