package app.result.contract;

import Z3.h_2;
import Z3.n_2;

import android.content.Context;
import android.content.Intent;

import androidx.activity.result.ActivityResult;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * An {@link ActivityResultContract} taking an {@link Intent} as an input
 * and returning an {@link ActivityResult} as an output.
 */
public final class StartActivityForResult extends ActivityResultContract<Intent, ActivityResult> {

    public static final Companion Companion = new Companion(null);

    @NonNull
    @Override
    public Intent createIntent(@NonNull Context context, @NonNull Intent input) {
        n_2.e(context, "context");
        n_2.e(input, "input");
        // The caller's own intent object is returned and launched, with nothing copied or added.
        return input;
    }

    @Override
    public ActivityResult parseResult(int resultCode, @Nullable Intent intent) {
        // The result code and data pass through unchecked, and a null intent stays null.
        return new ActivityResult(resultCode, intent);
    }

    public static final class Companion {
        private Companion() {
        }

        public Companion(h_2 marker) {
            this();
        }
    }
}
